/*
 * Shows the installed app's versionName as "VER " plus the name, read from the package manager,
 * and closes when the close button is tapped.
 */
package com.kd.SmartTokRus.activity.tabs.setting;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kd.SmartTokRus.R;

public class remote_setting_login_userchange extends Activity {
	Button close_Btn;
	TextView text_version;
	/**
	 * Keeps its default only if the package lookup fails, and then the text view is never set.
	 */
	String version="2.0.0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_setting_login_userchange);
		
		text_version = (TextView)findViewById(R.id.text_version);
		
		close_Btn = (Button)findViewById(R.id.close_Btn);
		
		PackageInfo pi = null;
		try {
			pi = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			Log.d("현재버전",pi.toString());
			
			version = pi.versionName;
			// Set only after the lookup succeeds, so the label is left unchanged when it throws.
			text_version.setText("VER "+version);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	/**
	 * Only the close button is handled here.
	 */
	public void btnClick(View view) {
		if(view.getId()== R.id.close_Btn){
			this.finish();
		}
	}
}
