/*
 * Pairs a display name with a menu index, and both can be changed later; the constructor's title
 * argument becomes the value getName returns.
 */
package com.kd.SmartTokRus.contents;

public class RemoteSettingSetupData {

    String name;
    int menuIdx;
    public RemoteSettingSetupData(String title, int menuIdx) {
        this.name = title;
        this.menuIdx = menuIdx;
    }

    public int getMenuIdx() {
        return menuIdx;
    }

    public void setMenuIdx(int menuIdx) {
        this.menuIdx = menuIdx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
