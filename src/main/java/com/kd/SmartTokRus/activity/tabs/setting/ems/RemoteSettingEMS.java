/*
 * Shows the EMS settings list, built once in onCreate from BaseActivity.homeStates, and opens the
 * gas or outside-temperature screen for the tapped row by its menuIdx. When started with the
 * "goGas" extra set, it opens the gas screen straight away on top of the list, so going back lands
 * on this list.
 */
package com.kd.SmartTokRus.activity.tabs.setting.ems;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.setting.RemoteSettings;
import com.kd.SmartTokRus.adapter.RemoteSettingsAdapter;
import com.kd.SmartTokRus.contents.RemoteSettingEmsData;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.utils.Utils;

import java.util.ArrayList;

/**
 * EMS settings list. It holds a gas entry (menuIdx 0) only when the room type is RoomCon2nd or
 * usableGasAmount is 2, and an outside-temperature entry (menuIdx 1) per the boiler's outer flags.
 */
public class RemoteSettingEMS extends BaseActivity {

	/**
	 * Filled only by initUI and read by the click listener by position; initUI does not clear it,
	 * so a second call would append the entries again.
	 */
	private ArrayList<RemoteSettingEmsData> menus = new ArrayList<RemoteSettingEmsData>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_remote_setting_ems);
		
		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_right, View.GONE);
		Utils.setVisible(sView, R.id.btn_right2, View.GONE);
		((TextView) findViewById(R.id.txt_model_title)).setText(R.string.remotesetting_gas_title);
		
		// The list is built before the goGas check, so it is already in place under the gas
		// screen.
		initUI();
		
		Intent intent = getIntent();
		// A missing intent or a missing extra both count as false, so the list stays on screen.
		if (intent != null && intent.getBooleanExtra("goGas", false)) {
			startActivity(new Intent(this,RemoteSettingGas.class));
		}
	}
	
	public void initUI() {
		
		if(BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomCon2nd || BaseActivity.homeStates.usableGasAmount == 2){
			menus.add(new RemoteSettingEmsData(getString(R.string.remotesetting_ems_gas),"",0));
		}
		if(BaseActivity.homeStates.usableDisplayOuterTemp == 2 || BaseActivity.homeStates.usableControlOuterTemp == 2 ||BaseActivity.homeStates.usableHeatStopOuterTemp != 2){
			menus.add(new RemoteSettingEmsData(getString(R.string.remotesetting_ems_outside_temp),"",1));
		}

		ListView listView = (ListView) findViewById(R.id.ems_list);
		// The adapter receives a new list with the same entries in the same order, so a tapped
		// position still matches the same entry in menus.
		listView.setAdapter(new RemoteSettingsAdapter(this, new ArrayList<RemoteSettings.RemoteSettingsData>(menus)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RemoteSettingEmsData data = menus.get(position);
				int menuIdx = data.getMenuIdx();
				if(menuIdx==0) {
					Intent intent = new Intent(RemoteSettingEMS.this,RemoteSettingGas.class);
					startActivity(intent); 
				}  
				if(menuIdx==1) {
					Intent intent = new Intent(RemoteSettingEMS.this,RemoteSettingOutside.class);
					startActivity(intent); 
				}
				if(menuIdx==2) {
					Intent intent = new Intent(RemoteSettingEMS.this,RemoteSettingHeat.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Only the left header button is handled; it closes this screen.
	 */
	public void btnClick(View view) {
		if(view.getId()==R.id.btn_left) 
			finish();
	}
}
