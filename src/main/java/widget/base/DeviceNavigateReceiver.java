/*
 * Moves the shared current-device index one step back or forward when a widget's prev or next
 * button broadcast arrives, wrapping around the stored device list, and saves it through
 * UpdateReceiver's preference helpers. It then sends an update broadcast without widget ids to
 * both widget providers, so every instance of each layout redraws with the newly selected device.
 */
package widget.base;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import widget.base.UpdateReceiver.Device;

public class DeviceNavigateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (UpdateReceiver.ACTION_PREV_STATUS.equals(intent.getAction())) {
			List<Device> deviceList = UpdateReceiver.inquiryDeviceList(context);
			int currentDeviceIndex = UpdateReceiver.inquiryCurrentDeviceIndex(context);
			// Adding size minus one instead of subtracting one keeps the value non-negative before
			// the modulo: with three devices, index 0 becomes 2 and index 2 becomes 1.
			currentDeviceIndex += (deviceList.size() - 1);
			currentDeviceIndex %= deviceList.size();
			
			UpdateReceiver.storeCurrentDeviceIndex(context, currentDeviceIndex);
			
			context.sendBroadcast(new Intent(context, UpdateReceiver01.class)
					.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
			context.sendBroadcast(new Intent(context, UpdateReceiver02.class)
					.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		} else if (UpdateReceiver.ACTION_NEXT_STATUS.equals(intent.getAction())) {
			List<Device> deviceList = UpdateReceiver.inquiryDeviceList(context);
			int currentDeviceIndex = UpdateReceiver.inquiryCurrentDeviceIndex(context);
			// With three devices, index 2 becomes 3 and wraps to 0.
			currentDeviceIndex += 1;
			currentDeviceIndex %= deviceList.size();
			
			UpdateReceiver.storeCurrentDeviceIndex(context, currentDeviceIndex);
			
			context.sendBroadcast(new Intent(context, UpdateReceiver01.class)
					.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
			context.sendBroadcast(new Intent(context, UpdateReceiver02.class)
					.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		}
	}
}
