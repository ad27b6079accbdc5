package com.kd.SmartTokRus.common;

import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtil {

    public static String hexStringFromCharacter(byte[] data, int pos, int length) {
        StringBuffer sb = new StringBuffer();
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

    public static String MD5 (String a) {
        StringBuffer sb = new StringBuffer();
        try {


            MessageDigest md = MessageDigest.getInstance("MD5");


            md.update(a.getBytes());
            byte[] b = md.digest();


            StringBuffer   hexString = null;

            hexString = new StringBuffer();

            for (int i=0;i<b.length;i++)

                hexString.append(Integer.toString((b[i]&0xFF)+0x100,16).substring(1));

            for(int i=0; i<b.length; i++) {
                String hex = Integer.toHexString(0xFF & b[i]);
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

    public static byte[] KeyED(String str, String key_strs ) {
        String key_str = MD5(key_strs);
        byte[] baKey = key_str.getBytes();
        byte[] here = str.getBytes();

        int keycnt = baKey.length;
        int pcnt = here.length;

        if(here.length > 0xFFE) pcnt = 0xFFE;

        byte[] kd = new byte[pcnt];

        int kin = 0;
        for(int i=0;i<pcnt;i++){
            if (kin == keycnt) kin = 0;
            if (here[i] == baKey[kin]){
                kd[i] = here[i];
            }
            else {
                kd[i] =  (byte) (here[i] ^ baKey[kin]);
            }
            kin +=1;
        }
        return kd;
    }


    public static String encData(String data, String key) {
        String result = "";
        try {
            byte[] bTmp = KeyED(data, key);
            result = Base64Coder.encodeString(new String(bTmp));
        }
        catch (IllegalArgumentException e){
            Log.e("ERROR", e.getMessage());
        }
        return result;
    }

    public static String decData(String data, String key) {
        String result = "";
        try {
            byte[] pa = KeyED(Base64Coder.decodeString(data), key);
            result = new String(pa);
        }
        catch(IllegalArgumentException e){
            Log.e("ERROR", e.getMessage());
        }
        return result;
    }


}
