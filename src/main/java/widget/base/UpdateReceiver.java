/*
 * Draws every instance of a home-screen widget from a device list and a selected index, kept as
 * JSON and as an int in default shared preferences. The layout comes in through the four-argument
 * onUpdate. onReceive turns the app's own update broadcasts, which carry no widget ids, into a
 * redraw of all instances of the receiving provider. Each widget with data gets a refresh button
 * that opens DeviceRefreshActivity and prev/next buttons whose broadcasts move the stored index.
 */
package widget.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kd.SmartTokRus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class UpdateReceiver extends AppWidgetProvider {
	// ---------------------------------------------------------------------------------------------

	protected void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int layoutId) {
		List<Device> deviceList = inquiryDeviceList(context);
		int currentDeviceIndex = inquiryCurrentDeviceIndex(context);
		
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
			
			// With no devices only the no-data layout and its refresh button are set up; continue
			// skips the device fields, which would otherwise index into an empty list.
			if (deviceList == null || deviceList.size() == 0) {
				views.setViewVisibility(R.id.layoutHasData, View.GONE);
				views.setViewVisibility(R.id.layoutNoneData, View.VISIBLE);
				
				Intent intentHasDataRefresh = new Intent(context, DeviceRefreshActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				PendingIntent pendingIntentHasDataRefresh = 
						PendingIntent.getActivity(
								context, 0, intentHasDataRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.btnNoneDataRefresh, pendingIntentHasDataRefresh);
				
				appWidgetManager.updateAppWidget(appWidgetId, views);
				continue;
			}
			
			// The modulo covers an index saved for a longer list: index 4 with 3 devices shows
			// device 1.
			Device device = deviceList.get(currentDeviceIndex % deviceList.size());
			
			views.setViewVisibility(R.id.layoutHasData, View.VISIBLE);
			views.setViewVisibility(R.id.layoutNoneData, View.GONE);
			
			// A resource id of 0 means not set: the temp name keeps the layout's own text, and
			// mode and operation parts are hidden.
			if (device.tempName != 0) {
				String tempName = context.getString(device.tempName);
				if (layoutId == R.layout.layout_widget_01) {
					tempName = tempName.replace("\n", "");
				}
				views.setTextViewText(R.id.txtTempName, tempName);
			}
			if (device.modeImage == 0) {
				views.setViewVisibility(R.id.imgModeLayout, View.GONE);
				views.setViewVisibility(R.id.imgMode, View.INVISIBLE);
			} else {
				views.setViewVisibility(R.id.imgModeLayout, View.VISIBLE);
				views.setViewVisibility(R.id.imgMode, View.VISIBLE);
				views.setImageViewResource(R.id.imgMode, device.modeImage);
			}
			if (device.modeName == 0) {
				views.setViewVisibility(R.id.txtMode, View.INVISIBLE);
			} else {
				views.setViewVisibility(R.id.txtMode, View.VISIBLE);
				views.setTextViewText(R.id.txtMode, context.getString(device.modeName));
			}
			// The mode row hides only when both image and name are unset; INVISIBLE keeps its
			// space in the layout.
			views.setViewVisibility(R.id.layoutMode, (device.modeImage == 0 && device.modeName == 0) ? View.INVISIBLE : View.VISIBLE);
			if (device.operationImage == 0) {
				views.setViewVisibility(R.id.imgOperation, View.INVISIBLE);
			} else {
				views.setViewVisibility(R.id.imgOperation, View.VISIBLE);
				views.setImageViewResource(R.id.imgOperation, device.operationImage);
			}
			if (device.operationName == 0) {
				views.setViewVisibility(R.id.txtOperation, View.INVISIBLE);
			} else {
				views.setViewVisibility(R.id.txtOperation, View.VISIBLE);
				views.setTextViewText(R.id.txtOperation, context.getString(device.operationName));
			}
			views.setViewVisibility(R.id.layoutOperation, (device.operationImage == 0 && device.operationName == 0) ? View.INVISIBLE : View.VISIBLE);
			views.setTextViewText(R.id.txtName, context.getString(device.roomName));
			views.setTextViewText(R.id.txtRefreshTime, 
					SimpleDateFormat.getTimeInstance().format(device.refreshTime));
			
			// Clamping to 0..99 keeps two integer digits, and "%04.1f" zero-pads to four
			// characters, so 5.0 shows "05.0", -3 shows "00.0" and 120 shows "99.0". Only this
			// in-memory copy is changed.
			device.currentTemp = Math.max(0, device.currentTemp);
			device.currentTemp = Math.min(99.0f, device.currentTemp);
			String strCurrentTemp = String.format("%04.1f", device.currentTemp);
			
			views.setTextViewText(R.id.imgCurrentTemp01, strCurrentTemp);
			
			Intent intentHasDataRefresh = new Intent(context, DeviceRefreshActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			PendingIntent pendingIntentHasDataRefresh = 
					PendingIntent.getActivity(
							context, 0, intentHasDataRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btnHasDataRefresh, pendingIntentHasDataRefresh);
			
			// Prev and next both use request code 0 but differ in action, so they remain separate
			// PendingIntents rather than FLAG_UPDATE_CURRENT merging them; with no component set
			// they reach receivers by action, as DeviceNavigateReceiver checks.
			Intent intentPrev = new Intent(ACTION_PREV_STATUS);
			PendingIntent pendingIntentPrev = 
					PendingIntent.getBroadcast(
							context, 0, intentPrev, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btnPrev, pendingIntentPrev);
			
			Intent intentNext = new Intent(ACTION_NEXT_STATUS);
			PendingIntent pendingIntentNext = 
					PendingIntent.getBroadcast(
							context, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btnNext, pendingIntentNext);
			
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	/**
	 * The app's own refresh and prev/next broadcasts name this provider but carry no widget ids,
	 * which AppWidgetProvider ignores, so the ids are looked up here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
				&& !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// getClass() yields ids of the concrete provider only, so each broadcast redraws just
			// its own widgets through the three-argument onUpdate.
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
		} else {
			super.onReceive(context, intent);
		}
	}
	
	public static final String ACTION_PREV_STATUS = "android.intent.action.PREV_STATUS";
	public static final String ACTION_NEXT_STATUS = "android.intent.action.NEXT_STATUS";
	
	// ---------------------------------------------------------------------------------------------
	
	public static List<Device> inquiryDeviceList(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		String key = "WIDGET_DEVICE_LIST";
		// A missing key gives "[]" and an empty list; a stored "null", which Gson writes for a
		// null list, parses to null and is replaced below, so callers never get null.
		String json = pref.getString(key, "[]");
		
		Gson gson = new Gson();
		List<Device> deviceList = gson.fromJson(json, new TypeToken<List<Device>>() {}.getType());
		
		if (deviceList == null) {
			deviceList = new ArrayList<>();
		}
		return deviceList;
	}
	
	public static void storeDeviceList(Context context, List<Device> deviceList) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		Gson gson = new Gson();
		String json = gson.toJson(deviceList);
		
		String key = "WIDGET_DEVICE_LIST";
		// commit writes synchronously, so the value is saved before callers broadcast the update
		// that reads it back.
		pref.edit().putString(key, json).commit();
	}
	
	public static int inquiryCurrentDeviceIndex(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		String key = "WIDGET_DEVICE_INDEX";
		int currentDeviceIndex = pref.getInt(key, 0);
		return currentDeviceIndex;
	}
	
	public static void storeCurrentDeviceIndex(Context context, int value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		String key = "WIDGET_DEVICE_INDEX";
		pref.edit().putInt(key, value).commit();
	}
	
	// ---------------------------------------------------------------------------------------------
	
	public static class Device {
		/**
		 * These hold string and drawable resource ids, with 0 meaning absent for the optional
		 * ones; Gson stores them by field name, so renaming a field leaves saved lists unreadable
		 * for it.
		 */
		public int tempName;
		public int roomName;
		public float currentTemp;
		public int modeName;
		public int modeImage;
		public int operationName;
		public int operationImage;
		public long refreshTime;
	}
}
