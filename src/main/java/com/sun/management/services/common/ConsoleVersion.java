/*
 * Holds fixed version constants for the console; fullVersion joins major, minor and micro with
 * dots, giving 3.0.3.
 */
package com.sun.management.services.common;

final class ConsoleVersion {
   
    static final int    major       = 3;
    static final int    minor       = 0;
    static final int    micro       = 3;
    static final String releaseType = "";
    static final String fullVersion = major + "." + minor + "." + micro;
    static final String productName = "Sun Java(TM) Web Console";
    static final String buildDate = "06/03/07";

    private ConsoleVersion() {}
}
