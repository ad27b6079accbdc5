/*
 * Pins down Utils behaviour: hex conversion both ways, ATOF and ATOL reading digitless text as
 * zero, and the static waitDialog across start and end calls. It also covers getPathFromUri
 * closing its cursor and phone-number dashing. Robolectric supplies the activity, the main looper
 * and a content provider registered under the authority "media.test".
 */
package com.kd.SmartTokRus.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void hexTextKeepsEveryByte() {
        // 0x80 is negative as a Java byte, so the conversion must mask it to give "80". 0x00 must
        // still give two digits, which keeps the output at two characters per byte.
        assertEquals("8001", Utils.byteArrayToHexString(new byte[]{(byte) 0x80, 0x01}));
        assertEquals("000A", Utils.byteArrayToHexString(new byte[]{0x00, 0x0A}));
    }

    @Test
    public void hexStringGivesOneByteForEachTwoDigits() {
        assertArrayEquals(new byte[]{(byte) 0x80, 0x01}, Utils.hexStringToByteArray("8001"));
        assertArrayEquals(new byte[]{0x00, 0x0A}, Utils.hexStringToByteArray("000A"));
    }

    @Test
    public void floatsWithoutDigitsReadAsZero() {
        assertEquals(0f, Utils.ATOF("abc"), 0f);
        // A lone sign has no digits, so it reads as 0 just like plain letters.
        assertEquals(0f, Utils.ATOF("-"), 0f);
        assertEquals(-1.5f, Utils.ATOF("-1.5"), 0f);
    }

    @Test
    public void longsWithoutDigitsReadAsZero() {
        assertEquals(0L, Utils.ATOL("-"));
        assertEquals(0L, Utils.ATOL("-x"));
        assertEquals(-12L, Utils.ATOL("-12"));
    }

    @Test
    public void endingTheWaitDialogDismissesThatDialogOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.StartProgressDialog(activity, "", "first");
        // StartProgressDialog replaces the static Utils.waitDialog, so the first dialog is held
        // here to be checked later.
        Dialog first = Utils.waitDialog;
        Utils.EndProgressDialog();
        Utils.StartProgressDialog(activity, "", "second");
        // Idling two seconds runs any delayed work queued on the main looper. After it, only the
        // first dialog may be closed, and the dialog started after EndProgressDialog must still
        // show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(first.isShowing());
        assertTrue(Utils.waitDialog.isShowing());
    }

    /**
     * Returns whatever cursor the test puts in the static field, so getPathFromUri can be fed an
     * empty cursor or null. Insert, update and delete do nothing.
     */
    public static class MediaProvider extends ContentProvider {
        static Cursor cursor;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return cursor; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pathFromUriClosesItsCursorAndTakesNoCursor() {
        Robolectric.setupContentProvider(MediaProvider.class, "media.test");
        Uri uri = Uri.parse("content://media.test/1");
        MatrixCursor empty = new MatrixCursor(new String[]{"_data"});
        MediaProvider.cursor = empty;
        try {
            // The cursor has the _data column but no row, so getPathFromUri must throw. The check
            // below then requires that it closed the cursor anyway.
            Utils.getPathFromUri(RuntimeEnvironment.getApplication(), uri);
            fail("no row");
        } catch (RuntimeException expected) {
        }
        assertTrue(empty.isClosed());
        MediaProvider.cursor = null;
        // A null cursor from the provider must give a null path instead of an exception.
        assertNull(Utils.getPathFromUri(RuntimeEnvironment.getApplication(), uri));
    }

    @Test
    public void phoneNumberDashesCountDigitsOnly() {
        // An 11-digit number starting with 010 splits 3-4-4; a 10-digit one starting with 02
        // splits 2-4-4.
        assertEquals("010-1234-5678", Utils.reSetPhoneNm("01012345678"));
        assertEquals("02-1234-5678", Utils.reSetPhoneNm("0212345678"));
        // Spaces and dashes are not digits, and the 5 digits here fit no pattern, so the text
        // comes back unchanged.
        assertEquals("12 - 34 - 5", Utils.reSetPhoneNm("12 - 34 - 5"));
    }
}
