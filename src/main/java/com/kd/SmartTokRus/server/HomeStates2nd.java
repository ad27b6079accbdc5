/*
 * Decodes the controller's byte packets into this home-state object. initState reads a fixed
 * 33-byte capability block: model, temperature steps and limits, and feature flags. setState looks
 * at the first byte of each packet. It parses weekly schedules, outdoor-sensor data, gas data or
 * the two phone-number alert lists (freeze-protection and leak-safety), and treats anything else
 * as a status block. A status block is read with one of two byte layouts chosen by roomType. It is
 * then normalised (mode remap, active flag, bit-mirrored 24-hour reservation bytes, outdoor
 * temperature) and copied into roomStates, which getRoomState serves. Controllers of type
 * RoomCon1nd skip all of this: initState does nothing for them and setState hands them to the
 * inherited parser.
 */
package com.kd.SmartTokRus.server;

import android.annotation.SuppressLint;
import android.util.Log;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.server.contents.Gas;
import com.kd.SmartTokRus.server.contents.Hyo;
import com.kd.SmartTokRus.server.contents.Outer;
import com.kd.SmartTokRus.server.contents.Safe;
import com.kd.SmartTokRus.server.contents.Schedule;
import com.kd.SmartTokRus.common.EncodeUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

public class HomeStates2nd extends HomeStates {

    private final String TAG = HomeStates2nd.class.getSimpleName();

    /**
     * initState fills the fields from modelCode to usableGasAmount from the capability block.
     * Status packets in setState refresh contentsCode through statusGasAmount.
     */
    public byte modelCode = 0x00;           // 모델코드
    public byte typeCode = 0x00;            // 모델기종 0x01:난방전용 0x02:보일러
    public byte amountCode = 0x00;          // 난방출력 0x00:16K 0x01:21K 0x02:24K 0x03:30K 0x04:35K
    public byte reserve1 = 0x00;            // Reserve
    public byte roomConVer = 0x00;          // 실내조종기 버전 0x10:1.0
    public byte mainVer = 0x00;             // 주제어기 버전 0x10:1.0
    public byte mainSubVer = 0x00;          // 주제어기 하위 버전 0x10:1.0
    public byte usablePower = 0x00;         // 전원사용 0x00:사용하지않음 0x01:사용
    public byte usableGoout = 0x00;         // 외출기능 0x00:사용하지않음 0x01:사용
    public byte insideHeatUnit = 0x00;      // 실내난방온도 단위 0x01:1도 0x02:0.5도 0x03:1도
    public byte ondolHeatUnit = 0x00;       // 온돌난방온도 단위 0x01:1도 0x02:0.5도 0x03:1도
    public byte usableRepeatReserve = 0x00; // 반복예약 사용 여부 0x00:사용하지않음 0x01:사용
    public byte usableOnlyHotwater = 0x00;  // 온수전용 0x00:X 0x01:O
    public byte usableQuickHotwater = 0x00; // 빠른온수 0x00:X 0x01:O
    public byte usableHeatLevel = 0x00;     // 난방단수 0x00:X 0x01:O
    public byte heatLevelMax = 0x00;        // 난방 단수 최대 0x04:0단,1단,2단,3단
    public byte usableSchedule = 0x00;      // 예약프로그램 0x00:X 0x01:O
    public byte usableDisplayOuterTemp = 0x00; // 외부온도센서 표시가능 0x00:X 0x01:O
    public byte usableControlOuterTemp = 0x00; // 외부온도 제어사용 0x00:X 0x01:O
    public byte usableHeatStopOuterTemp = 0x00; // 외부온도 난방중지 0x00:X 0x01:O
    public byte usableAlarmHyo = 0x00;      // 결빙방지 알람 사용 여부 0x00:X 0x01:O
    public byte usableAlarmSafe = 0x00;     // 누설안전 알람 사용 여부 0x00:X 0x01:O
    public byte usableGasAmount = 0x00;     // 적산가스량 사용 여부 0x00:X 0x01:O
    public byte contentsCode = 0x00;        // 콘텐츠 코드
    public byte reserve2 = 0x00;            // Reserve
    public byte statusDisplayOuterTemp = 0x00; // 외부온도센서 표시가능 0x00:X 0x01:O
    public byte statusControlOuterTemp = 0x00; // 외부온도 제어사용 0x00:X 0x01:O
    public byte statusHeatStopOuterTemp = 0x00; // 외부온도 난방중지 0x00:X 0x01:O
    public byte statusHeatStopOuterTemp2 = 0x00; // 외부온도 난방중지 0x00:X 0x01:O
    /**
     * These four bytes are combined into currentOuterTemp in setState; bit 7 of exttcExtTemp3
     * carries the sign.
     */
    public byte exttcExtTemp0 = 0x00;       // 외부온도 소수부분
    public byte exttcExtTemp1 = 0x00;       // 외부온도 정수부분
    public byte exttcExtTemp2 = 0x00;       // 외부온도 정수부분
    public byte exttcExtTemp3 = 0x00;       // 외부온도 정수부분 마이너스 0x80: -
    public byte usableWeekly = 0x00;        // BIT0~5: Mon~Sat, BIT6: 0x01:연속, BIT7: 0x01:사용
    public byte exchangeWaterTemp = 0x00;   // 열교환수 온도
    public byte heatWaterTemp = 0x00;       // 난방수 온도
    public byte statFastHotwater = 0x00;    // 빠른온수상태 0x00:OFF 0x01:Auto 0x02:ON
    public byte statusGasAmount = 0x00;     //적산가스량 사용 여부

    /**
     * Rebuilt from scratch on every schedule packet and holds only the slots that pass the mode
     * and weekday test.
     */
    public ArrayList<Schedule> schedules = new ArrayList<>(); // 주간예약 프로그램
    public Outer outer = new Outer();                    // 외부온도센서
    /**
     * Cleared and refilled on each 0x10 packet with at most five entries whose enable byte is 0x01
     * or 0x02.
     */
    public ArrayList<Hyo> hyos = new ArrayList<>();      // 결빙방지 서비스
    /**
     * Cleared and refilled on each 0x11 packet with at most five entries whose enable byte is 0x01
     * or 0x02.
     */
    public ArrayList<Safe> safes = new ArrayList<>();    // 누설안전 서비스
    public Gas gas = new Gas();                          // 적산가스량 사용

    /**
     * Android string resource id for the model name chosen in initState, or 0 when the code has no
     * name.
     */
    public int boilerStr = 0;
    /**
     * Outdoor temperature rebuilt from the exttcExtTemp bytes on every status packet.
     */
    public float currentOuterTemp = 0.0f;

    /**
     * Reads the capability block into the fields above and the inherited limits, then picks the
     * model name and the temperature steps. For RoomCon1nd nothing is read, so every field keeps
     * its previous value.
     */
    public void initState(byte[] data){
        if(roomType != HomeStates.RoomType.RoomCon1nd) {
            // The packet is copied into a 33-byte buffer, with zeros past the end of data. A short
            // packet therefore gives zero flags instead of an exception, and bytes after index 32
            // are ignored.
            byte[] tmp = new byte[33];
            for (int i = 0; i < tmp.length; i++) {
                if (i > data.length - 1) {
                    tmp[i] = (byte) 0x00;
                } else {
                    tmp[i] = data[i];
                }
            }
            modelCode = tmp[0];           // 모델코드
            typeCode = tmp[1];            // 모델기종 0x01:난방전용 0x02:보일러
            amountCode = tmp[2];          // 난방출력 0x00:16K 0x01:21K 0x02:24K 0x03:30K 0x04:35K
            nationCode = tmp[3];
            reserve1 = tmp[4];            // Reserve
            roomConVer = tmp[5];          // 실내조종기 버전 0x10:1.0
            mainVer = tmp[6];             // 주제어기 버전 0x10:1.0
            mainSubVer = tmp[7];          // 주제어기 하위 버전 0x10:1.0
            usablePower = tmp[8];         // 전원사용 0x00:사용하지않음 0x01:사용
            usableGoout = tmp[9];         // 외출기능 0x00:사용하지않음 0x01:사용
            insideHeatUnit = tmp[10];     // 실내난방온도 단위 0x01:1도 0x02:0.5도 0x03:1도
            insideHeatMin = tmp[11];      // 실내난방온도 최소 0x00~
            insideHeatMax = tmp[12];      // 실내난방온도 최대 0xFF
            ondolHeatUnit = tmp[13];      // 온돌난방온도 단위 0x01:1도 0x02:0.5도 0x03:1도
            // Masking with 0xff reads the byte as unsigned, so 0xC8 gives 200 rather than -56.
            ondolHeatMin = tmp[14] & 0xff;       // 온돌난방온도 최소 0x00~
            ondolHeatMax = tmp[15] & 0xff;       // 온돌난방온도 최대 0xFF
            usableRepeatReserve = tmp[16];// 반복예약 사용 여부 0x00:사용하지않음 0x01:사용
            usable24HourReserve = tmp[17];// 24시간 예약
            usableOnlyHotwater = tmp[18]; // 온수전용 0x00:X 0x01:O
            usableQuickHotwater = tmp[19]; // 빠른온수 0x00:X 0x01:O
            hotwaterUnit = tmp[20];        // 온수온도 단위 0x01:1도 0x02:0.5도 0x03:1도
            hotwaterMin = tmp[21];         // 온수온도 최소 0x00~
            hotwaterMax = tmp[22] & 0xff;         // 온수온도 최대 0xFF
            usableHeatLevel = tmp[23];     // 난방단수 0x00:X 0x01:O
            heatLevelMax = tmp[24];        // 난방 단수 최대 0x04:0단,1단,2단,3단
            usableSchedule = tmp[25];      // 예약프로그램 0x00:X 0x01:O
            usableDisplayOuterTemp = tmp[26]; // 외부온도센서 표시가능 0x00:X 0x01:O
            usableControlOuterTemp = tmp[27]; // 외부온도 제어사용 0x00:X 0x01:O
            usableHeatStopOuterTemp = tmp[28]; // 외부온도 난방중지 0x00:X 0x01:O
            usableAlarmHyo = tmp[29];      // 결빙방지 알람 사용 여부 0x00:X 0x01:O
            usableAlarmSafe = tmp[30];     // 누설안전 알람 사용 여부 0x00:X 0x01:O
            usableGasAmount = tmp[31];     // 적산가스량 사용 여부 0x00:X 0x01:O
            roomCnt = tmp[32];        // 구역 등록 대수

            String str = "";
            // The whole padded buffer is logged as hex at error level, including any zero padding.
            for (int j = 0; j < tmp.length; ++j) {
                str += EncodeUtil.hexStringFromCharacter(tmp[j]) + " ";
            }
            Log.e(TAG, "===== Data [" + tmp.length + "] : " + str);

            // Model Name
            Log.e(TAG, "modelCode : " + modelCode);
                /*0x01 Navien 모델
                  0x02 모델코드 모델
                  0x03 거래처 Only 모델
                  0x07 NCB_500 Serise
                  0x09 NCB_500 Serise
                  0x0D NCB_300 Serise
                  0x0E NCB_900 Serise
                  0x0F NHB Serise
                  0x10 NCB-CE Serise
                  0x11 NCB_300 Serise
                  0x12 NCB_700 Serise
                  0x13 NCB_500 Serise
                  0x3C LCL Serise*/
            if(modelCode == 0x07 || modelCode == 0x09) {
                // Model codes map to string resource ids. 0x07, 0x09 and 0x13 share one name, and
                // 0x0D and 0x11 share another.
                boilerStr = R.string.model_name_NCB_500Serise;
            } else if(modelCode == 0x0D || modelCode == 0x11) {
                boilerStr = R.string.model_name_NCB_300Serise;
            } else if(modelCode == 0x0E) {
                boilerStr = R.string.model_name_NCB_900Serise;
            } else if(modelCode == 0x0F) {
                boilerStr = R.string.model_name_NHB_Serise;
            } else if(modelCode == 0x10) {
                boilerStr = R.string.model_name_NCB_CE_Serise;
            } else if(modelCode == 0x12) {
                boilerStr = R.string.model_name_NCB_700Serise;
            } else if(modelCode == 0x13) {
                boilerStr = R.string.model_name_NCB_500Serise;
            } else if(modelCode == 0x3C) {
                boilerStr = R.string.model_name_LCL_Serise;
            } else {
                // Any code not listed, including 0x01 to 0x03, leaves no name here.
                boilerStr = 0;
            }

            // For RoomEtc2nd this second table replaces the result above. Only codes 0x01 to 0x03
            // give a name, and every series code, e.g. 0x07, falls back to 0.
            if(roomType == HomeStates.RoomType.RoomEtc2nd){
                switch (modelCode){
                    case 0x00:
                        boilerStr = 0;
                        break;
                    case 0x01:
                        boilerStr = R.string.heat_tab_room_navien;
                        break;
                    case 0x02:
                        boilerStr = R.string.heat_tab_room_modelcode;
                        break;
                    case 0x03:
                        boilerStr = R.string.heat_tab_room_modelcode_local;
                        break;
                    default:
                        boilerStr = 0;
                        break;
                }
            }
            // Only codes 0x02 and 0x03 change a step. Any other code, including 0x01, leaves
            // iUnit, oUnit and wUnit as they were before.
            if(insideHeatUnit == 0x02) { iUnit = 0.5f; }
            if(insideHeatUnit == 0x03) { iUnit = 1.0f; }
            if(ondolHeatUnit == 0x02) { oUnit = 0.5f; }
            if(ondolHeatUnit == 0x03) { oUnit = 1.0f; }
            if(hotwaterUnit == 0x02) { wUnit = 0.5f; }
            if(hotwaterUnit == 0x03) { wUnit = 1.0f; }
        }
    }

    /**
     * Parses one packet by its first byte. Schedule, outer-temperature, 0x10, 0x11 and gas-amount
     * packets update their own collections and return without calling listener. Any other packet
     * is parsed as a status block and reported through listener.onChanged(true, hasError). Any
     * exception, such as data[0] on an empty array or an index past a short packet, is logged and
     * reported as onChanged(false, false).
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void setState(byte[] data, HomeStateListener listener) {
        try{
            if(roomType == HomeStates.RoomType.RoomCon1nd) {
                super.setState(data, listener);
            } else {
                if(data[0] == Commands2nd.CMD_OPERATEMODE_SCHEDULES) {
                    schedules.clear();
                    // 281 bytes is the command byte plus 40 slots of 7 bytes (1 + 40 × 7). Missing
                    // slots read as zeros, and mode 0 then fails the test below, so they are
                    // dropped.
                    byte[] tmp = new byte[281];

                    for (int i = 0; i < tmp.length; i++) {
                        if (i > data.length - 1) {
                            tmp[i] = (byte) 0x00;
                        } else {
                            tmp[i] = data[i];
                        }
                    }
                    int cnt = 0;
                    for (int i = 1; i < tmp.length; i += 7) {
                        Schedule schedule = new Schedule();
                        // idx records the slot position, not the list position. A kept slot 3
                        // keeps idx 3 even when slots 0 to 2 were dropped.
                        schedule.idx = cnt;
                        schedule.enable = tmp[i + 0];
                        schedule.num = tmp[i + 1]; // 순서
                        schedule.week = tmp[i + 2]; // 요일
                        schedule.hour = tmp[i + 3]; // 시작시간
                        schedule.minu = tmp[i + 4];
                        schedule.mode = tmp[i + 5]; // 작동모드
                        // Masked with 0xff so set temperatures above 127 stay positive.
                        schedule.temp = tmp[i + 6] & 0xff; //온도설정
                        // A slot is kept only when its mode is 0x01, 0x04, 0x05, 0x06 or 0x0A and
                        // its week byte is positive as a signed value. Weeks of 0x00, 0xFF or any
                        // value with bit 7 set are skipped.
                        if(schedule.mode == 0x05 || schedule.mode == 0x06 ||
                           schedule.mode == 0x04 || schedule.mode == 0x0A ||
                           schedule.mode == 0x01) {
                            if(schedule.week != (byte)0xFF && schedule.week > 0)
                                schedules.add(schedule);
                        }
                        // cnt advances for every slot, kept or not, so it tracks the slot index.
                        cnt++;
                    }
                    return;
                }

                if(data[0] == Commands2nd.CMD_OPERATEMODE_OUTER_TEMP) {
                    // Outer receives the raw, unpadded packet and parses it itself.
                    outer.initState(data);
                    return;
                }

                if(data[0] == 0x10) {
                    hyos.clear();
                    // 46 bytes is the command byte plus five 9-byte entries (1 + 5 × 9). Entries
                    // start at offsets 1, 10, 19, 28 and 37, so i + 8 stays within the buffer.
                    byte[] tmp = new byte[46];

                    for (int i = 0; i < tmp.length; i++) {
                        if (i > data.length - 1) {
                            tmp[i] = (byte) 0x00;
                        } else {
                            tmp[i] = data[i];
                        }
                    }
                    for (int i = 1; i < tmp.length; i += 9) {
                        Hyo hyo = new Hyo();
                        hyo.phoneNumber0 = tmp[i + 0];
                        hyo.phoneNumber1 = tmp[i + 1];
                        hyo.phoneNumber2 = tmp[i + 2];
                        hyo.phoneNumber3 = tmp[i + 3];
                        hyo.reserve1 = tmp[i + 4];
                        hyo.reserve2 = tmp[i + 5];
                        hyo.enable = tmp[i + 6];
                        hyo.repeatCycle = tmp[i + 7];
                        hyo.enablePush = tmp[i + 8];
                        // The four number bytes are taken in reverse order, phoneNumber3 first.
                        // Each is turned into hex text by EncodeUtil and concatenated into
                        // phoneNumber.
                        byte[] b = new byte[4];
                        b[0] = hyo.phoneNumber3;
                        b[1] = hyo.phoneNumber2;
                        b[2] = hyo.phoneNumber1;
                        b[3] = hyo.phoneNumber0;
                        String str = "";
                        for (int j = 0; j < b.length; ++j) {
                            str += EncodeUtil.hexStringFromCharacter(b[j]);
                        }
                        hyo.phoneNumber = str;

                        // repeatCycle is split into whole days and leftover hours; e.g. 50 gives
                        // repeatDate 2 and repeatHour 2.
                        hyo.repeatDate = hyo.repeatCycle / 24;
                        hyo.repeatHour = hyo.repeatCycle % 24;
                        // Zero-filled padding entries have enable 0, so only real entries with
                        // enable 0x01 or 0x02 reach the list.
                        if(hyo.enable == 0x01 || hyo.enable == 0x02) {
                            hyos.add(hyo);
                        }
                    }
                    return;
                }


                if(data[0] == 0x11) {
                    safes.clear();
                    // 56 bytes is the command byte plus five 11-byte entries (1 + 5 × 11), at
                    // offsets 1, 12, 23, 34 and 45.
                    byte[] tmp = new byte[56];

                    for (int i = 0; i < tmp.length; i++) {
                        if (i > data.length - 1) {
                            tmp[i] = (byte) 0x00;
                        } else {
                            tmp[i] = data[i];
                        }
                    }
                    for (int i = 1; i < tmp.length; i += 11) {
                        Safe safe = new Safe();
                        safe.phoneNumber0 = tmp[i + 0];
                        safe.phoneNumber1 = tmp[i + 1];
                        safe.phoneNumber2 = tmp[i + 2];
                        safe.phoneNumber3 = tmp[i + 3];
                        safe.reserve1 = tmp[i + 4];
                        safe.reserve2 = tmp[i + 5];
                        safe.enable = tmp[i + 6];
                        safe.tempMin = tmp[i + 7];
                        safe.tempMax = tmp[i + 8];
                        safe.enablePushMin = tmp[i + 9];
                        safe.enablePushMax = tmp[i + 10];
                        // Same reversed-byte hex phone number as the freeze-protection entries.
                        byte[] b = new byte[4];
                        b[0] = safe.phoneNumber3;
                        b[1] = safe.phoneNumber2;
                        b[2] = safe.phoneNumber1;
                        b[3] = safe.phoneNumber0;
                        String str = "";
                        for (int j = 0; j < b.length; ++j) {
                            str += EncodeUtil.hexStringFromCharacter(b[j]);
                        }
                        safe.phoneNumber = str;
                        // As with hyos, padding and disabled entries (enable other than 0x01 or
                        // 0x02) are dropped.
                        if(safe.enable == 0x01 || safe.enable == 0x02) {
                            safes.add(safe);
                        }
                    }
                    return;
                }

                if(data[0] == Commands2nd.CMD_OPERATEMODE_GAS_AMOUNT) {
                    // Gas parses the raw packet itself, and like the cases above this returns
                    // before any listener call.
                    gas.initState(data);
                    return;
                }

                /*
                * 2차 Version States Init Start
                * */
                byte[] tmp;
                if(roomType == HomeStates.RoomType.RoomCon2nd) {
                    // RoomCon2nd layout: padded to 29 bytes so missing trailing fields read as
                    // zero. Bytes 24 and 25 are not read, and exchangeWaterTemp and heatWaterTemp
                    // are not updated in this layout.
                    tmp = new byte[29];
                    for (int i = 0; i < tmp.length; i++) {
                        if (i > data.length - 1) {
                            tmp[i] = (byte) 0x00;
                        } else {
                            tmp[i] = data[i];
                        }
                    }
                    contentsCode = tmp[0];
                    reserve2 = tmp[1];
                    exttcExtTemp0 = tmp[2];         // 외부온도 소수부분
                    exttcExtTemp1 = tmp[3];         // 외부온도 정수부분
                    exttcExtTemp2 = tmp[4];         // 외부온도 정수부분
                    exttcExtTemp3 = tmp[5];         // 외부온도 정수부분
                    errorCodeH = tmp[6];     // 오류상태 H
                    errorCodeL = tmp[7];     // 오류상태 L
                    currentMode = tmp[8];    // 운전모드
                    operateMode = tmp[9];    // ON/OFF
                    currentInsideTemp = tmp[10]; // 현재온도
                    insideHeatTemp = tmp[11];    // 설정온도
                    ondolHeatTemp = tmp[12] & 0xff;       // 온돌난방 설정온도
                    hotwaterTemp = tmp[13] & 0xff;               // 온수온도
                    repeatReserveHour = tmp[14];    // 반복예약 시간 시
                    repeatReserveMinu = tmp[15];    // 반복예약 시간 분
                    hour24ReserveTime1 = tmp[16];    // 24시간 예약 MSB
                    hour24ReserveTime2 = tmp[17];    // 24시간 예약
                    hour24ReserveTime3 = tmp[18];    // 24시간 예약 LSB
                    heatLevel = tmp[19];         // 난방단수 0x00~0x03
                    usableWeekly = tmp[20];       // 예약프로그램
                    statusDisplayOuterTemp = tmp[21];
                    statusControlOuterTemp = tmp[22];
                    statusHeatStopOuterTemp = tmp[23];
                    statusGasAmount = tmp[26];
                    statusHeatStopOuterTemp2 = tmp[27];
                    statFastHotwater = tmp[28];       // 빠른온수상태

                    String str = "";
                    for (int j = 0; j < tmp.length; ++j) {
                        str += EncodeUtil.hexStringFromCharacter(tmp[j]) + " ";
                    }
                    Log.e(TAG, "===== receive [" + tmp.length + "]: " + str + " ");
                    byte[] b = new byte[4];
                    b[0] = 0x00;
                    b[1] = 0x00;
                    b[2] = errorCodeL;
                    b[3] = errorCodeH;
                    // The bytes {0, 0, L, H} are read as a big-endian int, so L becomes the higher
                    // byte. For example, L = 0x01 and H = 0x02 give 0x0102 = 258.
                    errorCode = ByteBuffer.wrap(b).getInt();
                }

                if(roomType == HomeStates.RoomType.RoomEtc2nd) {
                    // RoomEtc2nd reads data directly without padding, so a packet shorter than 28
                    // bytes throws and ends in the catch. Bytes 12 and 13 are skipped. Bytes 15 to
                    // 27 have the same layout as the first room record, so these top-level fields
                    // mirror room 0.
                    tmp = data;
                    contentsCode = tmp[0];
                    reserve2 = tmp[1];
                    errorCodeH = tmp[2];
                    errorCodeL = tmp[3];
                    statusDisplayOuterTemp = tmp[4];
                    statusControlOuterTemp = tmp[5];
                    statusHeatStopOuterTemp = tmp[6];
                    statusHeatStopOuterTemp2 = tmp[7];
                    exttcExtTemp0 = tmp[8];
                    exttcExtTemp1 = tmp[9];
                    exttcExtTemp2 = tmp[10];
                    exttcExtTemp3 = tmp[11];
                    roomCnt = tmp[14];
                    usableWeekly = tmp[15];
                    currentMode = tmp[16];
                    operateMode = tmp[17];
                    currentInsideTemp = tmp[18];
                    insideHeatTemp = tmp[19];
                    hotwaterTemp = tmp[20] & 0xff;
                    repeatReserveHour = tmp[21];
                    repeatReserveMinu = tmp[22];
                    hour24ReserveTime1 = tmp[23];
                    hour24ReserveTime2 = tmp[24];
                    hour24ReserveTime3 = tmp[25];
                    exchangeWaterTemp = tmp[26];
                    heatWaterTemp = tmp[27];

                    byte[] b = new byte[4];
                    b[0] = 0x00;
                    b[1] = 0x00;
                    b[2] = errorCodeL;
                    b[3] = errorCodeH;
                    errorCode = ByteBuffer.wrap(b).getInt();
                }


                /* currentMode
                 *0x10: Remocon
                 *0x02: Standby Mode
                 *0x03: Hot Water Standby Mode
                 *0x04: Heating Mode
                 *0x05: Stopping With Heat ON
                 *0x06: Winter Protection Mode
                 *0x07: Anti-freezing Mode
                 *0x08: Hot Water Only Mode
                 *0x09: All Cycle Bypass Mode
                 *0x0A: Compulsive Bypass Mode
                 *0x0B: Testing Mode
                 */
                if(currentMode == 0x02) {  // Heating Ready
                    // Device mode codes become the app's mode numbers: 0x02→102, 0x03→103, 0x04→2
                    // through 0x08→6, and 0x0A→8. Any other code, such as 0x09 or 0x10, is kept as
                    // received.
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
                }

                // Reset on every status packet, so isActive is true only when operateMode is
                // exactly 0x02.
                isActive = false;

                if(operateMode == 0x02) {
                    isActive = true;
                }

                // 24시간 예약 바이트의 비트 순서를 뒤집는다
                byte[] times = new byte[3];
                // Each of the three reservation bytes is mirrored bit for bit. Mask
                // targetReserveTimes[j] runs from bit 7 down and adds multi[j], which runs from
                // bit 0 up, so bit k moves to bit 7 − k; e.g. 0x03 becomes 0xC0 and 0x01 becomes
                // 0x80.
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
                for(int i=0; i<times.length; ++i) {
                    int num = 0;
                    for(int j=0; j<targetReserveTimes.length; ++j) {
                        // Both byte operands are promoted to int with sign extension, so the 0x80
                        // mask is -128 on both sides and the equality test still detects bit 7.
                        if((times[i] & targetReserveTimes[j]) == targetReserveTimes[j]) {
                            num += multi[j];
                        }
                    }
                    times[i] = (byte)num;
                }

                // Both layouts above reload these fields from the packet before this point, so
                // each status packet mirrors fresh bytes rather than re-mirroring the previous
                // result.
                hour24ReserveTime1 = times[0];
                hour24ReserveTime2 = times[1];
                hour24ReserveTime3 = times[2];

                // The & isolates bit 7 even though the byte is sign-extended to int first.
                String sign = ((exttcExtTemp3 & 0b10000000) == 0b10000000) ? "-" : "";
                // The bytes are joined as text, exttcExtTemp2 then exttcExtTemp1, a point, then
                // exttcExtTemp0, and the text is parsed. For example, 2, 3 and 5 with the sign bit
                // set give -23.5. Locale.US keeps the decimal point a '.' so parseFloat accepts
                // the text on any device locale.
                currentOuterTemp = Float.parseFloat(String.format(Locale.US, "%s%d%d.%d", sign, exttcExtTemp2, exttcExtTemp1, exttcExtTemp0));

                if(roomType == HomeStates.RoomType.RoomCon2nd) {
                    // RoomCon2nd always ends with exactly one room built from the already
                    // normalised top-level fields. It does not call init2ndState, so the
                    // reservation bytes are not mirrored twice.
                    roomStates.clear();
                    RoomState roomState = new RoomState();
                    roomState.usableWeekly = usableWeekly;
                    roomState.currentMode = currentMode;
                    roomState.operateMode = operateMode;
                    roomState.currentInsideTemp = currentInsideTemp;
                    roomState.insideHeatTemp = insideHeatTemp;
                    roomState.hotwaterTemp = hotwaterTemp;
                    roomState.repeatReserveHour = repeatReserveHour;
                    roomState.repeatReserveMinu = repeatReserveMinu;
                    roomState.hour24ReserveTime1 = hour24ReserveTime1;
                    roomState.hour24ReserveTime2 = hour24ReserveTime2;
                    roomState.hour24ReserveTime3 = hour24ReserveTime3;
                    roomState.exchangeWaterTemp = exchangeWaterTemp;
                    roomState.heatWaterTemp = heatWaterTemp;
                    roomState.isActive = isActive;
                    roomStates.add(roomState);
                }

                if(roomType == HomeStates.RoomType.RoomEtc2nd) {
                    // Room records are 13 bytes long and start at offset 15, and the count rounds
                    // down. For example, 41 bytes give (41 − 15) / 13 = 2 rooms at offsets 15 and
                    // 28, and any trailing partial record is ignored.
                    int nCnt = (data.length - 15) / 13;
                    int nStart = 15;
                    roomStates.clear();
                    for(int i=0; i<nCnt; ++i) {
                        RoomState roomState = new RoomState();
                        roomState.usableWeekly = data[nStart + 0 + i * 13];
                        roomState.currentMode = data[nStart + 1 + i * 13];
                        roomState.operateMode = data[nStart + 2 + i * 13];
                        roomState.currentInsideTemp = data[nStart + 3 + i * 13];
                        roomState.insideHeatTemp = data[nStart + 4 + i * 13];
                        roomState.hotwaterTemp = data[nStart + 5 + i * 13] & 0xff;
                        roomState.repeatReserveHour = data[nStart + 6 + i * 13];
                        roomState.repeatReserveMinu = data[nStart + 7 + i * 13];
                        roomState.hour24ReserveTime1 = data[nStart + 8 + i * 13];
                        roomState.hour24ReserveTime2 = data[nStart + 9 + i * 13];
                        roomState.hour24ReserveTime3 = data[nStart + 10 + i * 13];
                        roomState.exchangeWaterTemp = data[nStart + 11 + i * 13];
                        roomState.heatWaterTemp = data[nStart + 12 + i * 13];
                        // Applies the same mode remap, active flag and bit mirroring to the raw
                        // record bytes.
                        roomState.init2ndState();

                        roomStates.add(roomState);
                        // When the global homeStates reports more than one room, the first record
                        // object is added a second time. Indices 0 and 1 then both hold room 0,
                        // and room i sits at index i + 1.
                        if(i == 0 && BaseActivity.homeStates.roomCnt > 1) roomStates.add(roomState);
                    }
                }

                // A nonzero errorCode marks an error. The first argument true tells the listener a
                // status packet was parsed.
                boolean isError = errorCode != 0;
                if(listener != null) listener.onChanged(true, isError);
            }
        } catch(Exception e) {
            // The failure reaches the listener as onChanged(false, false), so callers cannot tell
            // a parse failure from a closed connection.
            Log.e(TAG, "===== Socket Closed status: " + e.toString());
            if(listener != null) listener.onChanged(false, false);
        }
    }

    /**
     * With records present, returns the stored record at key, so key must lie within roomStates.
     * The same object is returned, so caller changes show in the list. With no records, a fresh
     * RoomState is filled from the top-level fields and key is ignored.
     */
    public RoomState getRoomState(int key) {
        RoomState roomState = new RoomState();
        if(roomStates == null || roomStates.size() == 0) {
            roomState.usableWeekly = usableWeekly;
            roomState.currentMode = currentMode;
            roomState.operateMode = operateMode;
            roomState.currentInsideTemp = currentInsideTemp;
            roomState.insideHeatTemp = insideHeatTemp;
            roomState.hotwaterTemp = hotwaterTemp;
            roomState.repeatReserveHour = repeatReserveHour;
            roomState.repeatReserveMinu = repeatReserveMinu;
            roomState.hour24ReserveTime1 = hour24ReserveTime1;
            roomState.hour24ReserveTime2 = hour24ReserveTime2;
            roomState.hour24ReserveTime3 = hour24ReserveTime3;
            roomState.exchangeWaterTemp = exchangeWaterTemp;
            roomState.heatWaterTemp = heatWaterTemp;
            roomState.isActive = isActive;
        } else {
            roomState = roomStates.get(key);
        }
        return roomState;
    }
}
