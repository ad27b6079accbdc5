package standin;

import android.content.Intent;

import com.kd.SmartTokRus.service.PushMessagingService;

import org.robolectric.Robolectric;

/**
 * Stand-in for the push host (Firebase Cloud Messaging on the phone), which can't be had here: it
 * starts the app's messaging service and hands it the intents the push host sends, a new token or
 * a data message whose "msg" is the text given.
 */
public final class PushHost {

    private PushHost() {
    }

    public static void newToken(String token) {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    public static void message(String text) {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", text));
    }

    private static void deliver(Intent intent) {
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class, intent).create().get();
        service.handleIntent(intent);
        service.onDestroy();
    }
}
