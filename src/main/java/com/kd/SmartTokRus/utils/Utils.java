/*
 * Static helpers shared across screens: one wait dialog kept in a static field, lenient conversion
 * between strings, numbers and hex, ASCII-only case and padding helpers, recursive walks over a
 * view tree to restyle, find or strip views, conversion between an ordered key/value map and a
 * joined key=value string, app version comparison, and input filters. Most methods turn null or
 * blank input into "", zero or null instead of throwing, through isNull and the
 * exception-swallowing substr and loc. StartProgressDialog must run before EndProgressDialog,
 * because both go through waitDialog, and a new start replaces the reference without dismissing
 * the old dialog.
 */
package com.kd.SmartTokRus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class Utils {

    public static final int RESULT_GPS_OFF = 4704;
    public static final int RESULT_PERMISSION_CHECK = 4725;
    public static final int RESULT_PERMISSION_SYSTEM = 4726;

    /**
     * Holds the dialog from the latest StartProgressDialog call and is shared by all callers, so
     * only one wait dialog is tracked at a time.
     */
    public static Dialog waitDialog;

    /**
     * Builds a fresh cancelable spinner and shows it at once, so ac must be a context that can
     * host a window, such as an Activity.
     */
    public static void StartProgressDialog(Context ac, String title, String msg) {
        waitDialog = getDefaultWaitDialog(ac, title, msg);
        waitDialog.show();
    }

    /**
     * Does nothing when no dialog is stored or when it is no longer showing, for example after the
     * user cancelled it.
     */
    public static void EndProgressDialog() {

        if(waitDialog != null && waitDialog.isShowing()){
            // Dismissal is delayed by one second, of the dialog showing now, not of one started
            // since. The Handler binds to the calling thread's looper, so this must run on a
            // thread that has one.
            final Dialog dialog = waitDialog;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 1000);
        }
    }

    /**
     * The dialog comes back unshown, and because it is cancelable the back key can close it before
     * EndProgressDialog runs.
     */
    public static Dialog getDefaultWaitDialog(Context ac, String title, String msg){

        ProgressDialog pdialog  = new ProgressDialog(ac);
        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdialog.setTitle(title);
        pdialog.setMessage(msg);
        pdialog.setIndeterminate(true);
        pdialog.setCancelable(true);

        return pdialog;
    }

    /**
     * Digit lookup for byteArrayToHexString, indexed by a 4-bit value from 0 to 15, so the output
     * is upper case.
     */
    static protected final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Parses value as a single base-16 number, so a non-hex string, including an empty one, throws
     * NumberFormatException.
     */
    public static byte[] hexStringToByteArray(String value){

        BigInteger bi = new BigInteger(value,16);
        // toByteArray adds a sign byte or drops leading zero bytes, so the bytes are right-aligned
        // into one byte for each two digits.
        byte[] bytes = bi.toByteArray();
        // Two hex digits make one byte, with an odd length rounded up. "00FF" gives toByteArray
        // {0x00,0xFF}, copied as is into 2 bytes. "FF" also gives {0x00,0xFF}, but the sign byte
        // is skipped to leave {0xFF}. "0001" gives {0x01}, placed at the end of {0x00,0x01}.
        byte[] data = new byte[(value.length() + 1) / 2];
        System.arraycopy(bytes, Math.max(0, bytes.length - data.length), data, Math.max(0, data.length - bytes.length), Math.min(bytes.length, data.length));
        return data;
    }

    /**
     * Each byte always becomes exactly two upper-case digits, so {0x0A,(byte)0xFF} gives "0AFF".
     */
    public static String byteArrayToHexString(byte[] bytes){

        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask keeps a negative byte from shifting to a negative index: (byte)0xFF becomes
            // 255, which splits into 15 and 15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Only digits, a '-' in the first position and '.' anywhere, any number of times, are
     * accepted. So "1.2.3" and "-" also return true, while blank input returns false.
     */
    public static boolean checkNumber(String str){

        if(isNull(str))return false;

        boolean result=true;
        char c;

        for(int i = 0; i < str.length(); i++){
            c = str.charAt(i);
            if(!(c >= '0' && c <= '9')) {
                if(i == 0 && c == '-')continue;
                if(c == '.')continue;
                result=false;
                break;
            }
        }

        return result;
    }


    /**
     * Keeps digits and a leading '-' and skips every other character instead of stopping at it, so
     * "(010) 1234-5678" gives "01012345678". Blank input gives "".
     */
    public static String selectNumber(String str){

        if(isNull(str))return "";

        String result="" ;
        char c;

        for(int i = 0; i < str.length(); i++){

            c = str.charAt (i);
            if(c >= '0' && c <= '9') result+=str.substring(i, i + 1);
            else if(i == 0 && c == '-')result+=str.substring(i, i + 1);
        }

        return result;
    }

    public static int ATOI(String strData){ return ATOI(strData,false); }

    /**
     * Reads digits from the start. With flag false, the first other character ends the scan; with
     * flag true, it is skipped and reading goes on. For "12ab3", false gives 12 and true gives
     * 123. A lone "-" or a value outside int range fails parseInt and returns 0.
     */
    public static int ATOI(String strData, boolean flag){
        if (isNull(strData))return 0;

        String result="";
        char c;

        for (int j = 0; j < strData.length(); j++){

            c = strData.charAt(j);
            if (c >= '0' && c <= '9')	result+=substr(strData, j, j + 1);
            else if(j == 0 && c == '-')result+=substr(strData, j, j + 1);
            else if(!flag)break;
        }

        if(!isNull(result))
            try{ return Integer.parseInt(result); }catch(Exception e){}

        return 0;
    }

    /**
     * The narrowing cast keeps only the low 16 bits, so 70000 becomes 4464.
     */
    public static short ATOS(String strData){ return (short) ATOI(strData); }

    public static String ITOA(int intData){ return Integer.toString(intData); }

    public static String LTOA(long longData){ return Long.toString(longData); }

    public static long ATOL(String strData){ return ATOL(strData,false); }

    /**
     * The same scan as ATOI(String, boolean), parsed as a long.
     */
    public static long ATOL(String strData, boolean flag){

        String result="";
        char c;

        if (isNull(strData)) return 0;

        for ( int j = 0; j < strData.length(); j++ ) {

            c = strData.charAt(j);
            if (c >= '0' && c <= '9') result+=substr(strData, j, j + 1);
            else if(j == 0 && c == '-')result+=substr(strData, j, j + 1);
            else if (!flag) break;
        }

        // A lone "-" reads as 0, as in ATOI. A value outside long range throws NumberFormatException here.
        return Long.parseLong(isNull(result) || result.equals("-")?"0":result);
    }

    /**
     * Digits, a leading '-' and at most one '.' are kept. A second '.' or any other character ends
     * the scan, so "3.14.15" gives 3.14 and "12kg" gives 12. There is no flag to skip characters.
     */
    public static float ATOF(String strData){

        String result="";
        char c;
        int pointCount = 0;

        if (isNull(strData))return 0;

        for(int j = 0; j < strData.length(); j++){

            c = strData.charAt(j);

            if (c >= '0' && c <= '9')result+=substr(strData, j, j + 1);
            else if(j == 0 && c == '-')result+=substr(strData, j, j + 1);
            else if (c == '.') {
                // A leading point gets a zero in front, so ".5" reads as "0.5". After a '-' the
                // result is not blank, so "-.5" stays as is and still parses to -0.5.
                if(isNull(result)) result="0";
                pointCount++;

                if (pointCount != 1) break;
                result+=substr(strData, j, j + 1);
            }
            else break;
        }
        // A lone "-" fails to parse and falls through to 0.
        if(!isNull(result))
            try{ return Float.parseFloat(result); }catch(Exception e){}

        return 0;
    }

    public static String FTOA(float number){
        return Float.toString(number);
    }

    public static String DTOA(double number){ return Double.toString(number); }

    /**
     * Gives the 32-character lower-case hex MD5 of the string's bytes in the platform default
     * charset, or "" for blank input. Each byte is split into its high and low nibble, so 0x05
     * still yields the two digits "05".
     */
    public static String makeMD5(String str)	{

        if(isNull(str))		return "";

        StringBuffer sb = new StringBuffer();

        try	{
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] digest = md.digest ( str.getBytes() );

            for( int i=0; i<digest.length; i++ ) {
                sb.append( Integer.toString( ( digest[i] & 0xf0 ) >> 4, 16 ) );
                sb.append( Integer.toString( digest[i] & 0x0f, 16 ) );
            }
        }	catch( NoSuchAlgorithmException e ) {
        }

        return sb.toString();
    }

    /**
     * null, and any String that is empty after trim, count as null. Every other object returns
     * false, whatever it holds.
     */
    public static boolean isNull(Object value) {
        if(value==null) return true;
        if(value instanceof String)  return "".equals(((String)value).trim());
        return false;
    }

    /**
     * A value that is not blank comes back untrimmed, so " a " keeps its spaces.
     */
    public static String Null(String str) {
        if(isNull(str))  return "";
        return str ;
    }

    public static int dp2px(Context context, float dp){

        if(context == null)return (int)dp;

        // The result is about dp times density. For example, 1080 px at density 3.0 gives
        // 360 dp, so 16 dp becomes 48 px and -20 dp becomes 340 dp, or 1020 px. A null
        // context returns dp unscaled.
        float widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // widthDp is cut to a whole number, so dp/widthDp is only close to 1/density when the
        // width in dp is fractional. The final cast truncates toward zero.
        float widthDp = (int)(widthPixels / context.getResources().getDisplayMetrics().density);

        // 음수는 화면 너비 기준으로 계산
        if(dp < 0)dp += widthDp;

        return (int)(widthPixels*(dp/widthDp));
    }


    /**
     * getCurrentFocus is null when no view has focus, and the exception this causes ends up in the
     * catch below, as does any other failure.
     */
    public static void hideSoftKey(Activity ac){

        if(ac == null)return;
        try{
            InputMethodManager imm = (InputMethodManager)ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ac.getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){
            // 이미 사라진 경우 발생하는 에러 무시
        }
    }

    /**
     * The view found is passed to the EditText overload, so viewID must name an EditText. The
     * application context is used only to fetch the input method service.
     */
    public static void setSoftKeyControl(Activity ac, int viewID, final boolean show){

        if(ac == null || viewID == 0)return;

        setSoftKeyControl(ac.getApplicationContext(), ac.findViewById(viewID), show, true);
    }

    /**
     * With immediate true, focus and keyboard change on the spot. Otherwise the same steps are
     * posted 10 ms later through a Handler on the calling thread, which must have a looper. In
     * both paths focus is set before the input method call.
     */
    public static void setSoftKeyControl(final Context context, final EditText edit, final boolean isShow, boolean immediate){

        if( edit == null )return;
        if(immediate){
            if(isShow) edit.requestFocus();
            else edit.clearFocus();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(isShow)imm.showSoftInput(edit, 0);
            else imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(isShow) edit.requestFocus();
                else edit.clearFocus();

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(isShow)imm.showSoftInput(edit, 0);
                else imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        }, 10);
    }

    /**
     * ASCII only: just 'a' to 'z' move down 32 code points to 'A' to 'Z', and every other
     * character is copied unchanged. So unlike String.toUpperCase, the result does not depend on
     * the device locale.
     */
    public static String toUpperCase(String text){
        if(isNull(text))return "";

        String result = "";

        for(int i=0;i<text.length();i++){

            String c = Utils.substr(text, i,i+1);
            char c1 = c.charAt(0);
            if(c1 >= 'a' && c1 <= 'z')result+=(char)((c1&0xFF) - 32);
            else result+=c;
        }

        return result;
    }

    /**
     * Mirror of toUpperCase: just 'A' to 'Z' move up by 32.
     */
    public static String toLowerCase(String text){
        if(isNull(text))return "";

        String result = "";

        for(int i=0;i<text.length();i++){
            String c = Utils.substr(text, i,i+1);
            char c1 = c.charAt(0);
            if(c1 >= 'A' && c1 <= 'Z')result+=(char)((c1&0xFF) + 32);
            else result+=c;
        }

        return result;
    }

    public static String padding(String src, String ch, int len){
        return padding(src, ch, len, false);
    }

    /**
     * Repeats the one-character ch on the right, or on the left when bLeft is true, until src
     * reaches len, so padding("7", "0", 4, true) gives "0007". src comes back untouched if it is
     * already len or longer, if ch is longer than one character, or if len is zero or less. A
     * space as ch is blank to isNull, so it also leaves src untouched.
     */
    public static String padding(String src, String ch, int len, boolean bLeft){

        if(isNull(src))src ="";
        if(isNull(ch) || len <= 0)return src;

        if(src.length() >= len)return src;
        if(ch.length() != 1)return src;

        int lenFrom = len - src.length();

        for(int i = 0; i < lenFrom; i++)
            src = (( bLeft )?ch:"") + src + (( bLeft )?"":ch);

        return src;
    }

    /**
     * Returns "" instead of throwing for a null string or indices that are out of range or
     * reversed, so substr("abc", 2, 5) gives "" rather than "c".
     */
    public static String substr(String in, int a, int b){
        try{
            return in.substring(a,b);
        }catch(Exception e){
            return "" ;
        }
    }

    /**
     * A null string, or a start past the end, gives "".
     */
    public static String substr(String in, int a){
        try{
            return in.substring(a);
        }catch(Exception e){
            return "" ;
        }
    }

    /**
     * Plain indexOf, except that a null string or key gives -1 instead of an exception.
     */
    public static int loc(String in, String key){
        try{
            return in.indexOf(key);
        }catch(Exception e){
            return -1 ;
        }
    }

    /**
     * indexOf already treats a negative fIdx as 0 and a too-large one as not found, so only null
     * arguments reach the catch.
     */
    public static int loc(String in, String key, int fIdx){
        try{
            return in.indexOf(key,fIdx);
        }catch(Exception e){
            return -1 ;
        }
    }

    /**
     * Copies the varargs into a new mutable list in argument order, so arg() gives an empty list.
     */
    public static ArrayList<Object> arg(Object... args){

        ArrayList<Object> list = new ArrayList<Object>();

        for(Object o : args)list.add(o);

        return list;
    }

    /**
     * Decodes the whole bitmap only to read its width, then recycles it at once. The width is in
     * pixels after BitmapFactory's density scaling for the resource, and a resource that decodes
     * to null gives 0.
     */
    public static int getImageWidth(Resources containerResources, int resId){

        int resWidth = 0;

        Bitmap image = BitmapFactory.decodeResource(containerResources,resId);

        if(image != null){
            resWidth = image.getWidth();
            image.recycle();
            image = null;
        }

        return resWidth;
    }


    /**
     * Depth-first: each TextView, including subclasses such as Button and EditText, whose current
     * typeface is bold gets bold when bold is given, and every other TextView gets normal. Child
     * ViewGroups are walked the same way. No branch ever yields a non-null View, so the whole tree
     * is visited and the result is always null.
     */
    public static Object changeFont(ViewGroup vgContainer, Typeface normal, Typeface bold){

        if(vgContainer == null || normal == null)return null;

        View[] childViews = getChildViews(vgContainer);

        if(childViews != null){

            for(View v : childViews){

                if(v instanceof TextView){

                    if(bold != null && ((TextView) v).getTypeface() != null && ((TextView) v).getTypeface().isBold()){
                        ((TextView)v).setTypeface(bold);
                    }else{
                        ((TextView)v).setTypeface(normal);
                    }
                }
                else if(v instanceof ViewGroup){
                    View temp = (View) changeFont((ViewGroup) v, normal, bold);
                    if(temp != null)return temp;
                }
            }
        }

        return null;
    }

    /**
     * Pre-order search in which each view is checked before its children, so the first match in
     * child order wins. The container itself is never compared. Tags are compared with equals, so
     * a null findViewTag never matches.
     */
    public static Object findAllView(ViewGroup vgContainer, Object findViewTag){

        if(vgContainer == null)return null;

        View[] childViews = getChildViews(vgContainer);

        if(childViews != null){

            for(View v : childViews){

                Object tag = v.getTag();
                if(tag != null && tag.equals(findViewTag)){
                    return v;
                }

                if(v instanceof ViewGroup){
                    View temp = (View) findAllView((ViewGroup)v, findViewTag);
                    if(temp != null)return temp;
                }
            }
        }

        return null;
    }

    /**
     * With no tag, every level of the tree is stripped.
     */
    public static void removeAllView(ViewGroup vgContainer){
        removeAllView(vgContainer, null);
    }

    /**
     * Clears the container's background callback and listeners, clears listeners on direct
     * ImageView children, recurses into and empties child ViewGroups, then empties the container.
     * When findViewTag is given, each step applies only where the container's own tag equals it; a
     * child's own tag is never checked.
     */
    public static void removeAllView(ViewGroup vgContainer, String findViewTag){

        if(vgContainer == null)return;
        if(vgContainer.getBackground() != null){
            if( isNull(findViewTag) || findViewTag.equals(vgContainer.getTag()) ){
                vgContainer.getBackground().setCallback(null);
                vgContainer.setOnTouchListener(null);
                vgContainer.setOnClickListener(null);
            }
        }

        View[] childViews = getChildViews(vgContainer);

        if(childViews != null){

            for(View v : childViews){

                // The tag tested is the container's, not the ImageView's, so a matching container
                // strips the listeners of all its image children.
                if(v instanceof ImageView && ( isNull(findViewTag) || findViewTag.equals(vgContainer.getTag()) ) ){
                    v.setOnTouchListener(null);
                    v.setOnClickListener(null);
                }
                else if(v instanceof AdapterView){

                }else if(v instanceof ViewGroup){
                    // The child's own subtree is torn down before the child is emptied. A failure
                    // while emptying is printed and the walk goes on.
                    removeAllView((ViewGroup)v, findViewTag);
                    try{
                        if( isNull(findViewTag) || findViewTag.equals(vgContainer.getTag()) ){
                            ((ViewGroup)v).removeAllViews(); // 레이아웃안의 뷰제거
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        // AdapterView does not support removeAllViews and throws UnsupportedOperationException, so
        // AdapterViews are never emptied here, whether as a child or as the container.
        if(vgContainer instanceof AdapterView){

        }else{
            try{
                if( isNull(findViewTag) || findViewTag.equals(vgContainer.getTag()) ){
                    vgContainer.removeAllViews(); // 레이아웃안의 뷰제거
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Snapshots the children into an array, so a later removeAllViews on the group does not
     * disturb it. With no children it returns null, not an empty array, and every caller checks
     * for that.
     */
    private static View[] getChildViews(ViewGroup vgContainer){

        if(vgContainer == null)return null;

        int childCount = vgContainer.getChildCount();

        if(childCount > 0){

            View[] childViews = new View[childCount];
            for (int i = 0; i < childCount; i++) {//뷰들을 가져옴
                childViews[i] = vgContainer.getChildAt(i);
            }
            return childViews;
        }

        return null;
    }

    /**
     * Reads the "_data" column of the first row the resolver returns, and gives null when the
     * query returns no cursor. The cursor is closed in finally, whether or not the read succeeds.
     */
    public static String getPathFromUri(Context context, Uri uri){

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if(cursor == null)return null;
        try {
            cursor.moveToNext();

            return cursor.getString(cursor.getColumnIndex("_data"));
        } finally {
            cursor.close();
        }
    }

    /**
     * Escapes only '&' as %26; '=', '%' and spaces pass through, and urldecode undoes just that
     * one step.
     */
    public static String urlencode(String str) {

        if(isNull(str))return "";
        return str.replaceAll("&", "%26");
    }

    public static String urldecode(String str) {

        if(isNull(str))return "";
        return str.replaceAll("%26", "&");
    }

    /**
     * The pressed state is set to the opposite of enabled. Returns the view found, or null when
     * parent or id is missing or nothing matches.
     */
    public static View setEnable(View parent, int id, boolean flag){

        if(parent == null || id == 0)return null;

        View v = parent.findViewById(id);
        if(v != null){
            v.setEnabled(flag);
            v.setPressed(!flag);
        }
        return v;
    }

    /**
     * state takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and is passed
     * through unchecked.
     */
    public static View setVisible(View parent, int id, int state){

        if(parent == null || id == 0)return null;

        View v = parent.findViewById(id);
        if(v != null){
            v.setVisibility(state);
        }
        return v;
    }

    public static void setText(View parent, int id, String text){
        setText(parent, id, text, View.VISIBLE);
    }

    /**
     * Text is set only on a TextView. Text that is not blank always makes the view visible, while
     * blank or null text applies the given value, so View.GONE hides the view when there is
     * nothing to show.
     */
    public static void setText(View parent, int id, String text, int visible){

        if(parent == null || id == 0)return;

        View v = parent.findViewById(id);

        if(v != null){
            if(v instanceof TextView){
                ((TextView)v).setText(text);
            }
            v.setVisibility(isNull(text)?visible:View.VISIBLE);
        }
    }

    /**
     * Gives "" when parent, id or the view is missing, or when the view is not a TextView.
     */
    public static String getText(View parent, int id){

        if(parent == null || id == 0)return "";

        View v = parent.findViewById(id);

        if(v != null){
            if(v instanceof TextView){
                return((TextView)v).getText().toString();
            }
        }
        return "";
    }

    /**
     * Keys come back in insertion order, since the map is a LinkedHashMap; a null map gives null.
     */
    public static Object[] getKeys(LinkedHashMap<String, String> path){
        return path == null?null:path.keySet().toArray();
    }

    /**
     * Builds "k1=v1<join>k2=v2" in insertion order. Each value has '&' and '%' turned into spaces
     * before urlencode, so only keys can carry %26. For {a=1, b=x&y} with "&" the result is
     * "a=1&b=x y". A null value throws NullPointerException.
     */
    public static String HashMap2Path(LinkedHashMap<String, String> path, String join) {

        String result = "";

        if(path != null && path.size() > 0){

            for(Object key: getKeys(path)){
                result += join + urlencode(key.toString()) + "=" + urlencode( path.get(key).replaceAll("&", " ").replaceAll("%", " ") );
            }
            // Each entry adds at least join and '=', so result is never blank here, and this drops
            // the join placed before the first entry.
            return !Utils.isNull(result)?result.substring(join.length()):result;
        }

        return "";
    }

    /**
     * Splits on join, which String.split reads as a regular expression, so "|" or "." must come in
     * escaped. A group without '=' becomes a key with an empty value and keeps its case. Otherwise
     * both sides are urldecoded, the value is trimmed, and the key is lower-cased only if the
     * value is not blank, so "A=1&B" gives {a=1, B=}. A repeated key overwrites the value but
     * keeps its first position.
     */
    public static LinkedHashMap<String, String> Path2HashMap(String path, String join) {

        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();

        for(String group: path.split(join)){

            String key="", value="";

            if( group.indexOf("=") == -1 ){
                key=group;
            }else{
                key = urldecode(group.substring(0, group.indexOf("=")));
                value=urldecode(group.substring(group.indexOf("=")+1));
            }

            if(!isNull(value))value = value.trim();
            if(!isNull(key))result.put( !isNull(value) ? toLowerCase(key):key, value);
        }

        return result;
    }

    /**
     * Takes the first three dot-separated parts of each version, left-pads each with '0' to four
     * characters, joins them and compares the strings. Below zero means the installed app is
     * older. "1.2" becomes "000100020000" and "1.10.0" becomes "000100100000", so 1.2 is older.
     * Parts past the third are ignored, and a blank version pads to all zeros.
     */
    public static int checkVersion(Context context, String version){

        String myVersion = "";
        try { myVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) { }

        myVersion = isNull(myVersion)?"":myVersion;
        String obVersion = isNull(version)?"":version;

        String[] myFlag = myVersion.split("[.]");
        String[] obFlag = obVersion.split("[.]");

        int loop = 3;

        String my =  "";
        String ob =  "";

        for (int i = 0; i < loop; i++) {
            String temp1 = i<myFlag.length ? myFlag[i]:"0";
            my += padding(temp1, "0", 4, true);
        }

        for (int i = 0; i < loop; i++) {
            String temp1 = i<obFlag.length ? obFlag[i]:"0";
            ob += padding(temp1, "0", 4, true);
        }

        return my.compareTo(ob);
    }

    /**
     * On API 21 and above the builder uses the device default dialog theme; older devices get the
     * builder's default. The builder comes back unconfigured.
     */
    public static AlertDialog.Builder getOSDefaultDialog(Context context){

        AlertDialog.Builder alertDialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop
            alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
        }else{
            alertDialog = new AlertDialog.Builder(context);
        }

        return alertDialog;
    }

    /**
     * FLOOR rounds toward negative infinity on the exact binary value of the double. So
     * getDoubleString(2, -1.234) gives "-1.24", and 0.29, stored just below 0.29, gives "0.28".
     * Double.toString drops trailing zeros, so 1.5 at two places gives "1.5".
     */
    public static String getDoubleString(int round, double value){

        BigDecimal bdV = new BigDecimal(value);
        bdV = bdV.setScale(round, RoundingMode.FLOOR);

        return Double.toString(bdV.doubleValue());
    }

    /**
     * 전화번호에 '-' 붙여주는 함수
     */
    public static String reSetPhoneNm(String phoneNumber) {

        // The length check runs on the digits alone. A "02" prefix gets a
        // two-digit area code. For example, "0212345678" gives "02-1234-5678" and "01012345678"
        // gives "010-1234-5678".
        String newNumStr = phoneNumber;

        // Input that is blank, or has fewer than nine digits, comes back unchanged, null included.
        // Input that qualifies loses every character selectNumber drops.
        if (!isNull(phoneNumber) && Utils.selectNumber(phoneNumber).length() >= 9) {

            String newNum = Utils.selectNumber(phoneNumber);

            if (newNum.startsWith("02")) {
                newNumStr = newNum.substring(0, 2) + "-"
                        + newNum.substring(2, newNum.length() - 4) + "-"
                        + newNum.substring(newNum.length() - 4, newNum.length());

            } else {

                // The middle group is whatever lies between the three-digit prefix and the last
                // four digits, so the nine digits "031234567" give "031-23-4567".
                newNumStr = newNum.substring(0, 3) + "-"
                        + newNum.substring(3, newNum.length() - 4) + "-"
                        + newNum.substring(newNum.length() - 4, newNum.length());
            }

        }

        return newNumStr;
    }



    /**
     * Each throwable in the cause chain is printed in turn, outermost first. printStackTrace
     * already adds the "Caused by" sections of its own cause, so each cause appears inside its
     * parent's trace and again on its own. A null argument gives "".
     */
    public static String getStackTrace(Throwable aThrowable) {

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        Throwable cause = aThrowable;

        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        String errorTrace = result.toString();
        printWriter.close();

        return errorTrace;
    }


    /**
     * Checks only that every character is a letter, a digit, '-', '_', '@' or '.'. No '@' or
     * domain is required, so "abc" passes, while an empty string fails. A null str throws
     * NullPointerException.
     */
    public static boolean checkEmailForm(String str){
        return Pattern.matches("^[a-zA-Z0-9\\-\\_@.]+$",str);
    }

    /**
     * Files and subfolders are deleted first, because File.delete cannot remove a directory that
     * is not empty. The return value 1 only says the path existed beforehand, and a path that is a
     * plain file is deleted and also gives 1.
     */
    public static int deleteFolder(String path) {

        File folder = new File(path);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null)     //null일경우 처리
            {
                for (File tempFile : files) {
                    if (tempFile.isDirectory()) {
                        deleteFolder(tempFile.getAbsolutePath());
                    } else {
                        tempFile.delete();
                    }
                }
            }
            folder.delete();

            return 1;
        }
        return 0;
    }

    /**
     * For EditText.setFilters: null keeps the typed text and "" drops it. The whole source is
     * matched, not just start to end, so a paste with one character outside the set is rejected
     * entirely. A deletion arrives as an empty source, fails the '+' pattern and returns "" as its
     * replacement, so the deletion still goes through.
     */
    public static InputFilter filterAlphaNum = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { //영문자, 숫자만 허용
            if(Pattern.compile("^[a-zA-Z0-9]+$").matcher(source).matches()) {
                return null;
            }
            return "";
        }
    };
    /**
     * The same character set as checkEmailForm, applied to each keystroke or paste.
     */
    public static InputFilter filterEmailNum = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { //영문자, 숫자, 이메일 기호만 허용
            if(Pattern.compile("^[a-zA-Z0-9\\-\\_@.]+$").matcher(source).matches()) {
                return null;
            }
            return "";
        }
    };
    /**
     * Adds Hangul compatibility jamo, complete Hangul syllables and a few listed symbol code
     * points to letters and digits, so spaces and other punctuation are dropped.
     */
    public static InputFilter filterAlphaNumKor = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { //한글자 영문 허용 특수기호금지
            if(Pattern.compile("^[a-zA-Z0-9\u3131-\u314e\u314f-\u3163\uac00-\ud7a3\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]+$").matcher(source).matches()) {
                return null;
            }
            return "";
        }
    };


    /**
     * Instance fields, unlike the static filters above, so using them needs a Utils object.
     * filterlength caps a field at 15 characters.
     */
    public InputFilter[] filterlength = new InputFilter[]{
            new InputFilter.LengthFilter(15)
    };

    /**
     * The same check written the other way round: input is rejected unless every character is in
     * the Hangul and symbol set, so digits and spaces are dropped.
     */
    public  InputFilter filterKor = new InputFilter() { //한글만
        public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dstart,int dend) {
            if(!Pattern.compile("^[\u3131-\u314e\u314f-\u3163\uac00-\ud7a3\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]+$").matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };
}
