package com.solvivio;

/**
 * holder for version of app N.m>
 *
 */
public class Version {
  
  /**
   * Shown in the banner and help header as "solvivio V <version>".
   */
  public static String version = "0.72";

}
