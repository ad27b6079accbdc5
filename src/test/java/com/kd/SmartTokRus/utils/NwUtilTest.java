/*
 * Round-trips login state through NwUtil. On a fresh context the cache has no "id"; setLoginState
 * then writes five values, and a separate NwUtil instance reads them back under their keys. This
 * shows the values live in storage tied to the context rather than in one object.
 */
package com.kd.SmartTokRus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NwUtilTest {
    @Test
    public void loginCacheReadsNullUntilWrittenThenKeepsTheValues() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(new NwUtil(context).LoginCacheRead().get("id"));
        // Argument order maps to the keys autoLogin, loginState, id, pw and encodingUserid, as the
        // reads below check.
        new NwUtil(context).setLoginState("1", "T", "user", "secret", "enc");
        Map<String, ?> cache = new NwUtil(context).LoginCacheRead();
        assertEquals("1", cache.get("autoLogin"));
        assertEquals("T", cache.get("loginState"));
        assertEquals("user", cache.get("id"));
        assertEquals("secret", cache.get("pw"));
        assertEquals("enc", cache.get("encodingUserid"));
    }
}
