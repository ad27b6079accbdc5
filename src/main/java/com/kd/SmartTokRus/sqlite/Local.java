package com.kd.SmartTokRus.sqlite;

/**
 * One row of the region table: a state (region of the country), one of its cities and the city's
 * numeric region code, kept as text.
 */
public class Local {
    public String state;
    public String city;
    // Outer's default code, so a Local made without a lookup still sends a known region.
    public String region = "10000";
}
