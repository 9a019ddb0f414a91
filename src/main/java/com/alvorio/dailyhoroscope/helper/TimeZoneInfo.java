/*
 * Parses the time_zone text that AppUtils.saveTimeZoneData writes. The first character is always
 * taken as the sign, so "+05:30" gives hour 5, minute 30 and direction E.
 */
package com.alvorio.dailyhoroscope.helper;

/** A time zone such as "+05:30" split into hours, minutes and direction (E for +, W for -). */
public class TimeZoneInfo {
  public int hour;
  public int minute;
  public String direction;

  public static TimeZoneInfo parse(String timeZone) {
    TimeZoneInfo info = new TimeZoneInfo();
    String[] parts = timeZone.substring(1).split(":");
    info.hour = Integer.parseInt(parts[0]);
    info.minute = Integer.parseInt(parts[1]);
    info.direction = timeZone.startsWith("-") ? "W" : "E";
    return info;
  }
}
