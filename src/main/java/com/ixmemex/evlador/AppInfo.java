/*
 * Holds the company name as one shared string constant for the application.
 */
package com.ixmemex.evlador;

public class AppInfo {
  public static final String COMPANY_NAME = "Example Vendor";
}
