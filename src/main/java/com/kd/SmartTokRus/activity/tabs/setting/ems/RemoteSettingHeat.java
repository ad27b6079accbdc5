/*
 * Lets the user pick a heat level from 1 to 3, preselected from BaseActivity.homeStates.heatLevel,
 * confirm it in a dialog, and send it through commands1st, commands2nd or both, whichever exists.
 * Before each send, the sender's activity field is set to this screen. When OnReceived runs, it
 * cancels the pending update timer, refreshes the main tab and returns to RemoteMains. The three
 * buttons keep a single selected state, and the save handler reads that state to pick the level.
 */
package com.kd.SmartTokRus.activity.tabs.setting.ems;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;
import com.kd.SmartTokRus.server.Commands;
import com.kd.SmartTokRus.server.Commands2nd;
import com.kd.SmartTokRus.utils.NwUtil;
import com.kd.SmartTokRus.utils.Utils;

public class RemoteSettingHeat extends BaseActivity {
	private Button btn_Heat01, btn_Heat02,btn_Heat03;
	/**
	 * The last level tapped, 1 to 3; 0 until a button is tapped.
	 */
	public int ChoiceHeatType = 0;
	/**
	 * The level shown when the screen opened; the dialog sends it when the chosen label matches
	 * none of the three strings.
	 */
	public byte heatType;
 	private NwUtil util;
 	/**
 	 * Label of the selected level, set by the save click and compared again inside the dialog
 	 * callback to pick the number that is sent.
 	 */
 	private String control_heat;
 	String power;
 	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_remote_setting_heat);
		
		Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
		Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
		((TextView) findViewById(R.id.txt_model_title)).setText(R.string.txt_heat_title1);
	    findViewById(R.id.btn_right).setVisibility(View.GONE);
	    
	    btn_Heat01 = (Button)findViewById(R.id.Btn_Heat_01);
	    btn_Heat02 = (Button)findViewById(R.id.Btn_Heat_02);
	    btn_Heat03 = (Button)findViewById(R.id.Btn_Heat_03);
	    
	    
	    util=new NwUtil(this);
	    
	    // Exactly one button is selected for a level of 1, 2 or 3; any other value leaves all
	    // three unselected.
	    heatType = BaseActivity.homeStates.heatLevel;
	    
	    if(heatType == 1){
	    	btn_Heat01.setSelected(true);
		    btn_Heat02.setSelected(false);
		    btn_Heat03.setSelected(false);
	    }else if (heatType == 2) {
	    	btn_Heat01.setSelected(false);
		    btn_Heat02.setSelected(true);
		    btn_Heat03.setSelected(false);
		} else if (heatType == 3) {
			btn_Heat01.setSelected(false);
		    btn_Heat02.setSelected(false);
		    btn_Heat03.setSelected(true);
		}
	    else{
	    	btn_Heat01.setSelected(false);
		    btn_Heat02.setSelected(false);
		    btn_Heat03.setSelected(false);
	    }
	}
	
	@Override
	public void OnReceived(byte[] data, String result) {
		super.OnReceived(data, result);
		// The base class handles the reply first. Then message 3 is posted after 100 ms and the
		// update timer is cancelled.
		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
		m_CommonHandler.removeCallbacks(updateTimer);
		if(BaseActivity.remoteMains != null) BaseActivity.remoteMains.refreshUI();
		Intent intent = new Intent(this, RemoteMains.class);
		// CLEAR_TOP with SINGLE_TOP reuses the existing RemoteMains and closes the activities
		// above it; finish also ends this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	
	public void btnClick(View view) {
		if(view.getId()== R.id.btn_left)
			finish();
		else if(view.getId()== R.id.Btn_heat_save){
			// When no button is selected (a reported level outside 1–3 and none tapped), there is
			// no level to save.
			if(btn_Heat01.isSelected()){
				control_heat = getString(R.string.remotesetting_control1);
			}else if(btn_Heat02.isSelected()){
				control_heat = getString(R.string.remotesetting_control2);
			}else if(btn_Heat03.isSelected()){
				control_heat = getString(R.string.remotesetting_control3);
			}else{
				return;
			}
			AlertDialog.Builder b = Utils.getOSDefaultDialog(this);
    		b.setTitle(getString(R.string.remotesettingheat_dialog_title));
    		// The chosen label is placed into the dialog text through String.format.
    		b.setMessage(String.format(getString(R.string.remotesettingheat_dialog_content1), control_heat));
            b.setPositiveButton(getString(R.string.popup_title_noti), new DialogInterface.OnClickListener() {
				@Override
		        public void onClick(DialogInterface dialog, int which) {
					// Message 2 is posted 100 ms later, before the command goes out.
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler,2), 100);
					
		       		if(BaseActivity.commands1st != null){
						BaseActivity.commands1st.activity = RemoteSettingHeat.this;
						// The label is matched back against the resource strings to get the
						// number; for example, the control2 string sends 2 as the third argument.
						if(getString(R.string.remotesetting_control1).equals(control_heat)){
							BaseActivity.commands1st.submitTemp(Commands.CMD_OPERATEMODE_HEAT_LEVEL, (byte)0x01, 1);
						}else if(getString(R.string.remotesetting_control2).equals(control_heat)){
							BaseActivity.commands1st.submitTemp(Commands.CMD_OPERATEMODE_HEAT_LEVEL, (byte)0x01, 2);
						}else if (getString(R.string.remotesetting_control3).equals(control_heat)) {
							BaseActivity.commands1st.submitTemp(Commands.CMD_OPERATEMODE_HEAT_LEVEL, (byte)0x01, 3);
						} else{
							BaseActivity.commands1st.submitTemp(Commands.CMD_OPERATEMODE_HEAT_LEVEL, (byte)0x01, heatType);
						}
					}
					// This check does not depend on the commands1st branch, so when both senders
					// exist the level goes out through each.
					if(BaseActivity.commands2nd != null){
						BaseActivity.commands2nd.activity = RemoteSettingHeat.this;
						BaseActivity.commands2nd.cmd = -50;
						if(getString(R.string.remotesetting_control1).equals(control_heat)){
							BaseActivity.commands2nd.submitTemp(Commands2nd.CMD_OPERATEMODE_HEAT_LEVEL, Commands2nd.CMD_OPERATEMODE_NO_ROOM, 1);
						}else if(getString(R.string.remotesetting_control2).equals(control_heat)){
							BaseActivity.commands2nd.submitTemp(Commands2nd.CMD_OPERATEMODE_HEAT_LEVEL, Commands2nd.CMD_OPERATEMODE_NO_ROOM, 2);
						}else if (getString(R.string.remotesetting_control3).equals(control_heat)) {
							BaseActivity.commands2nd.submitTemp(Commands2nd.CMD_OPERATEMODE_HEAT_LEVEL, Commands2nd.CMD_OPERATEMODE_NO_ROOM, 3);
						}
						else{
							BaseActivity.commands2nd.submitTemp(Commands2nd.CMD_OPERATEMODE_HEAT_LEVEL, Commands2nd.CMD_OPERATEMODE_NO_ROOM, heatType);
						}
					}
					m_CommonHandler.removeCallbacks(updateTimer);
					// Restarts the update timer for 600000 ms, ten minutes; OnReceived cancels it
					// when a reply arrives.
					m_CommonHandler.postDelayed(updateTimer, 600000);
				}
			});
            b.setNegativeButton(getString(R.string.cancle), null);
            // The dialog cannot be dismissed by back or by an outside touch; the cancel button has
            // no listener and only closes it.
            b.setCancelable(false);
            b.show();
		}else if(view.getId()== R.id.Btn_Heat_01){
			// A tap only moves the selection; nothing is sent until save is confirmed in the
			// dialog.
			ChoiceHeatType = 1;
		    btn_Heat01.setSelected(true);
		    btn_Heat02.setSelected(false);
		    btn_Heat03.setSelected(false);
		}else if(view.getId()== R.id.Btn_Heat_02){
			ChoiceHeatType = 2;
			btn_Heat01.setSelected(false);
		    btn_Heat02.setSelected(true);
		    btn_Heat03.setSelected(false);
		}else if(view.getId()== R.id.Btn_Heat_03){
			ChoiceHeatType = 3;
			btn_Heat01.setSelected(false);
		    btn_Heat02.setSelected(false);
		    btn_Heat03.setSelected(true);
		}
	}
}
