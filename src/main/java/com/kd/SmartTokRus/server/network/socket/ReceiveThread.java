/*
 * Reads raw frames from a socket in a loop, logs each read as hex, and forwards the data to a
 * ReceivedListener. For rooms other than RoomCon1nd, byte 12 is treated as a status code, used for
 * optional delay reporting, and a 15-byte header is removed first. setSocket and
 * setReceivedListener must be called before start(). close() only clears the flag, so the loop
 * ends after the current blocking read returns.
 */
package com.kd.SmartTokRus.server.network.socket;

import android.text.TextUtils;
import android.util.Log;

import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.login.DeviceState;
import com.kd.SmartTokRus.common.MyGlobals;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.network.http.SocketDelayTimeNetwork;
import com.kd.SmartTokRus.common.EncodeUtil;
import com.kd.SmartTokRus.utils.LogUtil;
import com.kd.SmartTokRus.utils.NwUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReceiveThread extends Thread {

	private final String TAG = ReceiveThread.class.getSimpleName();
	private Socket mSocket;



	public void setSocket(Socket socket)
	{
		this.mSocket = socket;
	}

	private volatile boolean isRunning = true;

	private ReceivedListener mReceivedListener;

	public void setReceivedListener(ReceivedListener mReceivedListener)
	{
		this.mReceivedListener = mReceivedListener;
	}


	public void run() {
		// The thread holds its own monitor for the whole run.
		synchronized (ReceiveThread.this) {
			while (isRunning) {
			try {
				if (mSocket != null && BaseActivity.homeStates != null) {
					byte[] data = new byte[1024];
					int len = mSocket.getInputStream().read(data);
					String dataStr = "";

					for (int i=0; i<len; i++)
						dataStr += EncodeUtil.hexStringFromCharacter(data[i]);

					LogUtil.e("===== OnReceived ("+len+") : " + dataStr);

					if (isRunning && len > 0) {

						if (BaseActivity.homeStates.roomType != HomeStates.RoomType.RoomCon1nd) {
							// measure the response delay of the status byte
							MyGlobals.endTime = System.currentTimeMillis();
							// Status mapping: 05 becomes "205", 06 becomes "206", and 07 becomes
							// "206" if the last sent status was 206, otherwise "207". Other bytes
							// stay two hex digits and never match.
							String status = EncodeUtil.hexStringFromCharacter(data[12]);
							if ("05".equalsIgnoreCase(status)) {
								status = "205";
							} else if ("06".equalsIgnoreCase(status)) {
								status = "206";
							} else if ("07".equalsIgnoreCase(status)) {
								if(MyGlobals.status.equals("206")) { status = "206";} else { status = "207";}
							}
							// A record is uploaded only when reporting is enabled and the reply
							// matches the last sent status. The delay is endTime minus startTime
							// in milliseconds.
							if (!TextUtils.isEmpty(status) && MyGlobals.useFlag && MyGlobals.status.equals(status)) {
								SocketDelayTimeNetwork.insertDelayTime(BaseActivity.homeStates.gatewayID, (String) new NwUtil(BaseActivity.activity).LoginCacheRead().get("id"), MyGlobals.status, getDateTime(MyGlobals.startTime), getDateTime(MyGlobals.endTime), String.valueOf(MyGlobals.endTime - MyGlobals.startTime));
							}

							// drop the 15-byte header
							byte[] body = new byte[data.length - 15];
							if (data.length > 15) {
								// Status byte 5 for any listener other than DeviceState drops the
								// frame and resumes reading.
								if (mReceivedListener != null && !(mReceivedListener instanceof DeviceState) && data[12] == 05) {
									if (BaseActivity.remoteMains != null && BaseActivity.remoteMains.isDIDException()) {
										BaseActivity.remoteMains.goDIDException();
									}
									continue;
								}

								int j = 0;
								for (int i = 15; i < data.length; i++) {
									body[j] = data[i];
									j++;
								}
								// len is reduced so only payload bytes are hex-encoded. For
								// example, a 20-byte read leaves bytes 15..19 at positions 0..4
								// with len 5.
								data = body;
								len -= 15;
							}
						}

						String dataS = EncodeUtil.hexStringFromCharacter(data, 0, len);
						LogUtil.e("===== split status data : " + dataS);

						if (mReceivedListener != null) {
							mReceivedListener.OnReceivedData(data, dataS);
						}

					} else {
						break;
					}

				} else {
					Log.e(TAG, "mSocket is null or BaseActivity.homeStates is null");
					break;
				}
			} catch (SocketException e) {
				Log.e(TAG, "===== SocketException : " + e.toString());
				e.printStackTrace();
				if(mReceivedListener != null)
					mReceivedListener.OnDisconnected();
				return;
			} catch (UnsupportedEncodingException e1) {
				Log.e(TAG, "===== UnsupportedEncodingException : " + e1.toString());
				e1.printStackTrace();
				break;
			} catch (SocketTimeoutException e2) {
				Log.e(TAG, "===== SocketTimeoutException : " + e2.toString());
				e2.printStackTrace();
				// With a listener, a timeout ends the thread after OnTimeout. Without one, reading
				// continues unless the thread is interrupted.
				if(mReceivedListener != null) {
					mReceivedListener.OnTimeout();
					return;
				}
				if(Thread.currentThread().isInterrupted()) break;
			} catch (IOException e3) {
				Log.e(TAG, "===== IOException : " + e3.toString());
				e3.printStackTrace();
				break;
			}
		}

			// Normal loop exits report OnDisconnected. The SocketException and listener-timeout
			// paths returned earlier.
			if (mReceivedListener != null) {
				Log.e(TAG, "OnDisconnected");
				mReceivedListener.OnDisconnected();
			}
		}

	}

	public void close() {
		isRunning = false;
	}

	/**
	 * A time of 0 formats the current time instead.
	 */
	public static String getDateTime(long time){
		Date date;
		if(time==0)
			date = new Date();
		else
			date = new Date(time);
		return new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss.SSS", Locale.getDefault()).format(date);
	}

	/**
	 * All callbacks run on this receive thread.
	 */
	public interface ReceivedListener{
		void OnReceivedData(byte[] raw, String 	data);
		void OnTimeout();
		void OnDisconnected();
	}
}
