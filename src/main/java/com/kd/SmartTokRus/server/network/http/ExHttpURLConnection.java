package com.kd.SmartTokRus.server.network.http;

import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.kd.SmartTokRus.activity.common.BaseActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ExHttpURLConnection {

    public static final String TAG = "ExHttpURLConnection";

    public static void connect(BaseActivity activity, String url, HashMap<String,String> param, ConnectListener mConnectListener) {
        connect(activity, url, param, "utf-8", false, mConnectListener);
    }

    public static void connect(BaseActivity activity, String url, HashMap<String,String> param, String charset, ConnectListener mConnectListener) {
        connect(activity, url, param, charset, false, mConnectListener);
    }

    public static void connect(BaseActivity activity, String url, HashMap<String,String> param, String charset, Boolean isJson, ConnectListener mConnectListener) {
        connect(activity, url, "POST", param, charset , isJson, mConnectListener);
    }

    /**
     * When isJson is true the map is serialized by Gson and the getParamString result is not
     * passed on. Otherwise the form or query string is passed, so GET and DELETE get a leading
     * "?".
     */
    public static void connect(BaseActivity activity, String url, String method, HashMap<String,String> param, String charset, Boolean isJson, ConnectListener mConnectListener) {
        String paramString = ExHttpURLConnection.getParamString(method, param, charset);
        connect(activity, url, method, isJson ? new Gson().toJson(param) : paramString, charset, isJson, mConnectListener);
    }

    public static void connect(final BaseActivity activity, final String url, String method, String param, String charset, Boolean isJson, ConnectListener mConnectListener)
    {
        if(activity != null) {
            // The handler message is obtained and posted on the UI thread with a 100 ms delay. The
            // request itself starts at once on its own thread, so the two run independently.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.m_CommonHandler != null) {
                        Message msg = Message.obtain(activity.m_CommonHandler, 2);
                        activity.m_CommonHandler.sendMessageDelayed(msg, 100L);
                    }
                }
            });
        }

        connect(url, method, param, charset, isJson, mConnectListener);
    }

    public static void connect(String url, HashMap<String, String> param, ConnectListener mConnectListener)
    {
        connect(url, param, "utf-8", false, mConnectListener);
    }

    public static void connect(final String url, HashMap<String,String> param, String charset, ConnectListener mConnectListener) {
        connect(url, param, charset, false, mConnectListener);
    }

    public static void connect(final String url, HashMap<String,String> param, String charset, Boolean isJson, ConnectListener mConnectListener) {
        connect(url, "POST", param, charset , isJson, mConnectListener);
    }

    public static void connect(final String url, String method, HashMap<String,String> param, String charset, Boolean isJson, ConnectListener mConnectListener) {
        String paramString = ExHttpURLConnection.getParamString(method, param, charset);
        connect(url, method, isJson ? new Gson().toJson(param) : paramString, charset, isJson, mConnectListener);
    }

    /**
     * A body or query is only read back for a 200 response. Any other code yields an empty body
     * with that code. A failure before a response arrives yields an empty body with code 0.
     */
    public static void connect(final String urlString, String method, final String param, String encoding, Boolean isJson, final ConnectListener mConnectListener){
        new Thread(new Runnable() {

            public void run() {

                if(mConnectListener != null) mConnectListener.OnStart();

                StringBuilder builder = new StringBuilder();
                HttpURLConnection connection = null;
                OutputStream os;
                BufferedWriter bw;
                BufferedReader br;

                int responseCode = 0;
                try {
                    // Every request waits about 200 ms after OnStart before it opens the
                    // connection. An interrupt during the wait is only printed.
                    Thread.sleep(200L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String urlStr = urlString;
                    if("GET".equalsIgnoreCase(method) || "DELETE".equalsIgnoreCase(method)){
                        urlStr += param;
                    }

                    connection = (HttpURLConnection) new URL(urlStr).openConnection();
                    if (connection != null) {
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        connection.setRequestMethod(method);
                        connection.setDoInput(true);
                        // This test is case-sensitive, unlike the equalsIgnoreCase checks around
                        // it.
                        connection.setDoOutput(!"GET".equals(method)&&!"DELETE".equals(method)); // 데이터 쓰기
                        // DELETE gets no headers at all. POST gets the form content type, which
                        // the JSON branch then overwrites. GET gets JSON headers only when isJson
                        // is set.
                        if(!"DELETE".equalsIgnoreCase(method)) {                            //DELETE 의 경우 헤더 셋팅 하지 않음
                            if(!"GET".equalsIgnoreCase(method))
                                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            if (isJson) {
                                connection.setRequestProperty("Content-Type", "application/json");
                                connection.setRequestProperty("Accept", "application/json");
                            }
                        }
                        // The body is encoded with the caller's charset. A null param sends no
                        // body even for POST.
                        if (!"GET".equals(method) && !"DELETE".equals(method) && null != param) {
                            os = connection.getOutputStream();
                            bw = new BufferedWriter(new OutputStreamWriter(os, encoding));
                            bw.write(param);
                            bw.flush();
                            bw.close();
                            os.close();
                        }
                        // This blocks until the server answers, bounded by the 5 s connect and
                        // read timeouts set above.
                        responseCode = connection.getResponseCode();
                        if(responseCode == HttpURLConnection.HTTP_OK){
                            // The response is decoded with the platform default charset, not the
                            // request encoding. Lines are joined without newline separators.
                            br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String line;
                            while ((line = br.readLine()) != null) builder.append(line);
                            br.close();
                            connection.disconnect();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                String responseBody = builder.toString();

                // Every call logs the URL, parameters, code and body at error level.
                Log.e(ExHttpURLConnection.class.getSimpleName(), "==== Call URL : "+urlString+"\nparam : "+param+"\nresponseCode : "+responseCode+"\nresponseBody : "+responseBody);
                if(mConnectListener != null) mConnectListener.OnFinish(responseBody, responseCode);

            }
        }).start();
    }

    public static String getParamString(HashMap<String,String> param)
    {
        return getParamString("POST", param, "UTF-8");
    }
    public static String getParamString(HashMap<String,String> param, String encoding)
    {
        return getParamString("POST", param, encoding);
    }
    /**
     * A null or empty map returns "" with no "?". Keys are appended unencoded and values are
     * URL-encoded, with null values becoming "null". Pairs follow HashMap iteration order, which
     * is not defined. For example, GET with {a:"1 2"} gives "?a=1+2".
     */
    public static String getParamString(String method, HashMap<String,String> param, String encoding)
    {
        StringBuilder builder = new StringBuilder();
        if(param == null || param.size() == 0) return builder.toString();
        if("GET".equalsIgnoreCase(method) || "DELETE".equalsIgnoreCase(method)){
            builder.append("?");
        }
        for(Map.Entry<String, String> e:param.entrySet()){
            // For GET and DELETE the "?" already makes the length 1, so the first pair gets no
            // '&'. Each later pair is preceded by one.
            if(builder.length() > 1) builder.append('&');
            builder.append(e.getKey());
            builder.append('=');
            try {
                builder.append(URLEncoder.encode(String.valueOf(e.getValue()), encoding));
            } catch (UnsupportedEncodingException ex) {
                // If the charset name is unknown, the raw value is appended unencoded.
                builder.append(e.getValue());
            }
        }
        return builder.toString();

    }

    /**
     * This is a plain GET with a 10 s connect timeout and no read timeout. It has no initial delay
     * and no logging. Exceptions are caught inside the thread, so the declared IOException is
     * never thrown from the request itself.
     */
    public static void connect(final String urlString, final ConnectListener mConnectListener) throws IOException {
        new Thread(new Runnable() {

            public void run() {
                if(mConnectListener != null) mConnectListener.OnStart();
                StringBuilder builder = new StringBuilder();
                HttpURLConnection connection = null;
                BufferedReader br;

                int responseCode = 0;
                try {
                    connection = (HttpURLConnection) new URL(urlString).openConnection();
                    if (connection != null) {
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("GET");
                        connection.setDoInput(true);
                        connection.setDoOutput(false);
                        responseCode = connection.getResponseCode();
                        if(responseCode == HttpURLConnection.HTTP_OK){
                            br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String line;
                            while ((line = br.readLine()) != null) builder.append(line);
                            br.close();
                            connection.disconnect();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }

                String responseBody = builder.toString();

                if(mConnectListener != null) mConnectListener.OnFinish(responseBody, responseCode);
            }
        }).start();
    }

    /**
     * OnStart fires before the request. OnFinish fires once afterwards, even on failure. Both run
     * on the background thread.
     */
    public interface ConnectListener{
        public void OnStart();
        public void OnFinish(String result, int responseCode);
    }
}
