/*
 * Builds every endpoint from one base address, read once at class load from the server.url
 * property. The base must end with a slash, because the paths are appended to it directly.
 */
package com.alvorio.dailyhoroscope.helper;

/**
 * Where the app's server is. One setting, the system property "server.url", names it; by default
 * it is the stand-in server (stubs/server) on this machine.
 */
public class ServerConfig {
  public static final String serverUrl = System.getProperty("server.url", "http://localhost:8765/");
  public static final String baseUrl = serverUrl + "horoscope";
  public static final String apiUrl = serverUrl + "api";
  public static final String timeZoneUrl = serverUrl + "timezone/json";
}
