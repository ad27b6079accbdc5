/*
 * Decodes a received device packet into labelled hex fields for logging. receivedHexLog reads a
 * fixed 15-byte header by position through packetKeys and parses Command and Size from it. It then
 * decodes the body by command: an information response (5) takes one byte per didKeys entry, while
 * a control response (7) and command 206 take a control code plus the bytes that follow it, using
 * cdResultKeys or cdKeys. One running index is shared by every step and picks the byte each field
 * takes, so the bytes a branch consumes decide where the two-byte CRC is read. Decoded maps go
 * only to e, and every return yields an empty string.
 */
package com.kd.SmartTokRus.utils;

import com.kd.SmartTokRus.common.EncodeUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds only static members: the parallel key and label tables below plus the decoding method, so
 * it is used without an instance.
 */
public class LogUtil {

    /**
     * Must match the spelling of the Command entry in packetKeys, since the parsed header map is
     * looked up by this key.
     */
    private static final String DATA_COMMAND = "Command";
    /**
     * Must match the two Size entries in packetKeys; the header loop also compares against it to
     * choose the prepend order.
     */
    private static final String DATA_SIZE = "Size";
    private static final String MTAG = "kd_kss";

    /**
     * Builds a " at <frame> " suffix from the current thread's stack trace.
     */
    private static String getTrace() {
        // Takes the element at position 4 of the stack trace, so the frame it names depends on how
        // deep the call chain to here is; adding or removing a wrapper call shifts it to a
        // different caller.
        String trace = Thread.currentThread().getStackTrace()[4] + "";
        trace = " at " + trace + " ";
        return trace;
    }

    /**
     * Expects obj to start with the 15 header bytes laid out as in packetKeys. The return value
     * carries no decoded data; results only pass through e.
     */
    public static String receivedHexLog(byte[] obj) {
        HashMap<String, String> hashMapPacket = new HashMap<>();
        HashMap<String, String[]> hashMapData = new HashMap<>();
        HashMap<String, String> hashMapCRC = new HashMap<>();
        int index = 0;
        int dataSize = 0;
        int command = 0;

        // Reads obj[0] to obj[14], one byte per packetKeys slot, and runs outside any try, so an
        // array shorter than 15 throws ArrayIndexOutOfBoundsException to the caller.
        for (; index < packetKeys.length; index++) {
            if (hashMapPacket.containsKey(packetKeys[index])) {
                // Slots sharing a name merge into one map entry; Size is the only name whose later
                // bytes go in front.
                if (packetKeys[index].equals(DATA_SIZE)) {
                    // With Size bytes rendered as 1E then 00, the entry grows from 1E to 001E, so
                    // the second Size byte becomes the high-order part and later parses as 30.
                    String tempValue = hashMapPacket.get(packetKeys[index]);
                    hashMapPacket.remove(hashMapPacket.get(packetKeys[index]));
                    hashMapPacket.put(packetKeys[index], EncodeUtil.hexStringFromCharacter(obj[index]) + tempValue);
                } else {
                    // MacAddr bytes are appended in arrival order, so the eight of them form one
                    // string in wire order.
                    String tempValue = hashMapPacket.get(packetKeys[index]);
                    hashMapPacket.remove(hashMapPacket.get(packetKeys[index]));
                    hashMapPacket.put(packetKeys[index], tempValue + EncodeUtil.hexStringFromCharacter(obj[index]));
                }
            } else {
                // First byte seen for a key; single-byte fields such as Header and Command end
                // here.
                hashMapPacket.put(packetKeys[index], EncodeUtil.hexStringFromCharacter(obj[index]));
            }
        }
        // index points at the last header byte
        index--;
        // e discards its message, so building this JSON only costs work and has no output.
        e(new JSONObject(hashMapPacket).toString());
        try {
            // Command and Size are both hex text, parsed in base 16.
            command = Integer.parseInt(hashMapPacket.get(DATA_COMMAND), 16);
            // A separate try means a bad Size keeps the parsed command with dataSize 0, while a
            // Command failure resets both.
            try {
                dataSize = Integer.parseInt(hashMapPacket.get(DATA_SIZE), 16);
                e("Command[" + command + "]  dataSize[" + dataSize + "]");
            } catch (Exception e) {
                // dataSize stays 0
            }
        } catch (NullPointerException e) {
            // Reached only through the Command parse; resetting both values makes the early return
            // below fire.
            command = 0;
            dataSize = 0;
        } catch (NumberFormatException e) {
            command = 0;
            dataSize = 0;
        } catch (Exception e) {
            command = 0;
            dataSize = 0;
        }
        e("Command[" + command + "]");
        // Returns early only when both values are zero. A zero command with a nonzero size still
        // reaches the switch, matches no case and goes on to the CRC read.
        if (command == 0 && dataSize == 0) {
            return "";
        }
        // Commands 1–4, 6, 101–107 and any unlisted value decode no body. The CRC read below then
        // starts at obj[15].
        switch (command) {
            case 1:
                //실내기부착
                break;
            case 2:
                //ID 부여
                break;
            case 3:
                //값의존재유무 응답
                break;
            case 4:
                //설정 요청
                break;
            case 5:
                //정보요청응답
                for (String key : LogUtil.didKeys) {
                    String[] value = new String[2];
                    value[0] = EncodeUtil.hexStringFromCharacter(obj[++index]);
                    // The label is chosen by the map's current size, which equals the loop
                    // position only because every didKeys name is distinct; a repeated name would
                    // stop the map growing and shift every later label.
                    value[1] = didNotice[hashMapData.size()];
                    hashMapData.put(key, value);
                }
                e(new JSONObject(hashMapData).toString());
                break;
            case 6:
                //ack
                break;
            case 7:
                //제어응답
                try {
                    int controlCode = 0;
                    String[] value;
                    value = new String[2];
                    // The first body byte after the header is the control code; the pre-increment
                    // moves index from 14 to 15.
                    value[0] = EncodeUtil.hexStringFromCharacter(obj[++index]);
                    value[1] = "커맨드 값";
                    hashMapData.put(cdResultKeys[0], value);
                    // Hex text, parsed in base 16.
                    controlCode = Integer.parseInt(hashMapData.get(cdResultKeys[0])[0], 16);
                    // Only codes 1 to 13 get the status label and the trailing field decode.
                    // Higher codes, such as the 0xD0–0xD2 cases below, consume no bytes beyond the
                    // code.
                    if (controlCode < 14) {
                        switch (controlCode) {  //상태값
                            case 0x01:
                                hashMapData.remove(cdResultKeys[0]);
                                // Replaces the hex text with the decimal value and a status label.
                                // For example, a code rendered as 0D parses to 13 and is stored as
                                // "13".
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "전원 OFF"});
                                break;
                            case 0x02:
                                hashMapData.remove(cdResultKeys[0]);
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "전원 ON"});
                                break;
                            case 0x03:
                                hashMapData.remove(cdResultKeys[0]);
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "외출 OFF"});
                                break;
                            case 0x04:
                                hashMapData.remove(cdResultKeys[0]);
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "외출 ON"});
                                break;
                            case 0x05:
                                hashMapData.remove(cdResultKeys[0]);
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "실내난방"});
                                break;
                            case 0x06:
                                hashMapData.remove(cdResultKeys[0]);
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "온돌난방"});
                                break;
                            case 0x07:
                                hashMapData.remove(cdResultKeys[0]);
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "반복예약난방"});
                                break;
                            case 0x08:
                                hashMapData.remove(cdResultKeys[0]);
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "24시간예약난방"});
                                break;
                            case 0x0A:
                                hashMapData.remove(cdResultKeys[0]);
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "온수전용"});
                                break;
                            case 0x0B:
                                hashMapData.remove(cdResultKeys[0]);
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "온수설정"});
                                break;
                            case 0x0C:
                                hashMapData.remove(cdResultKeys[0]);
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "빠른온수"});
                                break;
                            case 0x0D:
                                hashMapData.remove(cdResultKeys[0]);
                                hashMapData.put(cdResultKeys[0], new String[]{String.valueOf(controlCode), "난방세기 설정"});
                                break;
                            // Codes 0x00 and 0x09 land here and keep the raw hex text with the
                            // generic label set above.
                            default:
                                break;
                        }
                        // Reads dataSize − 2 bytes into cdResultKeys[1] and onward. With dataSize
                        // 31 it reads slots 1 to 29, and cdResultKeys has 30 entries, so dataSize
                        // must stay at or below 31 for the key and label lookups to stay in range.
                        for (int i = 1; i < (dataSize - 1); i++) {
                            String tempValue;
                            // Repeated keys merge across bytes: OuterTemp takes four and
                            // InnerSetTemp two, joined in arrival order.
                            if (hashMapData.containsKey(cdResultKeys[i])) {
                                tempValue = hashMapData.get(cdResultKeys[i])[0];
                                hashMapData.remove(cdResultKeys[i]);
                                // ErrCode is the one merged field built with the later byte in
                                // front, matching the Size order in the header.
                                if (cdResultKeys[i].equals("ErrCode")) {
                                    hashMapData.put(cdResultKeys[i], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]) + tempValue, cdResultNotice[i]});
                                } else {
                                    hashMapData.put(cdResultKeys[i], new String[]{tempValue + EncodeUtil.hexStringFromCharacter(obj[++index]), cdResultNotice[i]});
                                }
                            } else {
                                hashMapData.put(cdResultKeys[i], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]), cdResultNotice[i]});
                            }
                        }
                        // The break below ends the outer command switch, not the status switch
                        // that closed above.
                        e(new JSONObject(hashMapData).toString());
                        break;
                    }
                    // Codes of 14 or more read no more bytes, so index stays on the control code
                    // and the CRC is taken from the two bytes right after it.
                    switch (controlCode) {  //디바이스제어시
                        case 0xD0:
                            break;
                        case 0xD1:
                            break;
                        case 0xD2:
                            break;
                    }
                    break;
                } catch (NullPointerException e) {
                    e(e.getLocalizedMessage());
                } catch (NumberFormatException e) {
                    e(e.getLocalizedMessage());
                } catch (Exception e) {
                    e(e.getLocalizedMessage());
                }
            case 101:
                break;
            case 102:
                break;
            case 103:
                break;
            case 104:
                break;
            case 105:
                break;
            case 106:
                break;
            case 107:
                break;
            case 206:
                // Decodes a control code and then 0 to 3 setting bytes depending on the mode,
                // stored under cdKeys.
                try {
                    String[] value;
                    int controlCode = 0;
                    value = new String[2];
                    // Same start as case 7: the control code is obj[15].
                    value[0] = EncodeUtil.hexStringFromCharacter(obj[++index]);
                    value[1] = "커맨드 값";
                    hashMapData.put(cdKeys[0], value);
                    // Same base-16 parse as in case 7.
                    controlCode = Integer.parseInt(hashMapData.get(cdKeys[0])[0], 16);
                    e("contentCode[" + controlCode + "]");
                    // Modes 0x05, 0x06, 0x0B, 0x0C and 0x0D consume one setting byte, 0x07 two and
                    // 0x08 three; other codes consume none and keep the raw hex and generic label.
                    // For 0x08 the settings are obj[16] to obj[18], so the CRC is read from
                    // obj[19] and obj[20].
                    switch (controlCode) {  //컨트롤 코드
                        case 0x01:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "전원 OFF"});
                            break;
                        case 0x02:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "전원 ON"});
                            break;
                        case 0x03:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "외출 OFF"});
                            break;
                        case 0x04:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "외출 ON"});
                            break;
                        case 0x05:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "실내난방"});
                            // Fills SettingValue1 without removing anything first, since the map
                            // holds only ControlCode at this point.
                            hashMapData.put(cdKeys[1], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]), "설정온도 * 2"});
                            break;
                        case 0x06:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "온돌난방"});
                            hashMapData.put(cdKeys[1], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]), "설정온도 * 2"});
                            break;
                        case 0x07:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "반복예약난방"});
                            hashMapData.put(cdKeys[1], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]), "설정 시간"});
                            hashMapData.put(cdKeys[2], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]), "설정 분"});
                            break;
                        case 0x08:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "24시간예약난방"});
                            hashMapData.put(cdKeys[1], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]), "설정시간(0 ~7)"});
                            hashMapData.put(cdKeys[2], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]), "설정시간(8 ~ 15)"});
                            hashMapData.put(cdKeys[3], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]), "설정시간 (16 ~ 23)"});
                            break;
                        case 0x0A:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "온수전용"});
                            break;
                        case 0x0B:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "온수설정"});
                            hashMapData.put(cdKeys[1], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]), "온수설정온도 * 2"});
                            break;
                        case 0x0C:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "빠른온수"});
                            hashMapData.put(cdKeys[1], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]), "Don't Use(00), OFF(01), ON(02)"});
                            break;
                        case 0x0D:
                            hashMapData.remove(cdKeys[0]);
                            hashMapData.put(cdKeys[0], new String[]{String.valueOf(controlCode), "난방세기 설정"});
                            hashMapData.put(cdKeys[1], new String[]{EncodeUtil.hexStringFromCharacter(obj[++index]), "설정값 1,2,3"});
                            break;
                    }
                } catch (NullPointerException e) {
                    e(e.getLocalizedMessage());
                } catch (NumberFormatException e) {
                    e(e.getLocalizedMessage());
                } catch (Exception e) {
                    e(e.getLocalizedMessage());
                }
                break;
        }
        // Outside every try. It reads the two bytes after index, so a packet without both CRC
        // bytes throws ArrayIndexOutOfBoundsException to the caller.
        hashMapCRC.put("crcCode", EncodeUtil.hexStringFromCharacter(obj[++index]) + EncodeUtil.hexStringFromCharacter(obj[++index]));
        // Every path reaches this empty return. hashMapPacket, hashMapData and hashMapCRC are
        // local and are dropped when the method returns.
        return "";
    }

    /**
     * Position i names header byte obj[i]: one byte each for Header, SourceID, DestinationID,
     * ProtocolID and Command, eight for MacAddr and two for Size, 15 in all. The order and count
     * fix the header length and where the body starts.
     */
    private static String[] packetKeys = {
            "Header"
            , "SourceID"
            , "DestinationID"
            , "ProtocolID"
            , "MacAddr"
            , "MacAddr"
            , "MacAddr"
            , "MacAddr"
            , "MacAddr"
            , "MacAddr"
            , "MacAddr"
            , "MacAddr"
            , "Command"
            , "Size"
            , "Size"
    };

    /**
     * One name per information-response byte, read in this order. It must stay the same length and
     * order as didNotice, since labels are matched by position.
     */
    private static String[] didKeys = {
            "ModelCdoe" //모델코드
            , "TypeCode"    //종류코드
            , "MemoryCode"  //메모리코드
            , "CountyCode"  //국가코드
            , "Reserve" //예약(0x00)
            , "RCVersion"   //RC 버전
            , "MCVersion"   //MC 버전
            , "MCSubVersion"    //MC 서브버전
            , "PowerCode"   //전원코드
            , "OutingCode"  //외출사용코드
            , "IndoorCode"  //실내코드
            , "InTempMin"   //실내 최소온도(* 2)
            , "InTempMax"   //실내 최대온도(* 2)
            , "OnDolCode"   //온돌 사용코드
            , "OnDolTempMin"    //온돌 최소온도(*2)
            , "OnDolTempMax"    //온돌 최대온도(*2)
            , "RepeatReservCode"    //반복예약 사용코드
            , "DayReservCode"   //24시간예약 사용코드
            , "HotWaterOnlyCode"    //온수전용 사용코드
            , "FastHotWaterCode"    //빠른온수 사용코드
            , "HotWaterTempCode"    //온수온도 사용코드
            , "HotWaterTempMin" //온수 최소 온도(* 2)
            , "HotWaterTempMax" //온수 최대 온도(* 2)
            , "HeatingCenturyCode"  //난방세기설정 사용코드
            , "HeatingCenturyTempMax"   //난방세기 최대값 (3단)
            , "ScheduleCode"    //스케줄 기능 사용코드
            , "OutTempDisplayCode"  //외부온도 표시기능 사용코드
            , "OutTempControlCode"  //외부온도 제어기능 사용코드
            , "OutTempHeatingCode"  //외부온도 난방정지 기능 사용코드
            , "HyoPushCode" //효알림 사용코드
            , "SafePushCode"    //안전푸시 사용코드
            , "UsageCode"   //가스사용량 사용코드
    };

    /**
     * Labels parallel to didKeys, 32 entries, picked by the decoded map's size during the case 5
     * loop. An entry missing here would throw ArrayIndexOutOfBoundsException in that loop.
     */
    private static String[] didNotice = {
            ""  //모델코드
            , ""//종류코드
            , "" //메모리코드
            , ""    //국가코드
            , "0"    //예약
            , ""     //RC 버전
            , ""    //MC 버전
            , ""     //MC 서브버전
            , "1: 사용안함, 2:사용"   //전원코드
            , "1: 사용안함, 2:사용"   //외출사용코드
            , "1: 사용안함, 2:사용(0.5도), 3:사용(1도), 4:사용(3단)"   //실내코드
            , ""    //실내 최소온도(* 2)
            , ""//실내 최대온도(* 2)
            , "1: 사용안함, 2:사용(0.5도), 3:사용(1도), 4:사용(3단)"   //온돌 사용코드
            , ""
            , ""
            , "1: 사용안함, 2:사용"   //반복예약 사용코드
            , "1: 사용안함, 2:사용"   //24시간예약 사용코드
            , "1: 사용안함, 2:사용"//온수전용 사용코드
            , "1: 사용안함, 2:사용"//빠른온수 사용코드
            , "1: 사용안함, 2:사용(0.5도), 3:사용(1도), 4:사용(3단)"//온수온도 사용코드
            , ""//온수 최소 온도(* 2)
            , ""   //온수 최대 온도(* 2)
            , "1: 사용안함, 2:사용"//난방세기설정 사용코드
            , "3(단)"//난방세기 최대값 (3단)
            , "1: 사용안함, 2:사용"//스케줄 기능 사용코드
            , ""//외부온도 표시기능 사용코드
            , "1: 사용안함, 2:사용"//외부온도 제어기능 사용코드
            , "1: 사용안함, 2:사용"//외부온도 난방정지 기능 사용코드
            , "1: 사용안함, 2:사용"//효알림 사용코드
            , "1: 사용안함, 2:사용"//안전푸시 사용코드
            , "1: 사용안함, 2:사용"//가스사용량 사용코드
    };

    /**
     * Slot 0 holds the control code and slots 1–3 the setting bytes that case 206 reads for modes
     * needing them.
     */
    private static String[] cdKeys = {
            "ControlCode"
            , "SettingValue1"
            , "SettingValue2"
            , "SettingValue3"
    };

    /**
     * Position i names the i-th byte after the control code in a case 7 body. Repeated names merge
     * their bytes into one entry, so the map ends up with fewer entries than bytes read.
     */
    private static String[] cdResultKeys = {
            "ControlCode"
            , "ReserveCode"
            , "OuterTemp"
            , "OuterTemp"
            , "OuterTemp"
            , "OuterTemp"
            , "ErrCode"
            , "ErrCode"
            , "DeviceModeCode"
            , "DeviceStateCode"
            , "InnerTemp"
            , "InnerSetTemp"
            , "InnerSetTemp"
            , "OnDolSetTemp"
            , "HotWaterSetTemp"
            , "RepeatReservHour"
            , "RepeatReservMin"
            , "DayReservTime1"
            , "DayReservTime2"
            , "DayReservTime3"
            , "HeatingSetValue"
            , "SchedulState"
            , "OutTempDisplay"
            , "OutTempSetState"
            , "OutTempHeatingState"
            , "HyoPushState"
            , "SafePushState"
            , "UsageState"
            , "OutHeatingState"
            , "FastHotWaterState"
    };

    /**
     * Labels parallel to cdResultKeys, indexed by the same loop counter, 30 entries. When a key
     * repeats, the label from its last byte is the one stored.
     */
    private static String[] cdResultNotice = {
            "해당코드"
            , "ReserveCode(0xFF)"
            , "현재외부온도"
            , "현재외부온도"
            , "현재외부온도"
            , "현재외부온도"
            , "에러코드"
            , "에러코드"
            , "디바이스 현재 모드"
            , "디바이스 정지(1), 가동(2)"
            , "실내 현재 온도 * 2"
            , "실내 현재 온도 * 2"
            , "실내 설정 온도 * 2"
            , "온돌 설정 온도 * 2"
            , "온수 설정 온도 * 2"
            , "반복 예약 설정 시간"
            , "반복 예약 설정 분"
            , "24시간 예약 ( 0 ~ 7 )"
            , "24시간 예약 ( 8 ~ 15 )"
            , "24시간 예약 ( 16 ~ 23 )"
            , "난방세기 설정"
            , "스케줄 기능 상태(2:사용중)"
            , "외부온도 표시기능 상태(2:사용중)"
            , "외부온도 제어기능 상태(2:사용중)"
            , "외부온도 난방정지기능 상태(2:사용중)"
            , "효알림 기능 상태(2:사용중)"
            , "안전알림 기능 상태(2:사용중)"
            , "가스사용량 기능상태(2:사용중)"
            , "외부온도 난방정지 ON/OFF상태(2:사용중)"
            , "빠른온수 ON/OFF 상태 0:Don't, 1:OFF, 2:ON"
    };


    /**
     * All diagnostic output from receivedHexLog goes through this method, so nothing is printed
     * unless a body is added here.
     */
    public static void e(String message) {
        // packet logging output is disabled
    }
}
