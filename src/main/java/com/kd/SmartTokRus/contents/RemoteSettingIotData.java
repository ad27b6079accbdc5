package com.kd.SmartTokRus.contents;

/**
 * Holds two int values, imgTitle and imgCheck, with no range or validity check on either.
 */
public class RemoteSettingIotData {

    int imgTitle;
    int imgCheck;

    public RemoteSettingIotData(int imgTitle, int imgCheck) {
        this.imgTitle = imgTitle;
        this.imgCheck = imgCheck;
    }

    public int getImgTitle() {
        return imgTitle;
    }

    public void setImgTitle(int imgTitle) {
        this.imgTitle = imgTitle;
    }

    public int getImgCheck() {
        return imgCheck;
    }

    public void setImgCheck(int imgCheck) {
        this.imgCheck = imgCheck;
    }
}
