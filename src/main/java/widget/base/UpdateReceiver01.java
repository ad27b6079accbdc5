/*
 * Hands each widget update to UpdateReceiver's four-argument onUpdate with layout_widget_01. The
 * drawing itself happens there.
 */
package widget.base;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.kd.SmartTokRus.R;

/**
 * Home-screen widget drawn in layout_widget_01.
 */
public class UpdateReceiver01 extends UpdateReceiver {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		onUpdate(context, appWidgetManager, appWidgetIds, R.layout.layout_widget_01);
	}
}
