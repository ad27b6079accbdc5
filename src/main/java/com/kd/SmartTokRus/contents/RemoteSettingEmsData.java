package com.kd.SmartTokRus.contents;

import com.kd.SmartTokRus.activity.tabs.setting.RemoteSettings;

/**
 * An EMS settings row; the same row as the settings tab's.
 */
public class RemoteSettingEmsData extends RemoteSettings.RemoteSettingsData {

    public RemoteSettingEmsData(String title, String title2, int menuIdx) {
        super(title, title2, menuIdx);
    }
}
