/*
 * Formats bytes as hex, computes an MD5 hex digest, and masks bytes with a key derived from the
 * MD5 of a key string. encData masks a string and then Base64-encodes it. decData Base64-decodes
 * its input and applies the same mask again.
 */
package com.kd.SmartTokRus.common;

import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtil {

    public static String hexStringFromCharacter(byte[] data, int pos, int length) {
        StringBuffer sb = new StringBuffer();
        // Reads data[pos] through data[pos+length-1], so the caller must keep that range inside
        // the array. Each byte gives two lowercase hex digits, so 10 becomes 0a and -1 becomes ff.
        for(int i=pos; i<pos+length; i++) {
            String hex = Integer.toHexString(0xFF & data[i]);
            if(hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }

        return sb.toString();
    }

    public static String hexStringFromCharacter(byte data) {
        StringBuffer sb = new StringBuffer();
        String hex = Integer.toHexString(0xFF & data);
        if(hex.length() == 1) {
            sb.append('0');
        }
        sb.append(hex);

        return sb.toString();
    }

    /**
     * Returns the 32-character lowercase hex digest of the string's default-charset bytes, or an
     * empty string if MD5 is unavailable.
     */
    public static String MD5 (String str) {
        StringBuffer sb = new StringBuffer();
        try {


            MessageDigest md = MessageDigest.getInstance("MD5");


            md.update(str.getBytes());
            byte[] digest = md.digest();


            for(int i=0; i<digest.length; i++) {
                String hex = Integer.toHexString(0xFF & digest[i]);
                if(hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        }
        return sb.toString();
    }

    /**
     * The key bytes are the 32 hex characters of MD5(key), reused in a cycle: in a 40-byte input,
     * byte 32 is combined with key byte 0 again. Input longer than 0xFFE bytes is cut to its first
     * 4094 bytes. A byte equal to its key byte is copied unchanged instead of being XORed.
     */
    public static byte[] KeyED(String str, String key ) {
        String keyHash = MD5(key);
        byte[] baKey = keyHash.getBytes();
        byte[] input = str.getBytes();

        int keyLength = baKey.length;
        int length = input.length;

        if(input.length > 0xFFE) length = 0xFFE;

        byte[] output = new byte[length];

        int keyIndex = 0;
        for(int i=0;i<length;i++){
            if (keyIndex == keyLength) keyIndex = 0;
            if (input[i] == baKey[keyIndex]){
                output[i] = input[i];
            }
            else {
                output[i] =  (byte) (input[i] ^ baKey[keyIndex]);
            }
            keyIndex +=1;
        }
        return output;
    }


    public static String encData(String data, String key) {
        String result = "";
        try {
            result = Base64Coder.encodeString(new String(KeyED(data, key)));
        }
        catch (IllegalArgumentException e){
            Log.e("ERROR", e.getMessage());
        }
        return result;
    }

    public static String decData(String data, String key) {
        String result = "";
        try {
            result = new String(KeyED(Base64Coder.decodeString(data), key));
        }
        catch(IllegalArgumentException e){
            Log.e("ERROR", e.getMessage());
        }
        return result;
    }


}
