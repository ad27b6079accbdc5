/*
 * Decodes a 25-byte record. Byte 0 is a code, bytes 1 to 20 hold one temperature, a 4-byte local
 * code and three more temperatures, and bytes 21 to 24 are flags. initState keeps each raw byte in
 * its own field and also fills the decoded fields; input shorter than 25 bytes is padded with
 * zeros.
 */
package com.kd.SmartTokRus.server.contents;

import android.annotation.SuppressLint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class Outer {
    public byte contentsCode = 0x00;
    public byte localOuterTemp0 = 0x00;
    public byte localOuterTemp1 = 0x00;
    public byte localOuterTemp2 = 0x00;
    public byte localOuterTemp3 = 0x00;
    public byte localCode0 = 0x00;
    public byte localCode1 = 0x00;
    public byte localCode2 = 0x00;
    public byte localCode3 = 0x00;
    public byte outerTempMin0 = 0x00;
    public byte outerTempMin1 = 0x00;
    public byte outerTempMin2 = 0x00;
    public byte outerTempMin3 = 0x00;
    public byte outerTempMax0 = 0x00;
    public byte outerTempMax1 = 0x00;
    public byte outerTempMax2 = 0x00;
    public byte outerTempMax3 = 0x00;
    public byte heatStopTemp0 = 0x00;
    public byte heatStopTemp1 = 0x00;
    public byte heatStopTemp2 = 0x00;
    public byte heatStopTemp3 = 0x00;

    public byte usableDisplay = 0x00;
    public byte usableControl = 0x00;
    public byte usableHeatStop = 0x00;
    public byte stepVar = 0x00;

    /**
     * Defaults that hold until initState runs.
     */
    public String localCode = "10000";
    public float localOuterTemp = 0.0f;
    public float outerTempMin = 0.0f;
    public float outerTempMax = 0.0f;
    public float heatStopTemp = 0.0f;

    @SuppressLint("DefaultLocale")
    public void initState(byte[] byteData) {
        byte[] cont = new byte[25];
        for (int i = 0; i < cont.length; i++) {
            if (i <= byteData.length - 1) cont[i] = byteData[i];
            else cont[i] = 0;
        }

        this.contentsCode = cont[0];
        this.localOuterTemp0 = cont[1];
        this.localOuterTemp1 = cont[2];
        this.localOuterTemp2 = cont[3];
        this.localOuterTemp3 = cont[4];

        this.localCode0 = cont[5];
        this.localCode1 = cont[6];
        this.localCode2 = cont[7];
        this.localCode3 = cont[8];

        this.outerTempMin0 = cont[9];
        this.outerTempMin1 = cont[10];
        this.outerTempMin2 = cont[11];
        this.outerTempMin3 = cont[12];

        this.outerTempMax0 = cont[13];
        this.outerTempMax1 = cont[14];
        this.outerTempMax2 = cont[15];
        this.outerTempMax3 = cont[16];

        this.heatStopTemp0 = cont[17];
        this.heatStopTemp1 = cont[18];
        this.heatStopTemp2 = cont[19];
        this.heatStopTemp3 = cont[20];

        this.usableDisplay = cont[21];
        this.usableControl = cont[22];
        this.usableHeatStop = cont[23];
        this.stepVar = cont[24];


        byte[] b = {cont[5], cont[6], cont[7], cont[8]};
        // Bytes 5 to 8 are read as a signed little-endian int and kept as decimal text, so bytes
        // 0x10, 0x27, 0, 0 give "10000".
        this.localCode = String.valueOf(ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt());

        // The base index works out to 0, 8, 12 and 16, so the loop reads bytes 1-4, 9-12, 13-16
        // and 17-20.
        for (int i = 0; i < 4; i++) {
            int index = i * 4;
            // temperatures after the first one sit behind the 4-byte local code
            if (i > 0) {
                index += 4;
            }
            String sign = "";
            // Only the top bit of each group's fourth byte is used, as the sign.
            int maskTemp = cont[index + 3 + 1];
            if ((maskTemp & 0x80) == 0x80)
                sign = "-";
            // The first three bytes are printed as decimal digits in the order tens, units,
            // tenths, so bytes 5, 3, 2, 0x80 give "-23.5". Locale.US keeps the point as the
            // separator for parseFloat. A byte above 9 adds extra digits, and a negative byte puts
            // a minus inside the text, which parseFloat rejects with NumberFormatException.
            float result = Float.parseFloat(String.format(Locale.US, "%s%d%d.%d", sign,
                    cont[index + 2 + 1],
                    cont[index + 1 + 1],
                    cont[index + 1]));
            if (i == 0)
                this.localOuterTemp = result;
            if (i == 1) {
                this.outerTempMin = result;

            }
            if (i == 2) {
                this.outerTempMax = result;

            }
            if (i == 3) {
                this.heatStopTemp = result;

            }

        }
    }
}
