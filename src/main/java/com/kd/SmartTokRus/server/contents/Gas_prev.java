/*
 * Decodes a 361-byte record into two arrays of 31 daily values and two arrays of 12 monthly
 * values, plus raw year and month bytes. Values are signed little-endian 32-bit integers, read
 * back to back with no date checks. Input shorter than 361 bytes is padded with zeros.
 */
package com.kd.SmartTokRus.server.contents;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class Gas_prev {

    public int[] years = new int[4];
    public byte[] month = new byte[2];
    public ArrayList<Integer[]> monthGas = new ArrayList<Integer[]>();
    public ArrayList<Integer[]> datesGas = new ArrayList<Integer[]>();

    public void initState(byte[] bytes) {
        byte[] cont = new byte[361];
        for (int i = 0; i < cont.length; i++) {
            if (i <= bytes.length - 1) cont[i] = bytes[i];
            else cont[i] = 0;
        }

        // Years are the signed bytes at 1, 129, 257 and 309, with no offset added; the two months
        // are the bytes right after the first two years, 2 and 130.
        int[] yearsIndex = {1, 129, 257, 309};
        for (int i = 0; i < yearsIndex.length; i++) {
            this.years[i] = (int) cont[yearsIndex[i]];
            if (i < 2) {
                this.month[i] = cont[yearsIndex[i] + 1];
            }
        }

        this.datesGas.clear();

        // Daily blocks of 124 bytes run from 5 to 128 and from 133 to 256.
        int[] datesGasIndex = {5, 133};
        for (int i = 0; i < datesGasIndex.length; i++) {
            Integer[] valueArray = new Integer[31];
            for (int k = 0; k < valueArray.length; k++) {
                byte[] thisValueByte = new byte[4];
                int cov = datesGasIndex[i] + (thisValueByte.length * k);
                for (int j = 0; j < thisValueByte.length; j++) {
                    thisValueByte[j] = cont[cov + j];
                }
                int value = ByteBuffer.wrap(thisValueByte).order(ByteOrder.LITTLE_ENDIAN).getInt();
                valueArray[k] = value;
            }
            this.datesGas.add(valueArray);
        }

        this.monthGas.clear();

        // Monthly blocks of 48 bytes run from 261 to 308 and from 313 to 360, the last byte of
        // cont.
        int[] monthIndex = {261, 313};
        for (int i = 0; i < monthIndex.length; i++) {
            Integer[] valueArray = new Integer[12];
            for (int k = 0; k < valueArray.length; k++) {
                byte[] thisValueByte = new byte[4];
                int cov = monthIndex[i] + (thisValueByte.length * k);
                for (int j = 0; j < thisValueByte.length; j++) {
                    thisValueByte[j] = cont[cov + j];
                }
                int value = ByteBuffer.wrap(thisValueByte).order(ByteOrder.LITTLE_ENDIAN).getInt();
                valueArray[k] = value;
            }
            this.monthGas.add(valueArray);
        }
    }
}
