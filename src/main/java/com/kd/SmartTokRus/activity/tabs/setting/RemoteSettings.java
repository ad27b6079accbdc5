/*
 * Builds the settings tab's menu list from the shared BaseActivity.homeStates each time the tab is
 * refreshed, and opens the screen that belongs to the tapped row. The list view, its adapter and
 * its click listener are set up on the first refresh only; later refreshes hand the rebuilt list
 * to the same adapter. Each row carries a menuIdx, and the click listener picks the target
 * activity from that number, not from the row's position. The host intent's "Status" flag is
 * copied into a static field here and passed on to the login screen.
 */
package com.kd.SmartTokRus.activity.tabs.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.activity.tabs.common.RemoteBase;
import com.kd.SmartTokRus.activity.tabs.setting.ems.RemoteSettingEMS;
import com.kd.SmartTokRus.activity.tabs.setting.ems.RemoteSettingHeat;
import com.kd.SmartTokRus.activity.tabs.setting.help.RemoteSettingHelp;
import com.kd.SmartTokRus.activity.tabs.setting.login.RemoteSettingLogin;
import com.kd.SmartTokRus.activity.tabs.setting.service.RemoteSettingIot;
import com.kd.SmartTokRus.adapter.ListViewAdapter;
import com.kd.SmartTokRus.adapter.RemoteSettingsAdapter;
import com.kd.SmartTokRus.server.HomeStates;

import java.util.ArrayList;

public class RemoteSettings extends RemoteBase {
	
	/**
	 * Overwritten on every refresh from the host intent's "Status" extra, false when the extra is
	 * absent; the click listener reads it when it opens the login screen.
	 */
	public static boolean Status;
	
    /**
     * Cleared and refilled by every refresh; the click listener indexes it by list position, so
     * its order must match the rows the adapter shows.
     */
    private ArrayList<RemoteSettingsData> menus = new ArrayList<RemoteSettingsData>();
    /**
     * Stays null until the first refresh and marks whether the list view has been wired yet.
     */
    private RemoteSettingsAdapter adapter = null;

    /**
     * Keeps the host tab activity; the activity and tabView used by the refresh come from
     * RemoteBase.
     */
    public RemoteSettings(RemoteMains activity) {
        setActivity(activity);
    }
    
    @Override
    public void refreshUI() {
    	// Sets the tab index to 3, runs the base refresh, then rebuilds the menu with the
    	// inherited checkMode.
    	tabIdx = 3;
        super.refreshUI();
        refreshUI(checkMode);
    }
    
    /**
     * Menu order is fixed: heat level (menuIdx 0) when shown, gas settings (4) when shown, then
     * login info (1), version (2), help (3) and IoT links (5).
     */
    public void refreshUI(int checkMode) {
        TextView title = (TextView) tabView.findViewById(R.id.txt_model_title);
        title.setText(R.string.setting_tab_text);
        
        Intent intent = activity.getIntent();
        Status = intent.getBooleanExtra("Status", false);
        Log.d("설정화면Status", String.valueOf(Status));
        
        try {
            PackageInfo pi = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
            Log.d("현재버전",pi.toString());
            String version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        
        menus.clear();
        String power="";
        
        
        
        // The heat entry appears when the room type is RoomCon1nd or usableHeatLevel is 2; its
        // second line comes from heatLevel 1 to 3, and any other level leaves it empty. For
        // example, heatLevel 2 shows the power2 string under the title.
        if(BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomCon1nd || BaseActivity.homeStates.usableHeatLevel == 2){
        	if(BaseActivity.homeStates.heatLevel == 1){
				power=activity.getString(R.string.power1);
			}
			
			if(BaseActivity.homeStates.heatLevel == 2){
				power=activity.getString(R.string.power2);
			}
			
			if(BaseActivity.homeStates.heatLevel == 3){
				power=activity.getString(R.string.power3);
			}
        	
        	menus.add(new RemoteSettingsData(activity.getString(R.string.remotesetting_ems_heat),power,0));
        }
        
        // The gas entry needs both conditions: room type RoomCon2nd and usableGasAmount equal to
        // 2.
        if(BaseActivity.homeStates.roomType == HomeStates.RoomType.RoomCon2nd){
        	if(BaseActivity.homeStates.usableGasAmount == 2){
        		menus.add(new RemoteSettingsData(activity.getString(R.string.setting_ems),4));
        	}
        }
        
        menus.add(new RemoteSettingsData(activity.getString(R.string.setting_login_info),1));
        menus.add(new RemoteSettingsData(activity.getString(R.string.login_lnfo_version_title),2));
        menus.add(new RemoteSettingsData(activity.getString(R.string.setting_help),3));
        menus.add(new RemoteSettingsData(activity.getString(R.string.remotesettingiot_title),5));
        
        
        // The first call creates the adapter and binds the click listener once; later calls take
        // the else branch and only swap in the new list.
        if (adapter == null) {
        	ListViewAdapter listViewAdapter = new ListViewAdapter();
            adapter = new RemoteSettingsAdapter(activity, menus);
            
            ListView listView = (ListView) tabView.findViewById(R.id.setting_listView);
            
            listViewAdapter.addItem(ContextCompat.getDrawable(activity, R.drawable.back_ap_1) ,activity.getString(R.string.remotesetting_ems_heat) , power, 0) ;
            listViewAdapter.addItem(ContextCompat.getDrawable(activity, R.drawable.back_ap_1) ,activity.getString(R.string.setting_login_info) , 1) ;
            listViewAdapter.addItem(ContextCompat.getDrawable(activity, R.drawable.back_ap_1) ,activity.getString(R.string.login_lnfo_version_title) , 2) ;
            listViewAdapter.addItem(ContextCompat.getDrawable(activity, R.drawable.back_ap_1) ,activity.getString(R.string.setting_help) , 3) ;
            listViewAdapter.addItem(ContextCompat.getDrawable(activity, R.drawable.back_ap_1) ,activity.getString(R.string.remotesetting_ems_gas) , 4) ;
            listView.setAdapter(adapter);
        
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the rows as they were added, so hidden entries shift them;
                    // for example, with neither heat nor gas shown, position 0 is login info with
                    // menuIdx 1.
                    RemoteSettingsData data = menus.get(position);
                    int menuIdx = data.getMenuIdx();
                    Intent intent = new Intent();

                    if(menuIdx == 0){
                    	intent.setClass(getActivity(), RemoteSettingHeat.class);
                    }
                    else if(menuIdx == 1){
                    	intent.setClass(getActivity(), RemoteSettingLogin.class);
                    	// Forwards the flag read in the last refresh to the login screen.
                    	intent.putExtra("Status", Status);
                    }
                    else if(menuIdx == 2){
                    	intent.setClass(getActivity(), remote_setting_login_userchange.class);
                    }
                    else if(menuIdx == 3){
                    	intent.setClass(getActivity(), RemoteSettingHelp.class);
                    }
                    else if(menuIdx == 4){
                    	intent.setClass(getActivity(), RemoteSettingEMS.class);
                    }
                    else if(menuIdx == 5) intent.setClass(getActivity(), RemoteSettingIot.class);
                    activity.startActivity(intent);
                }
            });
        }
        else {
            // The adapter gets the rebuilt list, and the notify call makes the list view redraw
            // its rows.
            adapter.setDatas(menus);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * One row of the settings list: a title, an optional second line that stays null with the
     * two-argument constructor, and a menuIdx that names the target screen whatever the row's
     * position.
     */
    public static class RemoteSettingsData {
        private String title;
        private String title2;
        private int menuIdx;

        public RemoteSettingsData (String title, int menuIdx) {
            this.title = title;
            this.menuIdx = menuIdx;
        }
        
        public RemoteSettingsData (String title, String title2, int menuIdx) {
            this.title = title;
            this.menuIdx = menuIdx;
            this.title2 =title2;
        }
        public String getTitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        
        public String getTitle2() {
            return this.title2;
        }
        public void setTitle2(String title2) {
            this.title2 = title2;
        }
        public int getMenuIdx() {
            return this.menuIdx;
        }
        public void setMenuIdx(int menuIdx) {
            this.menuIdx = menuIdx;
        }
    }
}
