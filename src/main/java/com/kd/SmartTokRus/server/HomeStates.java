package com.kd.SmartTokRus.server;

import com.kd.SmartTokRus.common.EncodeUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 보일러에서 받은 상태 패킷을 해석해
 * 기기의 설정값을 보관하고 보정한다
 */
public class HomeStates {

    public String sn;


    public byte nationCode;         // 국가코드
    public byte hwRev;              // 하드웨어리비젼
    public byte swRev;              // 소프트웨어리비젼
    public byte netType;            // 유무선 네트웍 모듈형태        (무선:0(16진수8),유선 1)
    public byte controlType;        // 인터넷제어                   (인터넷제어불가 0 , 인터넷제어 가능 1)
    public byte boilerModelType;    // 원룸(1), 1대(2), 2개이상(3)
    public byte roomCnt;
    public String gatewayID;        // 제어하기 위해 사용되는 ID
    public byte smsFg;              // 문자전송사용유무              (사용안함0 ,사용함 1)
    public byte errorCodeH;
    public byte errorCodeL;
    public int errorCode;
    public int hotwaterTemp;
    public byte heatLevel;
    public byte optionUseFg;
    public byte currentMode;
    public int currentInsideTemp;
    public int insideHeatTemp;
    public int ondolHeatTemp;
    public int repeatReserveHour;
    public int repeatReserveMinu;
    public int hour24ReserveTime1;
    public int hour24ReserveTime2;
    public int hour24ReserveTime3;
    public int simpleReserveSetTime;
    public int simpleReserveSetMinute;  // 간단예약 설정시간/분
    public byte operateMode;            // 운전모드 정보
    public byte tempControlType;        // 온도 표시 설정 타입
    public byte reserve09;           // 예비
    public byte reserve10;           // 예비

    public int insideHeatMin;        // 냉난방 설정가능 최대/최소
    public int insideHeatMax;
    public int ondolHeatMin;        // 온돌 설정가능 최대/최소
    public int ondolHeatMax;
    public int hotwaterMin;         // 급탕 설정가능 최대/최소
    public int hotwaterMax;

    public float iUnit;     // 내부 온도 표시단위 (0.5/1 2개만..)
    public float oUnit;     // 외부 온도 표시단위 (0.5/1 2개만..)
    public float wUnit;     // 급탕 온도 표시단위
    public byte hotwaterMode; // 급탕 설정 모드
    //0       : 고정온도 급탕(default)
    //1       : 프리셋  급탕
    //2       : 설정온도 급탕(A type)
    //3       : 설정온도 급탕(B type)
    public boolean isActive;
    public RoomType roomType;

    public enum RoomType {
        RoomCon1nd,
        RoomCon2nd,
        RoomEtc2nd,
    }

    public byte usable24HourReserve;
    //0: 사용 안함
    //1: 예약 일정
    //2: 요일 예약
    public byte hotwaterUnit;
    //0: 사용 안함
    //1: 1단위
    //2: 프리셋
    //3: 0.5단위
    //4: 1단위

    public ArrayList<RoomState> roomStates = new ArrayList<>();

    /**
     * Defaults before any packet: half-degree units, hot-water mode 3, inactive.
     */
    public HomeStates() {
        roomType = RoomType.RoomCon1nd;
        hwRev = 0;
        swRev = 0;
        controlType = 0;
        netType = 0;
        smsFg = 0;
        errorCodeH = 0;
        errorCodeL = 0;
        errorCode = 0;
        iUnit = 0.5f;
        oUnit = 0.5f;
        wUnit = 0.5f;
        hotwaterMode = 3;
        isActive = false;
        usable24HourReserve = 0;
        hotwaterUnit = 0;
    }

    /**
     * Needs at least 42 bytes; shorter input throws, is caught, and reports onChanged(false,
     * false), leaving fields already read updated.
     */
    public void setState(byte[] bytes, HomeStateListener l) {

        try {
            sn = EncodeUtil.hexStringFromCharacter(bytes, 0, 8);

            nationCode = bytes[8];          // 국가코드
            hwRev = bytes[9];              // 하드웨어리비젼
            swRev = bytes[10];              // 소프트웨어리비젼
            netType = bytes[11];            // 유무선 네트웍 모듈형태        (무선:0(16진수8),유선 1)
            controlType = bytes[12];        // 인터넷제어                   (인터넷제어불가 0 , 인터넷제어 가능 1)
            boilerModelType = bytes[13];    // 원룸, 1대, 2개이상
            roomCnt = bytes[14];
            smsFg = bytes[15];              // 문자전송사용유무              (사용안함 0 ,사용함 1)
            errorCodeH = bytes[16];
            errorCodeL = bytes[17];          // 보일러 고장코드
            // Bytes masked with 0xFF read as 0..255, e.g. 0xA6 gives 166; unmasked ones
            // sign-extend, so 0xFF gives -1.
            hotwaterTemp = bytes[18] & 0xFF;
            heatLevel = bytes[19];
            optionUseFg = bytes[20];

            currentMode = bytes[21];
            currentInsideTemp = bytes[22];
            insideHeatTemp = bytes[23];
            ondolHeatTemp = bytes[24] & 0xFF;

            repeatReserveHour = bytes[25];
            repeatReserveMinu = bytes[26];

            hour24ReserveTime1 = bytes[27];
            hour24ReserveTime2 = bytes[28];
            hour24ReserveTime3 = bytes[29];  // 24시간 예약 관련

            simpleReserveSetTime = bytes[30];
            simpleReserveSetMinute = bytes[31];  // 간단예약 설정시간/분

            operateMode = bytes[32];            // 운전모드 정보
            tempControlType = bytes[33];        // 온도 표시 설정 타입
            hotwaterMin = bytes[34];         // 급탕 설정가능 최소

            hotwaterMax = bytes[35] & 0xFF;         // 급탕 설정가능 최대
            ondolHeatMin = bytes[36] & 0xFF;        // 온돌 설정가능 최소
            ondolHeatMax = bytes[37] & 0xFF;        // 온돌 설정가능 최대
            insideHeatMin = bytes[38];        // 냉난방 설정가능 최소
            insideHeatMax = bytes[39];        // 냉난방 설정가능 최대
            reserve09 = bytes[40];        // 예비
            reserve10 = bytes[41];        // 예비


            // Reset first so units from an earlier packet do not carry over.
            iUnit = 0.5f;
            oUnit = 0.5f;
            wUnit = 0.5f;
            if (tempControlType == 0) {
                iUnit = 0.5f;
                oUnit = 0.5f;
                wUnit = 0.5f;
            } else {
                // In tempControlType, 0x20 is the inside unit, 0x10 the outside unit and 0x08 the
                // hot-water unit (set means 1, clear 0.5); the low three bits are the hot-water
                // mode. E.g. 0x2B gives iUnit 1, oUnit 0.5, wUnit 1, mode 3.
                Boolean bInHalf = ((tempControlType) & (0x20)) == 0;

                // Model type 3 forces whole-degree inside and outside units regardless of the
                // bits.
                if (boilerModelType == 3 || !bInHalf) {
                    iUnit = 1;
                }

                Boolean bOutHalf = ((tempControlType) & (0x10)) == 0;
                if (boilerModelType == 3 || !bOutHalf) {
                    oUnit = 1;
                }

                Boolean bWtHalf = ((tempControlType) & (0x08)) == 0;
                if (!bWtHalf) wUnit = 1;
            }

            // tempControlType 0 gives mode 0, which takes the last branch below.
            hotwaterMode = (byte) ((tempControlType) & 0x07);        // 급탕 설정 모드

            // Mode 1 replaces the received hot-water range with 60..120; mode 3 keeps the received
            // range and the unit from bit 0x08.
            if (hotwaterMode == 1) {       // 프리셋급탕
                hotwaterMin = 60;
                hotwaterMax = 120;
            } else if (hotwaterMode == 2) {        //  설정온도 급탕(A type)
                wUnit = 1;
            } else if (hotwaterMode == 3) {    // 설정온도 급탕(B type)

            } else {
                // Modes 0 and 4 to 7 also force the 0.5 unit, overriding bit 0x08.
                hotwaterMin = 60;
                hotwaterMax = 120;
                wUnit = 0.5f;
            }

            // 잘못된 설정은 기본값
            if (insideHeatMax == 0) {
                insideHeatMax = 80; // default.
            }
            if (insideHeatMin == 0) {
                insideHeatMin = 20;  //default.
            }

            if (boilerModelType == 1) {    // 원룸 온돌 설정
                if (ondolHeatMax == 0) {
                    ondolHeatMax = 166;  //default.
                }
                if (ondolHeatMin == 0) {
                    ondolHeatMin = 80;  //default.
                }
            } else {
                if (ondolHeatMax == 0) {
                    ondolHeatMax = 130;  //default.
                }
                if (ondolHeatMin == 0) {
                    ondolHeatMin = 60;  //default.
                }
            }

            if (hotwaterMax == 0) {
                hotwaterMax = 120;  //default.
            }
            if (hotwaterMin == 0) {
                hotwaterMin = 60;  //default.
            }

            // Bit 7 of operateMode marks the device active.
            this.isActive = (operateMode & 0x80) != 0;
            // Never 0 after a parsed packet: bit 7 of optionUseFg gives 2, otherwise 1.
            this.usable24HourReserve = (byte) ((optionUseFg & 0x80) == 0x80 ? 2 : 1);
            // Only ever set to 4 here; otherwise the previous value, initially 0, is kept.
            if (boilerModelType == 3 || hotwaterMode == 2) {
                this.hotwaterUnit = 4;
            }


            // Rebuilt with exactly one entry per packet, whatever roomCnt says.
            roomStates.clear();

            RoomState newRoom = new RoomState();
            newRoom.usableWeekly = 0;
            newRoom.currentMode = currentMode;
            newRoom.operateMode = operateMode;

            // 내부온도
            newRoom.currentInsideTemp = currentInsideTemp;

            // 설정실내 온도
            newRoom.insideHeatTemp = insideHeatTemp;

            newRoom.hotwaterTemp = hotwaterTemp;


            newRoom.repeatReserveHour = repeatReserveHour;
            newRoom.repeatReserveMinu = repeatReserveMinu;

            newRoom.hour24ReserveTime1 = hour24ReserveTime1;
            newRoom.hour24ReserveTime2 = hour24ReserveTime2;
            newRoom.hour24ReserveTime3 = hour24ReserveTime3;

            newRoom.exchangeWaterTemp = 0;
            newRoom.heatWaterTemp = 0;
            newRoom.isActive = isActive;
            roomStates.add(newRoom);

            // Big-endian join of the two error bytes into 0..65535, e.g. H 0x01 and L 0x2C give
            // 300.
            byte[] array = {0, 0, errorCodeH, errorCodeL};
            errorCode = ByteBuffer.wrap(array).getInt();

            // Any nonzero code counts as an error; a null listener is allowed.
            boolean hasError = errorCode != 0;
            if (l!= null) {
                l.onChanged(true, hasError);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (l!= null) {
                l.onChanged(false, false);
            }
        }
    }

    public interface HomeStateListener {
        void onChanged(boolean success, boolean hasError);
    }
}
