/*
 * Process-wide mutable settings shared through static fields; languageName is the value that
 * AppUtils.getLanguage returns.
 */
package com.alvorio.dailyhoroscope.helper;

public class AppConstants {
  public static String languageName = "english";
  /** A null or empty code keeps each screen's default language. */
  public static String languageCode;
  public static String userCountryCode = "";
  public static String ipServiceLink = "";
}
