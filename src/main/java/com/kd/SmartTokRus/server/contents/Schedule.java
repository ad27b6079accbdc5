/*
 * Parcelable holder for one schedule entry: index, enable flag, number, week, hour, minute, mode
 * and temperature. A Parcel is read back by position, so writeToParcel and readFromParcel must
 * keep the same field order: an int, six bytes, then an int. CREATOR rebuilds entries through the
 * Parcel constructor.
 */
package com.kd.SmartTokRus.server.contents;

import android.os.Parcel;
import android.os.Parcelable;

public class Schedule implements Parcelable {

    public Schedule() {
    }

    /**
     * Used by CREATOR; reads fields in the order writeToParcel wrote them.
     */
    public Schedule(Parcel in) {
        readFromParcel(in);
    }

    public int idx = 0;
    public byte enable = 0x00;
    public byte num = 0x00;
    public byte week = 0x00;
    public byte hour = 0x00;
    public byte minu = 0x00;
    public byte mode = 0x00;
    public int temp = 0;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public byte getEnable() {
        return enable;
    }

    public void setEnable(byte enable) {
        this.enable = enable;
    }

    public byte getNum() {
        return num;
    }

    public void setNum(byte num) {
        this.num = num;
    }

    public byte getWeek() {
        return week;
    }

    public void setWeek(byte week) {
        this.week = week;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMinu() {
        return minu;
    }

    public void setMinu(byte minu) {
        this.minu = minu;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.idx);
        dest.writeByte(this.enable);
        dest.writeByte(this.num);
        dest.writeByte(this.week);
        dest.writeByte(this.hour);
        dest.writeByte(this.minu);
        dest.writeByte(this.mode);
        dest.writeInt(this.temp);
    }

    /**
     * Any change to this order or to a field type must also be made in writeToParcel, or every
     * later field reads shifted data.
     */
    private void readFromParcel(Parcel in) {
        this.idx = in.readInt();
        this.enable = in.readByte();
        this.num = in.readByte();
        this.week = in.readByte();
        this.hour = in.readByte();
        this.minu = in.readByte();
        this.mode = in.readByte();
        this.temp = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Declared with the raw Creator type, so calls made through CREATOR see Object results unless
     * the caller casts them.
     */
    public static final Creator CREATOR = new Creator() {

        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
