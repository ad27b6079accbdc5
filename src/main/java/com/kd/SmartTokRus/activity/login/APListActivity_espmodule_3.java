/*
 * Fragment hosted by LoginRegister_espmodule that lists the Wi-Fi access points found by the
 * host's scan. Refresh asks the host to scan when it is connected. The host then delivers the
 * outcome through updateApList or updateNoneList, which post their view changes to the UI thread.
 * Tapping a row passes only its position, not the WifiAP, to act.startAPPW. Close asks for
 * confirmation and then chooses where to go from the extras the host carries.
 */
package com.kd.SmartTokRus.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.adapter.WifiAPListAdapter;
import com.kd.SmartTokRus.udp.WifiAP;
import com.kd.SmartTokRus.utils.CommonUtils;
import com.kd.SmartTokRus.utils.LogUtil;
import com.kd.SmartTokRus.utils.Utils;

import java.util.ArrayList;

public class APListActivity_espmodule_3 extends Fragment implements View.OnClickListener {
    public String TAG = APListActivity_espmodule_3.class.getSimpleName();

    private RecyclerView mWifiAPList;
    private WifiAPListAdapter mWifiAPListAdapter;
    private ArrayList<WifiAP> mWifiAPs;
    private TextView text_listWifi_none;
    private Button ButtonRefresh;
    private Button close_Btn2;

    /**
     * Set by casting getActivity() in onCreateView, so attaching this fragment to any other
     * activity throws ClassCastException.
     */
    private LoginRegister_espmodule act;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstaneState) {
        View view = inflater.inflate(R.layout.login_ap_setup_espmodule, container,false);
        act = (LoginRegister_espmodule) getActivity();

        initLayout(view);

        return view;
    }

    private void initLayout(View view) {
        // updateApList refills this same list in place before notifying the adapter it was handed
        // to.
        mWifiAPs = new ArrayList<>();
        mWifiAPList = view.findViewById(R.id.listWifi);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(act, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider));
        mWifiAPList.addItemDecoration(dividerItemDecoration);

        text_listWifi_none = view.findViewById(R.id.text_listWifi_none);
        ButtonRefresh = view.findViewById(R.id.ButtonRefresh);
        close_Btn2 = view.findViewById(R.id.close_Btn2);

        close_Btn2.setOnClickListener(this);
        ButtonRefresh.setOnClickListener(this);

        // Rows report only their index, so the host must resolve it against its own copy of the
        // scan results.
        mWifiAPListAdapter = new WifiAPListAdapter(mWifiAPs, new WifiAPListAdapter.OnItemClickListener() {
            public void onItemClickListener(int position) {
                act.startAPPW(position);
            }
        });
        mWifiAPList.setAdapter(mWifiAPListAdapter);
        mWifiAPList.addItemDecoration(new DividerItemDecoration(act, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonRefresh:
                // Scanning needs the host's connection. Without it only a toast appears and the
                // current list stays.
                if (act.mConnected) {
                    // Hides the list until updateApList or updateNoneList brings the result.
                    setLoadingUI(true);
                    act.startScanWiFiList();
                } else {
                    CommonUtils.showToastShort(act, getString(R.string.toast_msg_wifilist_ap_connect_error));
                }
                break;
            case R.id.close_Btn2:
                onBackPressed();
                break;
        }
    }

    /**
     * Called from the close button. OK chooses a route from the host's extras, checked in order. A
     * null member extra closes BLE and returns to page 0, "member" goes back to LoginModel with
     * the extras passed on, id "id" goes to LoginFind, device "deivce" only closes the dialog, and
     * anything else finishes the host. Cancel just closes the dialog.
     */
    public void onBackPressed() {
        AlertDialog.Builder popupBuilder = Utils.getOSDefaultDialog(act);

        popupBuilder.setTitle(R.string.agree_alert);
        popupBuilder.setMessage(R.string.btn_name_wifilist_backbotton);
        popupBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (act.memberExtra == null) {
                    LogUtil.e("APListActivity_espmodule_3 back button ");
                    act.bleClose();
                    act.moveToPage(0);
                } else if (act.memberExtra.equals("member")) {
                    Intent intent = new Intent(act, LoginModel.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing LoginModel in the task and
                    // removes the screens above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    LogUtil.e("member : " + act.memberExtra + " , id : " + act.idExtra + " , device : " + act.deviceExtra);

                    intent.putExtra("member", act.memberExtra);
                    intent.putExtra("id", act.idExtra);
                    // The "deivce" key is the same spelling the other screens put and read, so it
                    // has to stay matched.
                    intent.putExtra("deivce", act.deviceExtra);

                    startActivity(intent);
                } else if (act.idExtra.equals("id")) {
                    Intent intent = new Intent(act, LoginFind.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    intent.putExtra("member", "");
                    intent.putExtra("id", "id");
                    intent.putExtra("deivce", "");

                    startActivity(intent);
                } else if (act.deviceExtra.equals("deivce")) {
                } else {
                    act.finish();
                }
            }
        });
        popupBuilder.setNegativeButton(R.string.cancle, null);
        popupBuilder.setCancelable(false);
        popupBuilder.show();
    }

    /**
     * The list is copied into mWifiAPs when the posted runnable runs, not when this is called, so
     * the caller should not change it in between.
     */
    public void updateApList(final ArrayList<WifiAP> list) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingUI(false);
                mWifiAPs.clear();
                mWifiAPs.addAll(list);
                mWifiAPList.setVisibility(View.VISIBLE);
                mWifiAPListAdapter.notifyDataSetChanged();
                // Scrolls back to the first row so that a refreshed list starts at the top.
                mWifiAPList.smoothScrollToPosition(0);
                text_listWifi_none.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the empty-state text in place of the list. mWifiAPs keeps its old entries.
     */
    public void updateNoneList() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingUI(false);
                mWifiAPList.setVisibility(View.GONE);
                text_listWifi_none.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only the list's visibility changes. With mShow false the list becomes visible, which is why
     * updateNoneList hides it again right after this call.
     */
    public void setLoadingUI(boolean mShow) {
        if (mShow) {
            mWifiAPList.setVisibility(View.GONE);
        } else {
            mWifiAPList.setVisibility(View.VISIBLE);
        }

    }
}
