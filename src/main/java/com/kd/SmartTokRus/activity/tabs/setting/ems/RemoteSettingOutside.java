/*
 * Lets the user view and edit the outdoor-temperature settings of the remote device, which are
 * held in an Outer object shared through homeStates. onCreate opens the local SQLite region
 * database, sends the read command through commands2nd and sets up a one-shot data receiver.
 * OnReceived, also called from onResume with nulls, copies homeStates.outer into the screen: three
 * dependent check boxes, state and city spinners taken from the database, and a 20–40 degree
 * spinner. The save button asks for confirmation, then submitOuter packs the choices into outer
 * and sends them. The next OnReceived after a submit triggers a refresh of remoteMains.
 */
package com.kd.SmartTokRus.activity.tabs.setting.ems;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.Help;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.common.CustomBroadcastReceiver;
import com.kd.SmartTokRus.server.Commands2nd;
import com.kd.SmartTokRus.server.HomeStates;
import com.kd.SmartTokRus.server.contents.Outer;
import com.kd.SmartTokRus.sqlite.Local;
import com.kd.SmartTokRus.sqlite.SQLiteHelper;
import com.kd.SmartTokRus.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public class RemoteSettingOutside extends BaseActivity
{
    /**
     * One-shot listener: it is registered again only in the delayed refresh after a submit, and it
     * unregisters itself after each broadcast it receives.
     */
    private CustomBroadcastReceiver dataReceiveReceiver;

    private ArrayAdapter<String> stateSpinnerAdapter = null;
    private ArrayAdapter<String> citySpinnerAdapter = null;

    /**
     * Replaced in OnReceived by the homeStates.outer reference itself, so submitOuter writes
     * straight into the shared object rather than into a copy.
     */
    private Outer outer = new Outer();

    /**
     * Index into localList (the cities of the chosen state), set by the city spinner and read by
     * submitOuter to pick the region code.
     */
    private int select_city_number = 0;
    /**
     * Heat-stop temperature in whole degrees, parsed back from the selected spinner text, for
     * example "35" plus the degree string gives 35.
     */
    private int selected_temp_number = 0;

    private SQLiteHelper helper = null;
    private ArrayList<String> stateList = new ArrayList<String> ();
    private ArrayList<String> cityList = new ArrayList<String> ();
    private ArrayList<String> tempList = new ArrayList<> ();
    /**
     * Set by submitOuter so that only the first OnReceived after a save sends message 2 and starts
     * the delayed remoteMains refresh; OnReceived clears it again.
     */
    private boolean isRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_setting_outside);

        //-----------------------------------------------------------------
        // Set topbar
        //-----------------------------------------------------------------
        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_right, View.VISIBLE);

        TextView textView;

        textView = (TextView)findViewById(R.id.txt_model_title);
        textView.setText(R.string.remotesetting_ems_outside_temp);

        // For RoomEtc2nd homes this button is hidden but still takes its place in the layout.
        Button btnHeatSetting = (Button)findViewById(R.id.btn_HelpBox_heat);
        if (homeStates.roomType == HomeStates.RoomType.RoomEtc2nd)
        {
            btnHeatSetting.setVisibility(View.INVISIBLE);
        }

        Button leftBtn = (Button)findViewById(R.id.btn_left);
        leftBtn.setText(R.string.devicestate_btn_back);

        Button rightBtn = (Button)findViewById(R.id.btn_right);
        rightBtn.setText(R.string.save);
        // Saving needs the user to accept the alert dialog; cancelling leaves outer unchanged and
        // sends nothing.
        rightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirm(getString(R.string.popup_msg_outer_alert), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        submitOuter();
                    }
                });
            }
        });

        // Returning true marks every touch that reaches these two layouts as handled, so those
        // touches go no further.
        int[] layout_array = {R.id.list2, R.id.list3};
        for (int i = 0; i < layout_array.length; i++)
        {
            View child = findViewById(layout_array[i]);
            if (child != null)
            {
                child.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent event)
                    {
                        return true;
                    }
                });
            }
        }

        // The helper must exist before onResume calls OnReceived, which reads the state and city
        // lists through it.
        SQLiteHelper.initDB(getApplicationContext(), "db.sqlite", false);
        helper = new SQLiteHelper(getApplicationContext(), "db.sqlite", null, 1);

        // Asks the device for its current outer-temperature settings; the screen is first filled
        // from the cached homeStates.outer and filled again when the reply arrives.
        requestOuter();

        //-----------------------------------------------------------------
        // Data receive broadcast receiver
        //-----------------------------------------------------------------
        dataReceiveReceiver = new CustomBroadcastReceiver(this)
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Only the data-received action schedules handler message 3, 100 ms later; any
                // other action only unregisters.
                if (ACTION_DATA_RECEIVED.equals(intent.getAction()))
                {
                    Message msg = Message.obtain(m_CommonHandler, 3);
                    m_CommonHandler.sendMessageDelayed(msg, 100);
                }

                // Unregisters on every broadcast, whatever its action, which makes each
                // registration good for a single delivery.
                dataReceiveReceiver.unregisterReceiver();
            }
        };

    }

    @Override
    protected void onDestroy()
    {
        if(dataReceiveReceiver != null)
            dataReceiveReceiver.unregisterReceiver();

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A value other than 2 means the device offers no outer-temperature control, so the
        // control, heat-stop and icon views stay hidden.
        if (homeStates.usableControlOuterTemp != 2)
        {
            findViewById(R.id.ControlLayout).setVisibility(View.INVISIBLE);
            findViewById(R.id.HeatStopLayout).setVisibility(View.INVISIBLE);
            findViewById(R.id.device_icon).setVisibility(View.INVISIBLE);
        }

        // Fills the widgets from the cached homeStates.outer without waiting for new data; null
        // data and result are passed to the base handler.
        OnReceived(null, null);
    }

    private void requestOuter()
    {
        // Posted to the handler so the command goes out after onCreate returns; updateTimer is
        // scheduled 600000 ms (ten minutes) later.
        m_CommonHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = Message.obtain(m_CommonHandler, 2);
                m_CommonHandler.sendMessageDelayed(msg, 100);
                commands2nd.activity = RemoteSettingOutside.this;
                commands2nd.cmd = -49;
                commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_OUTER_TEMP);
                m_CommonHandler.postDelayed(updateTimer, 600000L);
            }
        });
    }

    /**
     * Runs after each reply and on resume. The check-box state is set inside runOnUiThread, and
     * the spinners are then rebuilt from outer, so a server value outside the spinner lists can
     * change the selections.
     */
    @Override
    public void OnReceived(byte[] data, String result)
    {
        super.OnReceived(data, result);
        // From here on, outer and homeStates.outer are the same object.
        outer = homeStates.outer;
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                View list2, list3;
                list2 = findViewById(R.id.list2);
                list3 = findViewById(R.id.list3);

                Button btn = (Button)findViewById(R.id.btnCheckBox01);
                if (outer.usableDisplay == 2)
                {
                    btn.setSelected(true);
                    list2.setVisibility(View.GONE);
                }
                else
                {
                    btn.setSelected(false);
                    list2.setVisibility(View.VISIBLE);
                }
                btn = (Button)findViewById(R.id.btnCheckBox02);
                if (outer.usableControl == 2)
                {
                    btn.setSelected(true);
                    list3.setVisibility(View.GONE);
                }
                else
                {
                    btn.setSelected(false);
                    list3.setVisibility(View.VISIBLE);
                }
                btn = (Button)findViewById(R.id.btnCheckBox03);
                if (outer.usableHeatStop == 2)
                {
                    btn.setSelected(true);
                }
                else
                {
                    btn.setSelected(false);
                }

                // default setting
                if (homeStates.usableDisplayOuterTemp != 2)
                {
                    findViewById(R.id.btnCheckBox01).setSelected(false);
                    findViewById(R.id.btnCheckBox01).setEnabled(false);
                }
                // Device capability flags win over the stored values: an unsupported option is
                // forced off and cannot be toggled.
                if (homeStates.usableControlOuterTemp != 2)
                {
                    findViewById(R.id.btnCheckBox02).setSelected(false);
                    findViewById(R.id.btnCheckBox02).setEnabled(false);
                }
                if (homeStates.usableHeatStopOuterTemp != 2)
                {
                    findViewById(R.id.btnCheckBox03).setSelected(false);
                    findViewById(R.id.btnCheckBox03).setEnabled(false);
                }

                // Same dependency rule as the btnCheckBox01 click: with display off, control and
                // heat stop are cleared and control is disabled, and both lists are shown again.
                if (findViewById(R.id.btnCheckBox01).isSelected() == true)
                {
                    if (findViewById(R.id.btnCheckBox02).isSelected() == true)
                    {
                        findViewById(R.id.list2).setVisibility(View.GONE);
                        findViewById(R.id.list3).setVisibility(View.GONE);
                        findViewById(R.id.btnCheckBox02).setEnabled(true);
                    }
                    else
                    {
                        findViewById(R.id.list3).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnCheckBox02).setEnabled(true);
                    }
                }
                else
                {
                    findViewById(R.id.list2).setVisibility(View.VISIBLE);
                    findViewById(R.id.list3).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnCheckBox02).setSelected(false);
                    findViewById(R.id.btnCheckBox03).setSelected(false);
                    findViewById(R.id.btnCheckBox02).setEnabled(false);
                }
            }
        });

        // The stored region code is mapped to its state and city; if no row matches, the state and
        // city spinners are left untouched and localList keeps its earlier contents.
        Local selectedLocal = helper.getCityFromRegion(outer.localCode);
        if (selectedLocal != null)
        {
            stateList.clear();
            final ArrayList<Local> resultList = helper.getStateList();
            int selectedStateIdx = 0;
            // Index of the last state whose name matches the stored one; it stays 0 when none
            // matches.
            for (int i = 0; i < resultList.size(); i++)
            {
                Local local = resultList.get(i);
                if (selectedLocal.state.equals(local.state))
                {
                    selectedStateIdx = i;
                }
                stateList.add(local.state);
            }
            // Captured once, so whenever the user changes state the city spinner preselects this
            // city if it also exists under the new state, and otherwise selects index 0.
            final String cityStr = selectedLocal.city;
            Spinner sp = (Spinner)findViewById(R.id.spinner1);
            sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Reloads localList for the chosen state; submitOuter relies on it lining up
                    // with cityList index by index.
                    select_city_number = 0;
                    Local selectedLocal = resultList.get(position);
                    cityList.clear();
                    localList = helper.getCityListFromState(selectedLocal.state);
                    for (int i = 0; i < localList.size(); i++)
                    {
                        Local local = localList.get(i);
                        if (local.city.equals(cityStr) == true)
                        {
                            select_city_number = i;
                        }
                        cityList.add(local.city);
                    }
                    // Builds a new city adapter each time, and that selection writes
                    // select_city_number through the city spinner listener.
                    settingCityAdapter(cityList, select_city_number);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
            stateSpinnerAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, R.id.text1, stateList);
            stateSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
            sp.setAdapter(stateSpinnerAdapter);
            // Selecting the state fires the listener above, which fills the city spinner, so no
            // separate city setup is needed.
            sp.setSelection(selectedStateIdx);
        }

        // The fractional part of heatStopTemp is dropped; for example 35.7 becomes 35, which is
        // entry 15 of the 20..40 list.
        selected_temp_number = (int)outer.heatStopTemp;
        int minTemp = 20;
        int maxTemp = 40;

        String[] list = new String[maxTemp - minTemp + 1];
        int selectTempPosition = -1;
        // 21 entries from 20 to 40; selectTempPosition stays -1 when the stored value is outside
        // that range.
        for (int i = minTemp; i <= maxTemp; i++)
        {
            if (i == selected_temp_number)
            {
                selectTempPosition = i - minTemp;
            }
            list[i - minTemp] = String.format("%d", i);
        }

        // Without the display option, the selection defaults to 40 degrees.
        if (findViewById(R.id.btnCheckBox01).isSelected() == false)
        {
            for (int i = minTemp; i <= maxTemp; i++)
            {
                if ((i == 40))
                {
                    selectTempPosition = i - minTemp;
                    break;
                }
            }
        }

        // The degree suffix is appended after the loop; the temperature listener removes it again
        // before parsing the number.
        for (int i = 0; i < list.length; i++)
        {
            list[i] = list[i] + getString(R.string.degree);
        }
        tempList = new ArrayList<String>(Arrays.asList(list));

        Spinner tempSpinner = (Spinner)findViewById(R.id.spinner3);
        tempSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Removes the degree text and parses the rest, so the list entries must remain
                // plain integers plus that suffix.
                String temp_str = tempList.get(position).replaceAll(getString(R.string.degree), "");
                selected_temp_number = Integer.parseInt(temp_str);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        ArrayAdapter<String> tempSpinnerAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, R.id.text1, tempList);
        tempSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        tempSpinner.setAdapter(tempSpinnerAdapter);
        // This overrides any selection the user made before the data was reloaded.
        tempSpinner.setSelection(selectTempPosition);

        // Only true when OnReceived follows a submitOuter call.
        if (isRequested == true)
        {
            isRequested = false;

            if (remoteMains != null)
            {
                Message msg = Message.obtain(m_CommonHandler, 2);
                m_CommonHandler.sendMessageDelayed(msg, 0);
            }

            // The 100 ms delay lets message 2 be handled first. The receiver is unregistered
            // before registering again so that it is never registered twice.
            m_CommonHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (remoteMains != null)
                    {
                        dataReceiveReceiver.unregisterReceiver();
                        dataReceiveReceiver.registerReceiver(new IntentFilter(ACTION_DATA_RECEIVED));
                        remoteMains.onRefresh(null);
                    }
                }
            }, 100);
        }

    }

    //-----------------------------------------------------------------------------------------
    // 시,도 선택에 따른 시군구 받아오기
    //-----------------------------------------------------------------------------------------
    private ArrayList<Local> localList = new ArrayList<Local>();
    /**
     * Builds the second spinner from city names; position is the preselected index and is also
     * written to select_city_number when the selection fires.
     */
    private void settingCityAdapter(ArrayList<String> city, int position)
    {
        Spinner sp = (Spinner)findViewById(R.id.spinner2);
        sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // This position indexes localList as well, since both lists are built in the same
                // order.
                select_city_number = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        citySpinnerAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, R.id.text1, city);
        citySpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        sp.setAdapter(citySpinnerAdapter);
        sp.setSelection(position);
    }

    /**
     * Dispatches on the clicked view id; the checks are independent ifs, but each id matches at
     * most one of them.
     */
    public void btnClick(View v)
    {
        if (v.getId() == R.id.btn_left)
        {
            finish();
        }

        if (v.getId() == R.id.btn_HelpBox_heat)
        {
            Intent help = new Intent(this, Help.class);
            help.putExtra("RemoteSettingOutside", "RemoteSettingOutside");
            startActivity(help);
        }

        // Check box 01 gates the others: turning it off clears 02 and 03 and disables 02, and
        // turning it on enables 02 and hides list2.
        if (v.getId() == R.id.btnCheckBox01)
        {
            Button btn02 = (Button)findViewById(R.id.btnCheckBox02);
            Button btn03 = (Button)findViewById(R.id.btnCheckBox03);
            View list3 = findViewById(R.id.list3);
            // The selected state is the check-box value that submitOuter turns into 2 (on) or 1
            // (off).
            v.setSelected(!v.isSelected());

            View list2 = findViewById(R.id.list2);
            if (v.isSelected() == true)
            {
                if (findViewById(R.id.btnCheckBox02).isSelected() == true)
                {
                    list2.setVisibility(View.GONE);
                    list3.setVisibility(View.GONE);
                    btn02.setEnabled(true);
                }
                else
                {
                    list2.setVisibility(View.GONE);
                    list3.setVisibility(View.VISIBLE);
                    btn02.setEnabled(true);
                }
            }
            else
            {
                list2.setVisibility(View.VISIBLE);
                list3.setVisibility(View.VISIBLE);
                btn02.setSelected(false);
                btn03.setSelected(false);
                btn02.setEnabled(false);
            }
        }
        // Turning 02 off also clears 03, so heat stop is never left on without control.
        if (v.getId() == R.id.btnCheckBox02)
        {
            v.setSelected(!v.isSelected());
            View list3 = findViewById(R.id.list3);
            if (v.isSelected() == true)
            {
                list3.setVisibility(View.GONE);
            }
            else
            {
                // Heat stop depends on control, so it is cleared together with it.
                findViewById(R.id.btnCheckBox03).setSelected(false);
                list3.setVisibility(View.VISIBLE);
            }
        }
        if (v.getId() == R.id.btnCheckBox03)
        {
            v.setSelected(!v.isSelected());
        }
    }

    /**
     * Writes every setting into the shared outer object, then sends it with its own command code
     * and handler message, sets isRequested so the reply triggers a refresh, and restarts the
     * ten-minute updateTimer.
     */
    public void submitOuter()
    {
        int[] checkbox = new int[]{R.id.btnCheckBox01, R.id.btnCheckBox02, R.id.btnCheckBox03};
        for (int i = 0; i < checkbox.length; i++)
        {
            // 2 marks a checked option and 1 an unchecked one, the same coding that OnReceived
            // reads.
            byte useValue = (findViewById(checkbox[i]).isSelected()) ? (byte)2 : (byte)1;
            if (i == 0)
            {
                outer.usableDisplay = useValue;
                if (outer.usableDisplay == 2)
                {
                    Local local = new Local();

                    // Falls back to an empty Local when no city list has been loaded.
                    if (localList.size() > 0)
                    {
                        local = localList.get(select_city_number);
                    }

                    // The region string is parsed as an int and split into four little-endian
                    // bytes; for example 258 gives localCode0=2, localCode1=1, localCode2=0,
                    // localCode3=0.
                    byte[] regionBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(Integer.parseInt(local.region)).array();
                    outer.localCode0 = regionBytes[0];
                    outer.localCode1 = regionBytes[1];
                    outer.localCode2 = regionBytes[2];
                    outer.localCode3 = regionBytes[3];
                }
            }
            if (i == 1)
            {
                outer.usableControl = useValue;
            }
            if (i == 2)
            {
                outer.usableHeatStop = useValue;
                outer.heatStopTemp0 = (byte)0;
                // The temperature is split into decimal digits: 35 gives heatStopTemp1=5 and
                // heatStopTemp2=3. heatStopTemp3 is 128 only for a negative value, which the 20–40
                // list cannot produce.
                outer.heatStopTemp1 = (byte)(selected_temp_number % 10);
                outer.heatStopTemp2 = (byte)(selected_temp_number / 10);
                outer.heatStopTemp3 = (byte)((selected_temp_number < 0) ? 128 : 0);
            }
        }

        // Fixed byte values for the minimum and maximum fields are written on every submit,
        // whatever the user chose.
        outer.outerTempMin0 = (byte)0;
        outer.outerTempMin1 = (byte)0;
        outer.outerTempMin2 = (byte)2;
        outer.outerTempMin3 = (byte)-128;

        outer.outerTempMax0 = (byte)0;
        outer.outerTempMax1 = (byte)0;
        outer.outerTempMax2 = (byte)4;
        outer.outerTempMax3 = (byte)0;

        // Must be set before the reply arrives, or OnReceived would not start the remoteMains
        // refresh.
        isRequested = true;
        Message msg = Message.obtain(m_CommonHandler, 2);
        m_CommonHandler.sendMessageDelayed(msg, 100);

        commands2nd.activity = this;
        commands2nd.cmd = -50;
        commands2nd.submitOuter(Commands2nd.CMD_OPERATEMODE_OUTER_TEMP, outer);
        // Each submit schedules updateTimer again, ten minutes from now, as requestOuter does.
        m_CommonHandler.postDelayed(updateTimer, 600000L);
    }
}
