package com.kd.SmartTokRus.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.kd.SmartTokRus.activity.common.DialogActivity;

/**
 * The app's push receiver (the manifest's messaging service). It keeps this phone's push token
 * under GCM_TOKEN, which DeviceState registers with the push server, sets change_reg_id when the
 * token changed, which RemoteMains announces, and shows a server's message in DialogActivity.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String oldToken = prefs.getString("GCM_TOKEN", null);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("GCM_TOKEN", token);
        if (oldToken != null && !oldToken.equals(token)) {
            editor.putBoolean("change_reg_id", true);
        }
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", message.getData().get("msg"));
        startActivity(intent);
    }
}
