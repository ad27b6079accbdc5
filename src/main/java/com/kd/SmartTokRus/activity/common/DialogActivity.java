/*
 * Shows the string extra msg in a non-cancelable alert with a fixed title; its only button
 * finishes the activity, so the activity lasts only as long as the message is on screen.
 */
package com.kd.SmartTokRus.activity.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.utils.Utils;

public class DialogActivity extends GuardMultiTouchActivity
{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String strMessage = intent.getStringExtra("msg");

		AlertDialog.Builder b = Utils.getOSDefaultDialog(DialogActivity.this);
		b.setTitle(R.string.agree_alert);
		b.setMessage(strMessage);
		b.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		b.setCancelable(false);
		
		b.create();
		b.show();
	}
}
