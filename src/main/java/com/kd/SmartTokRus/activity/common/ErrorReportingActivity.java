/*
 * Crash reporter. Once SetUncaughtExceptionHandler has stored the application, an uncaught
 * exception becomes a full stack-trace string, an alarm relaunches this activity with it, and the
 * process exits. The relaunched activity shows the trace in a dialog offering an email report or
 * cancel.
 */
package com.kd.SmartTokRus.activity.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog.Builder;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;

import com.kd.SmartTokRus.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorReportingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String stack_trace = getIntent().getStringExtra("STACK_TRACE");
		// A missing extra shows a placeholder message instead.
		if (stack_trace == null)
			stack_trace = "No Contents";
		final String message = stack_trace;

		Builder b = Utils.getOSDefaultDialog(this);

		b.setTitle("Error Reporting").setMessage(stack_trace).setPositiveButton("이메일 보고", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { "error-reports@mail.example" });
				email.putExtra(Intent.EXTRA_SUBJECT, "개발사에 에러를 보고합니다.");
				email.putExtra(Intent.EXTRA_TEXT, message);
				email.setType("message/rfc822");
				// The activity stays open after the mail app starts; only cancel finishes it.
				startActivity(email);
			}
		}).setNegativeButton(android.R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setCancelable(false).show();
	}

	private static Application application;

	/**
	 * Must set SetUncaughtExceptionHandler() in the "void onCreate()" function
	 * of a application class: 
	 * ex) public class Application extends android.app.Application { 
	 * 		"void onCreate()" { ErrorReportingActivity.SetUncaughtExceptionHandler(this); } 
	 * }
	 * 
	 * @param application
	 */
	public static void SetUncaughtExceptionHandler(Application application) {
		ErrorReportingActivity.application = application;
		Thread.setDefaultUncaughtExceptionHandler(UnCaughtExceptionHandler);
	}

	private final static Thread.UncaughtExceptionHandler UnCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// application stays null until SetUncaughtExceptionHandler runs, so this line throws
			// for a crash before that call.
			Context mContext = application.getApplicationContext();
			Intent intent = new Intent(mContext, ErrorReportingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("STACK_TRACE", getStackTrace(ex));
			// The alarm, set for the current time, outlives System.exit below and starts the
			// report activity in a fresh process; FLAG_ACTIVITY_NEW_TASK is needed to start an
			// activity from the application context.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 21542, intent,
					PendingIntent.FLAG_ONE_SHOT);
			AlarmManager mgr = (AlarmManager) mContext.getSystemService(Application.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);

			System.exit(2);
		}
	};

	private static String getStackTrace(Throwable th) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		Throwable t = th;

		// Each throwable in the cause chain is printed in turn, starting with the top-level one.
		while (t != null) {
			t.printStackTrace(pw);
			t = t.getCause();
		}
		String str = sw.toString();
		pw.close();
		return str;
	}
}
