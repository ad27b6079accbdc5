/*
 * Holds one room's status record as HomeStates2nd parses it, and init2ndState turns the raw bytes
 * into app values. It remaps the device mode, derives isActive from operateMode and mirrors the
 * three 24-hour reservation bytes. It is meant to run once after the raw fields are filled, since
 * a second call would mirror the bytes back.
 */
package com.kd.SmartTokRus.server;

public class RoomState {

    public byte usableWeekly = 0x00;      // 예약프로그램 적용 상태
    public byte currentMode = 0x00;       // 현재 운전모드
    public byte operateMode = 0x00;       // ON/OFF 상태
    public int currentInsideTemp = 0x00;     // 현재온도
    public int insideHeatTemp = 0x00;       // 설정온도
    public int hotwaterTemp = 0x00;         // 온수온도
    public int repeatReserveHour = 0x00;    // 반복예약 시간 시
    public int repeatReserveMinu = 0x00;    // 반복예약 시간 분
    /**
     * These three fields hold the raw reservation bits before init2ndState and the mirrored bits
     * after it.
     */
    public int hour24ReserveTime1 = 0x00;    // 24시간 예약 MSB
    public int hour24ReserveTime2 = 0x00;    // 24시간 예약
    public int hour24ReserveTime3 = 0x00;    // 24시간 예약 LSB
    public byte exchangeWaterTemp = 0x00;   // 열교환수 온도
    public byte heatWaterTemp = 0x00;       // 난방수 온도

    public boolean isActive = false;

    /**
     * Remaps 0x02→102, 0x03→103, 0x04→2 through 0x08→6, and both 0x0A and 0x0C→8. Any other mode
     * is left unchanged.
     */
    public void init2ndState() {
        if(currentMode == 0x02) {  // Heating Ready
            currentMode = 102;
        } else if(currentMode == 0x03) { // Water Heating Ready
            currentMode = 103;
        } else if(currentMode == 0x04) { // Heating
            currentMode = 2;
        } else if(currentMode == 0x05) { // Hot Heating
            currentMode = 3;
        } else if(currentMode == 0x06) { // Water Level
            currentMode = 4;
        } else if(currentMode == 0x07) { // Hot Water support mode
            currentMode = 5;
        } else if(currentMode == 0x08) { // Hot Water
            currentMode = 6;
        } else if(currentMode == 0x0A) { // Only Standby
            currentMode = 8;
        } else if(currentMode == 0x0C) { // Only Standby
            currentMode = 8;
        }

        isActive = false;

        // Only operateMode 0x02 marks the room active.
        if(operateMode == 0x02) {
            isActive = true;
        } else {
            isActive = false;
        }
        // 24시간 예약 바이트의 비트 순서를 뒤집는다
        byte[] times = new byte[3];
        times[0] = (byte) hour24ReserveTime1;
        times[1] = (byte) hour24ReserveTime2;
        times[2] = (byte) hour24ReserveTime3;
        byte[] targetReserveTimes = {(byte) (0b10000000 & 0xff),
                (byte) (0b01000000 & 0xff),
                (byte) (0b00100000 & 0xff),
                (byte) (0b00010000 & 0xff),
                (byte) (0b00001000 & 0xff),
                (byte) (0b00000100 & 0xff),
                (byte) (0b00000010 & 0xff),
                (byte) (0b00000001 & 0xff)};
        int[] multi = {0b00000001,
                0b00000010,
                0b00000100,
                0b00001000,
                0b00010000,
                0b00100000,
                0b01000000,
                0b10000000};
        // Bit k of each byte moves to bit 7 − k; e.g. 0x0F becomes 0xF0. Sign extension of the
        // 0x80 mask still matches bit 7.
        for(int i=0; i<times.length; ++i) {
            int num = 0;
            for(int j=0; j<targetReserveTimes.length; ++j) {
                if((times[i] & targetReserveTimes[j]) == targetReserveTimes[j]) {
                    num += multi[j];
                }
            }
            times[i] = (byte)num;
        }

        hour24ReserveTime1 = times[0];
        hour24ReserveTime2 = times[1];
        hour24ReserveTime3 = times[2];
    }
}
