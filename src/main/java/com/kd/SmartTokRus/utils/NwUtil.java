package com.kd.SmartTokRus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.kd.SmartTokRus.common.Constants;
import com.kd.SmartTokRus.common.MyGlobals;

import java.util.Map;

/**
 * Login cache: the values of the last login, kept in the MyGlobals.PREFS_FILE preferences under
 * Constants' keys. Before the first setLoginState every key reads as null.
 */
public class NwUtil {
    private final SharedPreferences prefs;

    public NwUtil(Context context) {
        prefs = context.getSharedPreferences(MyGlobals.PREFS_FILE, Context.MODE_PRIVATE);
    }

    public Map<String, ?> LoginCacheRead() {
        return prefs.getAll();
    }

    public void setLoginState(String autoLogin, String loginState, String id, String pw, String encodingUserid) {
        prefs.edit()
                .putString(Constants.AUTO_LOGIN, autoLogin)
                .putString(Constants.LOGIN_STATE, loginState)
                .putString(Constants.ID, id)
                .putString(Constants.PW, pw)
                .putString(Constants.EncodingUserID, encodingUserid)
                .commit();
    }
}
