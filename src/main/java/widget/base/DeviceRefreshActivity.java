/*
 * Shows a cancelable, untitled spinner dialog and, once it is on screen, starts a thread that asks
 * RefreshDevice for fresh device data. When the listener answers, a non-null list gets one shared
 * refresh time, is saved as the widget device list, and both widget providers are told to redraw.
 * The dialog is then dismissed and the activity finishes whether or not data came back.
 */
package widget.base;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.List;

import widget.base.UpdateReceiver.Device;
import widget.impl.RefreshDevice;

public class DeviceRefreshActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Dialog waitDialog = new Dialog(this);
		waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		waitDialog.setContentView(new ProgressBar(this));
		waitDialog.setCancelable(true);
		waitDialog.setCanceledOnTouchOutside(false);
		// The request starts from the show callback, so it begins only after the dialog is
		// displayed, and it runs on its own thread rather than the main thread.
		waitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						RefreshDevice.request(DeviceRefreshActivity.this, new RefreshDevice.RefreshListener() {
							@Override
							public void OnRefresh(List<UpdateReceiver.Device> refreshDeviceList) {
								// One timestamp is taken before the loop so every device in the
								// batch shows the same refresh time.
								long currentTime = System.currentTimeMillis();
								if (refreshDeviceList != null) {
									for (Device device : refreshDeviceList) {
										device.refreshTime = currentTime;
									}
									UpdateReceiver.storeDeviceList(DeviceRefreshActivity.this, refreshDeviceList);
									
									sendBroadcast(new Intent(DeviceRefreshActivity.this, UpdateReceiver01.class)
											.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
									sendBroadcast(new Intent(DeviceRefreshActivity.this, UpdateReceiver02.class)
											.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
								}
								
								waitDialog.dismiss();
								DeviceRefreshActivity.this.finish();
							}
						});
					}
				}).start();
			}
		});
		waitDialog.show();
	}
}
