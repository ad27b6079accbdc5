/*
 * Plain holder of one-byte settings fields plus a decoded phone number, repeat day and repeat
 * hour, all starting at zero or empty.
 */
package com.kd.SmartTokRus.server.contents;

public class Hyo {
    public byte phoneNumber0 = 0x00;
    public byte phoneNumber1 = 0x00;
    public byte phoneNumber2 = 0x00;
    public byte phoneNumber3 = 0x00;
    public byte reserve1 = 0x00;
    public byte reserve2 = 0x00;
    public byte enable = 0x00;
    public byte repeatCycle = 0x00;
    public byte enablePush = 0x00;

    public String phoneNumber = "";
    public int repeatDate = 0;
    public int repeatHour = 0;
}
