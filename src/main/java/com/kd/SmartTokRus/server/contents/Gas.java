/*
 * Decodes a 693-byte record of cumulative readings into daily usage for the current and previous
 * month and monthly usage for the current and previous year. initState pads the input and reads
 * the current cumulative total. It picks which stored block holds which period from the parity of
 * the current month and year, and zeroes any 8-byte slot whose date stamp does not fit.
 * calculateDatesGas and calculateMonthGas then replace those readings in place with differences
 * between neighbouring readings. Every date comes from getDate, which reads the device clock on
 * each call.
 */
package com.kd.SmartTokRus.server.contents;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class Gas {
    /**
     * Period selectors for getDate; each is resolved against the device clock at the moment of the
     * call, with months numbered 1 to 12.
     */
    public enum DateType {
        ThisYear,
        ThisMonth,
        Today,
        ThisMonthLastDate,

        LastYear,
        LastMonthYear,
        LastMonth,
        Yesterday,
        LastMonthLastDate
    }

    /**
     * Filled by initState as this year, last month's year, this year, last year, which pairs with
     * datesGas and monthGas once both are reversed.
     */
    public int[] years = new int[4];
    public byte[] month = new byte[2];
    /**
     * After initState, index 0 holds this year's 12 monthly usages and index 1 holds last year's,
     * January first.
     */
    public ArrayList<Long[]> monthGas = new ArrayList<>();

    /**
     * After initState, index 0 holds this month's daily usages and index 1 holds last month's, day
     * 1 first.
     */
    public ArrayList<Long[]> datesGas = new ArrayList<>();

    /**
     * Cumulative total from bytes 1 to 4; the calculate methods use it as the closing reading for
     * today and for the current month.
     */
    public Long nowAccumulateGasUsedAmount = 0L;

    public void initState(byte[] bytes) {
        // Shorter input is padded with zeros and longer input is cut, so every fixed offset below,
        // up to 692, is in range.
        byte[] cont = new byte[693];
        for (int i = 0; i < cont.length; i++) {
            if (i <= bytes.length - 1) {
                cont[i] = bytes[i];
            } else {
                cont[i] = 0;
            }
        }

        byte[] nowAccumulateBytes = {cont[1], cont[2], cont[3], cont[4]};
        // The four bytes fill the low half of an 8-byte little-endian buffer, so the value reads
        // as unsigned, from 0 to 4294967295, and never goes negative.
        byte[] temp = new byte[8];
        for (int i = 0; i < 4; i++) {
            temp[i] = nowAccumulateBytes[i];
        }
        this.nowAccumulateGasUsedAmount = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getLong();
        Log.e("TAG", "Gas Currnet Use " + this.nowAccumulateGasUsedAmount);

        int thisYear = Gas.getDate(Gas.DateType.ThisYear);

        int lastMonthYear = Gas.getDate(Gas.DateType.LastMonthYear);
        int lastYear = Gas.getDate(Gas.DateType.LastYear);

        for (int i = 0; i < years.length; i++) {
            if (i == 0) {
                this.years[i] = thisYear;
            } else if (i == 1) {
                this.years[i] = lastMonthYear;
            } else if (i == 2) {
                this.years[i] = thisYear;
            } else if (i == 3) {
                this.years[i] = lastYear;
            }
        }

        int thisMonth = Gas.getDate(Gas.DateType.ThisMonth);
        int lastMonth = Gas.getDate(Gas.DateType.LastMonth);

        for (int i = 0; i < month.length; i++) {
            if (i == 0) {
                month[i] = (byte) thisMonth;
            } else if (i == 1) {
                month[i] = (byte) lastMonth;
            }
        }

        int today = Gas.getDate(Gas.DateType.Today);

        datesGas.clear();

        // Two 248-byte blocks of 31 daily slots sit at offsets 5 and 253, and in odd months the
        // block at 253 is read first. Index 0 is treated as last month and index 1 as this month,
        // so the two blocks swap roles from month to month.
        int[] datesGasIndex = {5, 253};
        if (thisMonth % 2 == 1)
            datesGasIndex = new int[]{253, 5};
        for (int i = 0; i < datesGasIndex.length; i++) {
            Long[] valueArray = new Long[31];
            for (int k = 0; k < valueArray.length; k++) {
                byte[] thisValueByte = new byte[4];
                // Each slot is 8 bytes, a 4-byte stamp then a 4-byte reading, so cov = base + 4 +
                // 8k points at the reading. For base 5, k = 0 gives cov 9, with the stamp in bytes
                // 5 to 8 and the reading in bytes 9 to 12; k = 30 gives cov 249, ending at byte
                // 252.
                int cov = datesGasIndex[i] + ((k + 1) * 4) + (thisValueByte.length * k);
                for (int j = 0; j < thisValueByte.length; j++) {
                    thisValueByte[j] = cont[cov + j];
                }
                byte[] temp2 = new byte[8];
                for (int j = 0; j < thisValueByte.length; j++) {
                    temp2[j] = thisValueByte[j];
                }
                long value = ByteBuffer.wrap(temp2).order(ByteOrder.LITTLE_ENDIAN).getLong();
                valueArray[k] = value;
                Log.e("TAG", i + " Gas Date" + k + " : " + valueArray[k]);

                // An all-ones 32-bit slot counts as no reading.
                if (valueArray[k] == 4294967295L) valueArray[k] = 0L;

                // The stamp bytes hold the day at cov-3, the month at cov-2 and the year minus
                // 2000 at cov-1; the byte at cov-4 is not read. Bytes are signed, so a year byte
                // above 127 yields a year below 2000.
                int tYear = cont[cov - 1] + 2000;
                byte tMonth = cont[cov - 2];
                byte tDate = cont[cov - 3];

                if (i == 0) { // 지난달
                    if (tYear != lastMonthYear || tMonth != lastMonth)
                        valueArray[k] = 0L;
                } else if (i == 1) { // 이번달
                    // Slots of this month dated after today are dropped, which leaves every
                    // position past today at 0 for calculateDatesGas.
                    if (tYear != thisYear || tMonth != thisMonth || tDate > today)
                        valueArray[k] = 0L;
                }

                // A slot must also sit at the position of its own day, so day 5 is accepted only
                // at k = 4.
                if (tDate != k + 1)
                    valueArray[k] = 0L;
            }
            datesGas.add(valueArray);
        }

        // Runs while index 0 is still last month and index 1 is this month; calculateDatesGas
        // relies on that order and reverses the list at its end.
        calculateDatesGas();

        monthGas.clear();

        // Two 96-byte blocks of 12 monthly slots at 501 and 597 use the same 8-byte slot layout,
        // and the second block ends at byte 692. In odd years the block at 597 is read first;
        // index 0 is last year and index 1 is this year.
        int[] monthIndex = {501, 597};
        if (thisYear % 2 == 1)
            monthIndex = new int[]{597, 501};
        for (int i = 0; i < monthIndex.length; i++) {
            Long[] valueArray = new Long[12];
            for (int k = 0; k < valueArray.length; k++) {
                byte[] thisValueByte = new byte[4];
                int cov = monthIndex[i] + ((k + 1) * 4) + (thisValueByte.length * k);
                for (int j = 0; j < thisValueByte.length; j++) {
                    thisValueByte[j] = cont[cov + j];
                }
                byte[] temp2 = new byte[8];
                for (int j = 0; j < thisValueByte.length; j++) {
                    temp2[j] = thisValueByte[j];
                }
                long value = ByteBuffer.wrap(temp2).order(ByteOrder.LITTLE_ENDIAN).getLong();
                valueArray[k] = value;
                Log.e("TAG", i + " Gas Month" + k + " : " + valueArray[k]);

                if (valueArray[k] == 4294967295L) valueArray[k] = 0L;

                int tYear = cont[cov - 1] + 2000;
                byte tMonth = cont[cov - 2];

                if (i == 0) { // 작년
                    if (tYear != lastYear)
                        valueArray[k] = 0L;
                } else if (i == 1) { // 올해
                    // Months of this year later than the current month are dropped, leaving them
                    // at 0.
                    if (tYear != thisYear || tMonth > thisMonth)
                        valueArray[k] = 0L;
                }

                // The same position check applies by month, so January must sit at k = 0.
                if (tMonth != k + 1)
                    valueArray[k] = 0L;
            }
            monthGas.add(valueArray);
        }

        // Needs index 0 to be last year and index 1 to be this year, and reverses the list at its
        // end.
        calculateMonthGas();
    }

    /**
     * Entry j of a month becomes the reading of day j+2 minus that of day j+1. The last day is
     * closed with the next reading: this month's first reading for last month, or the current
     * total for today. A difference is kept only when the earlier reading and the difference are
     * both positive; otherwise it is 0. With today = 3, readings 100, 110 and 125 and a total of
     * 130 give 10, 15, 5 and then zeros.
     */
    private void calculateDatesGas() {
        Long acc, prev = 0L;
        acc = 0L;
        ArrayList<Long> datesGas = new ArrayList<>();
        // Number of days in last month, taken from a fresh Calendar.
        int endDate = Gas.getDate(Gas.DateType.LastMonthLastDate);
        for (int i = 0; i < this.datesGas.get(0).length; i++) {
            Long element = this.datesGas.get(0)[i];
            if (i > 0) {
                acc = element - prev;

                if (prev > 0 && acc > 0) {
                    datesGas.add(acc);
                } else {
                    datesGas.add(0L);
                }

                // On last month's final day, its usage runs up to this month's first reading;
                // continue skips the prev update because prev already holds that reading.
                // Positions past the month's end add a zero here on top of the difference above.
                if (i + 1 >= endDate) {
                    if (i + 1 == endDate) {
                        prev = this.datesGas.get(1)[0];
                        acc = prev - element;

                        if (element > 0 && acc > 0) {
                            datesGas.add(acc);
                        } else {
                            datesGas.add(0L);
                        }
                        continue;
                    } else {
                        datesGas.add(0L);
                    }
                }
            }
            prev = element;
        }

        // Pads with zeros until the list has at least 31 entries; a longer list is not trimmed.
        for (int j = 0; j < 31; j++) {
            if (j > datesGas.size() - 1) {
                datesGas.add(0L);
            }
        }
        // Swaps the computed array in at index 0, leaving index 1 untouched for the second pass.
        this.datesGas.remove(0);
        this.datesGas.add(0, datesGas.toArray(new Long[datesGas.size()]));
        datesGas.clear();

        int nowDay = getDate(Gas.DateType.Today);
        for (int i = 0; i < this.datesGas.get(1).length; i++) {
            Long element = this.datesGas.get(1)[i];
            // On day 1 there is no earlier day, so only entry 0 is filled, with the current total
            // minus today's reading, and the other 30 entries are 0.
            if (nowDay == 1) {
                if (i + 1 == nowDay) {
                    prev = nowAccumulateGasUsedAmount;
                    acc = prev - element;
                    if (element > 0L && acc > 0L) {
                        datesGas.add(acc);
                    } else {
                        datesGas.add(0L);
                    }
                } else {
                    datesGas.add(0L);
                }
            } else if (i > 0) {
                acc = element - prev;

                if (prev > 0 && acc > 0) {
                    datesGas.add(acc);
                } else {
                    datesGas.add(0L);
                }

                // At today's position, the usage so far is the current total minus today's
                // reading, and continue keeps prev at that total. Later days were zeroed in
                // initState, so their differences come out as 0.
                if (i + 1 >= nowDay) {
                    if (i + 1 == nowDay) {
                        prev = nowAccumulateGasUsedAmount;
                        acc = prev - element;
                        if (element > 0L && acc > 0L) {
                            datesGas.add(acc);
                        } else {
                            datesGas.add(0L);
                        }
                        continue;
                    }
                }
            }
            prev = element;
        }
        for (int j = 0; j < 31; j++) {
            if (j > datesGas.size() - 1) {
                datesGas.add(0L);
            }
        }
        this.datesGas.remove(1);
        this.datesGas.add(1, datesGas.toArray(new Long[datesGas.size()]));
        // Puts this month at index 0 and last month at index 1.
        Collections.reverse(this.datesGas);
    }

    /**
     * Applies the daily scheme to 12 months. Last year's December is closed with this year's
     * January reading, and this year's current month is closed with the current total. With the
     * current month 2, readings 500 and 540 and a total of 560 give 40, 20 and ten zeros.
     */
    private void calculateMonthGas() {
        Long acc, prev;
        acc = 0L;
        prev = 0L;

        ArrayList<Long> monthGas = new ArrayList<>();
        for (int i = 0; i < this.monthGas.get(0).length; i++) {
            Long element = this.monthGas.get(0)[i];
            if (i > 0) {
                acc = element - prev;

                if (prev > 0 && acc > 0) {
                    monthGas.add(acc);
                } else {
                    monthGas.add(0L);
                }

                // Reached only at i = 11, since the array has 12 slots; the December-to-January
                // value becomes the 12th entry.
                if (i + 1 >= 12) {
                    if (i + 1 == 12) {
                        prev = this.monthGas.get(1)[0];
                        acc = prev - element;

                        if (element > 0 && acc > 0) {
                            monthGas.add(acc);
                        } else {
                            monthGas.add(0L);
                        }
                    } else {
                        monthGas.add(0L);
                    }

                    continue;
                }
            }
            prev = element;
        }
        for (int j = 0; j < 12; j++) {
            if (j > monthGas.size() - 1) {
                monthGas.add(0L);
            }
        }
        this.monthGas.remove(0);
        this.monthGas.add(0, monthGas.toArray(new Long[monthGas.size()]));
        monthGas.clear();

        // Current month, 1 to 12, read again from the clock.
        int nowMonth = getDate(Gas.DateType.ThisMonth);
        for (int i = 0; i < this.monthGas.get(1).length; i++) {
            Long element = this.monthGas.get(1)[i];

            if (nowMonth == 1) {
                if (i + 1 == nowMonth) {
                    prev = nowAccumulateGasUsedAmount;
                    acc = prev - element;
                    if (element > 0L && acc > 0L) {
                        monthGas.add(acc);
                    } else {
                        monthGas.add(0L);
                    }
                } else {
                    monthGas.add(0L);
                }
            } else if (i > 0) {
                acc = element - prev;

                if (prev > 0 && acc > 0) {
                    monthGas.add(acc);
                } else {
                    monthGas.add(0L);
                }

                if (i + 1 >= nowMonth) {
                    if (i + 1 == nowMonth) {
                        prev = nowAccumulateGasUsedAmount;
                        acc = prev - element;
                        if (element > 0L && acc > 0L) {
                            monthGas.add(acc);
                        } else {
                            monthGas.add(0L);
                        }
                        continue;
                    }
                }
            }
            prev = element;
        }
        for (int j = 0; j < 12; j++) {
            if (j > monthGas.size() - 1) {
                monthGas.add(0L);
            }
        }
        this.monthGas.remove(1);
        this.monthGas.add(1, monthGas.toArray(new Long[monthGas.size()]));
        // Puts this year at index 0 and last year at index 1.
        Collections.reverse(this.monthGas);
    }


    /**
     * Reads a fresh Calendar in the default zone and returns the field chosen by type; month
     * results run from 1 to 12 because Calendar months start at 0. In March, LastMonth gives 2 and
     * LastMonthLastDate gives 28 or 29.
     */
    public static int getDate(Gas.DateType type) {
        // Returned only when type matches no branch, such as null; the == comparisons do not throw
        // on null.
        int r = -1;

        Calendar calendar = Calendar.getInstance();
        if (type == Gas.DateType.ThisYear) {
            r = calendar.get(Calendar.YEAR);
        } else if (type == Gas.DateType.ThisMonth) {
            r = calendar.get(Calendar.MONTH) + 1;
        } else if (type == Gas.DateType.Today) {
            r = calendar.get(Calendar.DAY_OF_MONTH);
        } else if (type == Gas.DateType.ThisMonthLastDate) {
            r = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else if (type == Gas.DateType.LastYear) {
            calendar.add(Calendar.YEAR, -1);
            r = calendar.get(Calendar.YEAR);
        } else if (type == Gas.DateType.LastMonthYear) {
            // Calendar.add rolls larger fields, so one month back from January gives December and
            // the previous year.
            calendar.add(Calendar.MONTH, -1);
            r = calendar.get(Calendar.YEAR);
        } else if (type == Gas.DateType.LastMonth) {
            calendar.add(Calendar.MONTH, -1);
            r = calendar.get(Calendar.MONTH) + 1;
        } else if (type == Gas.DateType.Yesterday) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            r = calendar.get(Calendar.DAY_OF_MONTH);
        } else if (type == Gas.DateType.LastMonthLastDate) {
            calendar.add(Calendar.MONTH, -1);
            r = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        return r;
    }

}
