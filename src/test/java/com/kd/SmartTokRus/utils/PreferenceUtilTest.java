/*
 * Writes one string through the SafePreferences returned for the name "safe" and reads it back. It
 * then checks where the value lands on disk: a per-key file under the app's files directory, with
 * nothing created under Android/data on external storage.
 */
package com.kd.SmartTokRus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {
    /** The per-key copy stays in the app's own files, not on shared storage that other apps reach. */
    @Test
    public void valuesStayInTheAppsOwnFiles() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtil.SafePreferences prefs = PreferenceUtil.getSafePreferences(context, "safe");
        prefs.edit().putString("ID", "tester").commit();
        assertEquals("tester", prefs.getString("ID", null));
        // The store name becomes a directory and each key its own file, so key "ID" of store
        // "safe" maps to shared_prefs/safe/ID.
        assertTrue(new File(context.getFilesDir(), "shared_prefs/safe/ID").exists());
        // Android/data on external storage must not exist at all, so a copy of the value written
        // there would fail this check.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data").exists());
    }
}
