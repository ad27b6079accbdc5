/*
 * Shows household gas usage as bar charts and lets the user set a monthly usage goal. On creation
 * it opens the yearly view, sends a gas-amount command through commands2nd, and OnReceived then
 * calls onKind. onKind draws twelve pairs of monthly bars, with the current year from monthGas
 * index 0 and the previous year from index 1, and then draws the daily bars for datesGas index 0
 * through onMonth. A non-null reply also starts an HTTP query for the saved goal. Both chart
 * methods share one scaling scheme: getMaxValue picks a full-scale value and writes the axis
 * labels, and each bar is an ImageView whose scaleY is its fraction of that scale.
 */
package com.kd.SmartTokRus.activity.tabs.setting.ems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.common.Constants;
import com.kd.SmartTokRus.server.Commands2nd;
import com.kd.SmartTokRus.server.contents.Gas;
import com.kd.SmartTokRus.server.network.http.ExHttpURLConnection;
import com.kd.SmartTokRus.utils.Logs;
import com.kd.SmartTokRus.utils.Utils;
import com.kd.SmartTokRus.widgets.AutoResizeTextView;
import com.kd.SmartTokRus.widgets.SoftKeyboardDetectorView;

import java.util.HashMap;

public class RemoteSettingGas extends BaseActivity {

    /**
     * Labels above the twelve current-year bars, indexed by month minus one; onKind positions and
     * fills them from monthGas index 0.
     */
    private final int txtCurrResId[] = { R.id.txtCurrMonth01, R.id.txtCurrMonth02, R.id.txtCurrMonth03, R.id.txtCurrMonth04, R.id.txtCurrMonth05, R.id.txtCurrMonth06,
            R.id.txtCurrMonth07, R.id.txtCurrMonth08, R.id.txtCurrMonth09, R.id.txtCurrMonth10, R.id.txtCurrMonth11, R.id.txtCurrMonth12 };
    /**
     * Labels above the twelve previous-year bars, in the same order as txtCurrResId, filled from
     * monthGas index 1.
     */
    private final int txtPrevResId[] = { R.id.txtPrevMonth01, R.id.txtPrevMonth02, R.id.txtPrevMonth03, R.id.txtPrevMonth04, R.id.txtPrevMonth05, R.id.txtPrevMonth06,
            R.id.txtPrevMonth07, R.id.txtPrevMonth08, R.id.txtPrevMonth09, R.id.txtPrevMonth10, R.id.txtPrevMonth11, R.id.txtPrevMonth12 };
    /**
     * Bar images for the yearly chart, two per month in month order: each even index is the
     * previous-year bar and the next odd index is the current-year bar, so the loops step by 2 and
     * use i / 2 as the month index.
     */
    private final int arrId[] = { R.id.one_month_prev, R.id.one_month_curr, R.id.two_month_prev, R.id.two_month_curr, R.id.three_month_prev, R.id.three_month_curr,
            R.id.four_month_prev, R.id.four_month_curr, R.id.five_month_prev, R.id.five_month_curr, R.id.six_month_prev, R.id.six_month_curr, R.id.seven_month_prev,
            R.id.seven_month_curr, R.id.eight_month_prev, R.id.eight_month_curr, R.id.nine_month_prev, R.id.nine_month_curr, R.id.ten_month_prev, R.id.ten_month_curr,
            R.id.eleven_month_prev, R.id.eleven_month_curr, R.id.twelve_month_prev, R.id.twelve_month_curr };

    /**
     * Labels above the 31 daily bars, indexed by day minus one; onMonth fills them from the
     * selected datesGas entry.
     */
    int txtCurrDayResId[] = { R.id.txtCurrDay01, R.id.txtCurrDay02, R.id.txtCurrDay03, R.id.txtCurrDay04,
            R.id.txtCurrDay05, R.id.txtCurrDay06, R.id.txtCurrDay07, R.id.txtCurrDay08, R.id.txtCurrDay09, R.id.txtCurrDay10, R.id.txtCurrDay11, R.id.txtCurrDay12,
            R.id.txtCurrDay13, R.id.txtCurrDay14, R.id.txtCurrDay15, R.id.txtCurrDay16, R.id.txtCurrDay17, R.id.txtCurrDay18, R.id.txtCurrDay19, R.id.txtCurrDay20,
            R.id.txtCurrDay21, R.id.txtCurrDay22, R.id.txtCurrDay23, R.id.txtCurrDay24, R.id.txtCurrDay25, R.id.txtCurrDay26, R.id.txtCurrDay27, R.id.txtCurrDay28,
            R.id.txtCurrDay29, R.id.txtCurrDay30, R.id.txtCurrDay31 };

    /**
     * Receives every touch from dispatchTouchEvent; a single tap anywhere hides the soft keyboard
     * when some view has focus. Returning true only reports the tap as handled to the detector and
     * does not stop normal dispatch.
     */
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override public boolean onSingleTapUp(MotionEvent event) {
            // 탭하면 소프트 키패드를 숨겨준다.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
    });

    /**
     * Builds the screen in the yearly view and starts the data request; the captions set here from
     * Gas.getDate are placeholders that onKind overwrites once gas data is drawn.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_setting_gas);

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_left, View.VISIBLE);
        Utils.setVisible(sView, R.id.btn_right, View.GONE);
        Utils.setVisible(sView, R.id.btn_right2, View.GONE);

        TextView txtTitle = (TextView) findViewById(R.id.txt_model_title);
        txtTitle.setText(R.string.remotesetting_ems_gas);

        // Opens on the yearly tab, which also hides the daily layouts.
        btnClick(findViewById(R.id.tab1));

        // The bars stay hidden until onKind has scaled them and made them visible, so the layout's
        // default bar sizes are not shown.
        for (int resId : arrId)
            findViewById(resId).setVisibility(View.INVISIBLE);

        // Full-screen overlay that reports when the soft keyboard closes. The listener then drops
        // focus from the goal field and runs the btnCheckBox01 branch, so the goal percentage
        // follows the typed value. That branch also flips the checkbox's selected state each time
        // it runs.
        SoftKeyboardDetectorView softKeyboardDetectorView = new SoftKeyboardDetectorView(RemoteSettingGas.this);
        softKeyboardDetectorView.setAutoHideMode(false);
        softKeyboardDetectorView.setMonitorOnLayout(true);
        softKeyboardDetectorView.setMonitorOnSizeChanged(true);
        softKeyboardDetectorView.setOnHiddenKeyboard(new SoftKeyboardDetectorView.OnHiddenKeyboardListener() {
            public void onHiddenSoftKeyboard(int nStatusBarHeight) {
                EditText edt = (EditText) findViewById(R.id.gasAmount);
                edt.clearFocus();

                Button btn = (Button) findViewById(R.id.btnCheckBox01);
                btnClick(btn);

                Logs.e("SoftKeyboardDetectorView", "echo keyboardHeight = " + nStatusBarHeight);
            }
        });
        addContentView(softKeyboardDetectorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        guardMultiTouch(false);

        // Captions take the month first and the year second, the same argument order onKind later
        // uses with month[0] and years[3] or years[2].
        String caption = String.format(getString(R.string.txt_name_year_month_gas_amount), Gas.getDate(Gas.DateType.ThisMonth), Gas.getDate(Gas.DateType.LastYear));
        TextView txt1 = (TextView) findViewById(R.id.txt_prevGasYear);
        txt1.setText(caption);

        caption = String.format(getString(R.string.txt_name_year_month_gas_amount), Gas.getDate(Gas.DateType.ThisMonth), Gas.getDate(Gas.DateType.ThisYear));
        txt1 = (TextView) findViewById(R.id.txt_currGasYear);
        txt1.setText(caption);

        caption = String.format(getString(R.string.txt_name_month_gas_amount_goal), Gas.getDate(Gas.DateType.ThisMonth));
        txt1 = (TextView) findViewById(R.id.currMonthGasGoal);
        txt1.setText(caption);

        requestGas();
    }

    private void requestGas() {
        // Sends handler message 2 after 100 ms, the same message the HTTP requests send from
        // OnStart.
        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
        commands2nd.activity = this;
        commands2nd.cmd = -49;
        commands2nd.setCommand(Commands2nd.CMD_OPERATEMODE_GAS_AMOUNT);
        // Schedules updateTimer to run after 600000 ms, which is ten minutes.
        m_CommonHandler.postDelayed(updateTimer, 600000);
    }

    /**
     * onKind runs on every reply, even when data is null, and redraws from whatever homeStates.gas
     * holds; it never reads its view argument, so null is passed. Only a non-null reply goes on to
     * fetch the saved goal.
     */
    @Override public void OnReceived(byte[] data, String result) {
        super.OnReceived(data, result);
        onKind(null);
        if (data != null) {
            requestGasQuery();
        }
    }

    /**
     * Asks the server for the stored goal for this user and gateway. The reply is pipe-separated;
     * when its first field is "3", the second field goes into the goal field and the percentage is
     * recomputed. Any exception while parsing, such as a reply with no second field, is caught and
     * only printed.
     */
    public void requestGasQuery() {
        String url = getConnectUrl(Constants.GAS_AMOUNT_QUERY);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("UserID", loadString("ID"));
        data.put("DeviceID", homeStates.gatewayID);
        ExHttpURLConnection.connect(url, data, new ExHttpURLConnection.ConnectListener() {
            @Override public void OnStart() {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
            }

            @Override public void OnFinish(final String result, int responseCode) {
                if (result != null) {
                    // Views are updated inside runOnUiThread, so this works whichever thread
                    // OnFinish is called on.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // Message 3 pairs with the message 2 sent from OnStart.
                            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                            try {
                                String[] recvArray = result.split("\\|");
                                if ("3".equals(recvArray[0].trim())) {
                                    EditText edtGasAmount = (EditText) findViewById(R.id.gasAmount);
                                    edtGasAmount.setText(recvArray[1].trim());

                                    Button btn = (Button) findViewById(R.id.btnCheckBox01);
                                    btnClick(btn);
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Draws the yearly comparison and then the current month's daily chart. With fewer than two
     * monthGas entries it draws the sample values 110 to 220 instead. Selecting tab1 here only
     * sets its selected state; layout visibility stays as btnClick last set it.
     */
    @SuppressLint("DefaultLocale")
    public void onKind(View view) {
        Button btn = (Button) findViewById(R.id.tab1);
        btn.setSelected(true);
        btn = (Button) findViewById(R.id.tab_daily_curr);
        btn.setSelected(true);

        // years[3] labels the previous year and years[2] the current year; indexes 0 and 1 belong
        // to the daily chart header in onMonth.
        String prevYearText = String.format("%d%s", homeStates.gas.years[3], getString(R.string.year));
        String currYearText = String.format("%d%s", homeStates.gas.years[2], getString(R.string.year));

        TextView txt1 = (TextView) findViewById(R.id.prevYear);
        TextView txt2 = (TextView) findViewById(R.id.currYear);
        txt1.setText(prevYearText);
        txt2.setText(currYearText);

        for (int resId : arrId)
            findViewById(resId).setVisibility(View.VISIBLE);

        // Sample values used when no monthGas data is present; all are above 50, so they take the
        // coarse scale.
        Long[] dates1 = { new Long(110), new Long(120), new Long(130), new Long(140), new Long(150), new Long(160), new Long(170), new Long(180), new Long(190), new Long(200),
                new Long(210), new Long(220) };
        Long[] dates2 = { new Long(110), new Long(120), new Long(130), new Long(140), new Long(150), new Long(160), new Long(170), new Long(180), new Long(190), new Long(200),
                new Long(210), new Long(220) };

        // monthGas index 0 feeds the current-year bars and index 1 the previous-year bars; each
        // entry must hold at least twelve values.
        if (homeStates.gas.monthGas.size() > 1) {
            dates1 = new Long[12];
            for (int i = 0; i < dates1.length; i++)
                dates1[i] = homeStates.gas.monthGas.get(0)[i];
            dates2 = new Long[12];
            for (int i = 0; i < dates2.length; i++)
                dates2[i] = homeStates.gas.monthGas.get(1)[i];
        }

        float maxValue = 0; // 가장큰값, 없으면 0
        for (long d : dates1)
            maxValue = Math.max(maxValue, d);

        for (long d : dates2)
            maxValue = Math.max(maxValue, d);

        // Picks one of three scales from the largest raw value of both years: below 10 sets
        // decimalTenCube only, 10 up to but not including 50 sets both flags, and 50 or more sets
        // neither. Labels show raw values divided by 10.
        boolean decimalTenCube = false;
        boolean decimalTenSquare = false;
        if (maxValue < 50.0f) {
            if (maxValue < 10.0f) {
                decimalTenCube = true;
                decimalTenSquare = false;
            } else if (maxValue >= 10.0f) {
                decimalTenCube = true;
                decimalTenSquare = true;
            }
        }

        // getMaxValue returns the full-scale value and, with flag 0, writes the MonthUnit axis
        // labels. A maximum under 10 returns 10, any maximum from 10 to 49 returns 5, and a
        // maximum of 1234 returns 500.
        maxValue = getMaxValue((long) maxValue, 0);

        Long[] dateValue1 = new Long[dates1.length];

        for (int i = 0; i < dates1.length; i++) {

            if (decimalTenCube) {
                // The fine scales keep raw values. The coarse scale rounds to whole units, so 1234
                // becomes (long)(123.4 + 0.5) = 123. Negative values are clamped to 0.
                dates1[i] = Math.max(0, dates1[i] / 1L);
            } else {
                dates1[i] = Math.max(0, (long) (dates1[i] / 10.0f + 0.5f));
            }

            // dateValue1 keeps the unscaled value for the label text and for the 10 to 49 scale,
            // before dates1 is overwritten with its share of full scale.
            dateValue1[i] = dates1[i];

            // The results are shares of maxValue in different units: tenths on the scale under 10
            // (raw 7 with maxValue 10 gives 7) and hundredths on the coarse scale (123 of 500
            // gives 24, truncated).
            if (decimalTenCube) {
                if (decimalTenSquare) {
                    dates1[i] = (long) (dates1[i] * 1L / maxValue);
                } else {
                    dates1[i] = (long) (dates1[i] * 10L / maxValue);
                }
            } else {
                dates1[i] = (long) (dates1[i] * 100L / maxValue);
            }

        }

        for (int i = 0; i < arrId.length; i += 2) {

            // Odd indexes are the current-year bars.
            ImageView img = (ImageView) findViewById(arrId[i + 1]);
            if (decimalTenCube) {
                if (decimalTenSquare) {
                    // The 10 to 49 scale works from the unscaled value with a fixed full scale of
                    // 5 units: raw 35 is 3.5 units, and 3.5 / 5 gives 0.7 of the bar height. This
                    // matches the 5 that getMaxValue returns in this range.
                    float progress = (dateValue1[i / 2] / 10.0f) / 5.0f;
                    // A bar whose scaled value is zero but whose raw value is positive gets a
                    // scale of 0.001 instead of 0; the raw list is read only when progress is
                    // zero.
                    if (progress == 0 && homeStates.gas.monthGas.get(0)[i / 2] > 0) {
                        img.setScaleY(0.001f);
                    } else {
                        img.setScaleY(progress);
                    }
                } else {
                    float progress = dates1[i / 2] / 10.0f;
                    if (progress == 0 && homeStates.gas.monthGas.get(0)[i / 2] > 0) {
                        img.setScaleY(0.001f);
                    } else {
                        img.setScaleY(progress);
                    }
                }
            } else {
                float progress = dates1[i / 2] / 100.0f;
                if (progress == 0 && homeStates.gas.monthGas.get(0)[i / 2] > 0) {
                    img.setScaleY(0.001f);
                } else {
                    img.setScaleY(progress);
                }
            }

            // The label's top is set to the bar's top edge, the image height times one minus the
            // bar fraction; the posted runnable below then lifts it by one and a half text sizes.
            final AutoResizeTextView textView = (AutoResizeTextView) findViewById(txtCurrResId[i / 2]);

            if (decimalTenCube) {
                if (decimalTenSquare) {
                    float y = img.getHeight() * (1 - (dateValue1[i / 2] / 10.0f) / 5.0f);
                    textView.setY(y);
                } else {
                    float y = img.getHeight() * (1 - (dates1[i / 2]) / 10.0f);
                    textView.setY(y);
                }
            } else {
                float y = img.getHeight() * (1 - (dates1[i / 2]) / 100.0f);
                textView.setY(y);
            }

            // The label is cleared first, so zero values show nothing. The fine scales show raw /
            // 10 with a decimal (raw 7 gives "0.7"); the coarse scale shows the rounded whole
            // value.
            textView.setAutoResizeText("");
            if (dateValue1[i / 2].longValue() > 0) {
                if (decimalTenCube) {
                    textView.setAutoResizeText(Float.toString(dateValue1[i / 2].longValue() / 10.0f));
                } else {
                    textView.setAutoResizeText(Long.toString(dateValue1[i / 2].longValue()));
                }
            }

            // Posted with no delay, so the lift runs after the current work on the UI thread and
            // applies to the y just set.
            textView.postDelayed(new Runnable() {
                @Override public void run() {
                    textView.setY(textView.getY() - textView.getTextSize() * 1.5f);
                }
            }, 0);
        }

        // The same steps for the previous-year series, drawn on the even arrId bars and
        // txtPrevResId labels and checked against monthGas index 1.
        Long[] dateValue2 = new Long[dates2.length];

        for (int i = 0; i < dates2.length; i++) {

            if (decimalTenCube) {
                dates2[i] = Math.max(0, dates2[i] / 1L);
            } else {
                dates2[i] = Math.max(0, (long) (dates2[i] / 10.0f + 0.5f));
            }

            dateValue2[i] = dates2[i];

            if (decimalTenCube) {
                if (decimalTenSquare) {
                    dates2[i] = (long) (dates2[i] * 1L / maxValue);
                } else {
                    dates2[i] = (long) (dates2[i] * 10L / maxValue);
                }
            } else {
                dates2[i] = (long) (dates2[i] * 100L / maxValue);
            }
        }

        for (int i = 0; i < arrId.length; i += 2) {

            ImageView img = (ImageView) findViewById(arrId[i]);

            if (decimalTenCube) {
                if (decimalTenSquare) {
                    float progress = (dateValue2[i / 2] / 10.0f) / 5.0f;
                    if (progress == 0 && homeStates.gas.monthGas.get(1)[i / 2] > 0) {
                        img.setScaleY(0.001f);
                    } else {
                        img.setScaleY(progress);
                    }
                } else {
                    float progress = dates2[i / 2] / 10.0f;
                    if (progress == 0 && homeStates.gas.monthGas.get(1)[i / 2] > 0) {
                        img.setScaleY(0.001f);
                    } else {
                        img.setScaleY(progress);
                    }
                }
            } else {
                float progress = dates2[i / 2] / 100.0f;
                if (progress == 0 && homeStates.gas.monthGas.get(1)[i / 2] > 0) {
                    img.setScaleY(0.001f);
                } else {
                    img.setScaleY(progress);
                }
            }

            final AutoResizeTextView textView = (AutoResizeTextView) findViewById(txtPrevResId[i / 2]);
            if (decimalTenCube) {
                if (decimalTenSquare) {
                    float y = img.getHeight() * (1 - (dateValue2[i / 2] / 10.0f) / 5.0f);
                    textView.setY(y);
                } else {
                    float y = img.getHeight() * (1 - (dates2[i / 2]) / 10.0f);
                    textView.setY(y);
                }
            } else {
                float y = img.getHeight() * (1 - (dates2[i / 2]) / 100.0f);
                textView.setY(y);
            }
            textView.setAutoResizeText("");
            if (dateValue2[i / 2].longValue() > 0) {
                if (decimalTenCube) {
                    textView.setAutoResizeText(Float.toString(dateValue2[i / 2].longValue() / 10.0f));
                } else {
                    textView.setAutoResizeText(Long.toString(dateValue2[i / 2].longValue()));
                }
            }

            textView.postDelayed(new Runnable() {
                @Override public void run() {
                    textView.setY(textView.getY() - textView.getTextSize() * 1.5f);
                }
            }, 0);
        }

        txt1 = (TextView) findViewById(R.id.prevYearMonthGas);
        txt2 = (TextView) findViewById(R.id.currYearMonthGas);

        // month[0] is used as a 1-based month, so it must be 1 to 12. The two totals read that
        // month from each year and show raw / 10 followed by the cubic-metre sign.
        if (homeStates.gas.monthGas.size() > 1) {
            txt1.setText(Utils.getDoubleString(1, homeStates.gas.monthGas.get(1)[homeStates.gas.month[0] - 1] / 10.0f) + "㎥");
            txt2.setText(Utils.getDoubleString(1, homeStates.gas.monthGas.get(0)[homeStates.gas.month[0] - 1] / 10.0f) + "㎥");
        } else {
            txt1.setText(Utils.getDoubleString(1, 0.0) + "㎥");
            txt2.setText(Utils.getDoubleString(1, 0.0) + "㎥");
        }

        // These captions replace the onCreate placeholders with the received month and years.
        String caption = String.format(getString(R.string.txt_name_year_month_gas_amount), homeStates.gas.month[0], homeStates.gas.years[3]);
        txt1 = (TextView) findViewById(R.id.txt_prevGasYear);
        txt1.setText(caption);

        caption = String.format(getString(R.string.txt_name_year_month_gas_amount), homeStates.gas.month[0], homeStates.gas.years[2]);
        txt1 = (TextView) findViewById(R.id.txt_currGasYear);
        txt1.setText(caption);

        caption = String.format(getString(R.string.txt_name_month_gas_amount_goal), homeStates.gas.month[0]);
        txt1 = (TextView) findViewById(R.id.currMonthGasGoal);
        txt1.setText(caption);

        // Draws the current month's daily chart and marks its tab selected.
        btnClick(findViewById(R.id.tab_daily_curr));
    }

    /**
     * Draws the daily chart for datesGas[position]: position 0 comes from tab_daily_curr and 1
     * from tab_daily_prev, and the same position picks the years and month entries for the header.
     * Scaling follows onKind with a single series, and getMaxValue gets flag 1 so that the
     * DateUnit labels are written.
     */
    public void onMonth(int position) {
        // These local day-bar ids shadow the yearly arrId field. The loops run 31 times, so the
        // datesGas entry needs at least 31 values.
        int arrId[] = { R.id.one_day, R.id.two_day, R.id.three_day, R.id.four_day, R.id.five_day, R.id.six_day, R.id.seven_day, R.id.eight_day, R.id.nine_day, R.id.ten_day,
                R.id.eleven_day, R.id.twelve_day, R.id.thirteen_day, R.id.fourteen_day, R.id.fifteen_day, R.id.sixteen_day, R.id.seventeen_day, R.id.eighteen_day,
                R.id.nineteen_day, R.id.twenty_day, R.id.twenty_one_day, R.id.twenty_two_day, R.id.twenty_three_day, R.id.twenty_four_day, R.id.twenty_five_day,
                R.id.twenty_six_day, R.id.twenty_seven_day, R.id.twenty_eight_day, R.id.twenty_nine_day, R.id.thirty_day, R.id.thirty_one_day };

        Long[] dates = homeStates.gas.datesGas.get(position);
        Long[] dateValue = new Long[dates.length];

        // Rescaling writes new values into dateValue, so the datesGas entry keeps its raw values
        // for the zero check below.
        System.arraycopy(dates, 0, dateValue, 0, dates.length);

        float maxValue = 0; // 가장큰값, 없으면 0

        for (long d : dateValue)
            maxValue = Math.max(maxValue, d);

        boolean decimalTenCube = false;
        boolean decimalTenSquare = false;
        if (maxValue < 50.0f) {
            if (maxValue < 10.0f) {
                decimalTenCube = true;
                decimalTenSquare = false;
            } else if (maxValue >= 10.0f) {
                decimalTenCube = true;
                decimalTenSquare = true;
            }
        }

        // Example: a largest day of 60 gives prcnt 6, which is at least half of 10, so the scale
        // is 10. A day of 60 then rounds to 6 and draws at 0.6 of the bar height.
        maxValue = getMaxValue((long) maxValue, 1);

        Long[] dateValue1 = new Long[dateValue.length];

        for (int i = 0; i < dateValue.length; i++) {

            if (decimalTenCube) {
                dateValue[i] = Math.max(0, dateValue[i] / 1L);
            } else {
                dateValue[i] = Math.max(0, (long) (dateValue[i] / 10.0f + 0.5f));
            }
            dateValue1[i] = dateValue[i];

            if (decimalTenCube) {
                if (decimalTenSquare) {
                    dateValue[i] = (long) (dateValue[i] * 1L / maxValue);
                } else {
                    dateValue[i] = (long) (dateValue[i] * 10L / maxValue);
                }
            } else {
                dateValue[i] = (long) (dateValue[i] * 100L / maxValue);
            }
        }

        for (int i = 0; i < arrId.length; i++) {

            ImageView img = (ImageView) findViewById(arrId[i]);

            if (decimalTenCube) {
                if (decimalTenSquare) {
                    float progress = (dateValue1[i] / 10.0f) / 5.0f;
                    if (progress == 0 && homeStates.gas.datesGas.get(position)[i] > 0) {
                        img.setScaleY(0.001f);
                    } else {
                        img.setScaleY(progress);
                    }
                } else {
                    float progress = dateValue[i] / 10.0f;
                    if (progress == 0 && homeStates.gas.datesGas.get(position)[i] > 0) {
                        img.setScaleY(0.001f);
                    } else {
                        img.setScaleY(progress);
                    }
                }
            } else {
                float progress = dateValue[i] / 100.0f;
                if (progress == 0 && homeStates.gas.datesGas.get(position)[i] > 0) {
                    img.setScaleY(0.001f);
                } else {
                    img.setScaleY(progress);
                }
            }

            final AutoResizeTextView textView = (AutoResizeTextView) findViewById(txtCurrDayResId[i]);
            if (decimalTenCube) {
                if (decimalTenSquare) {
                    float y = img.getHeight() * (1 - (dateValue1[i] / 10.0f) / 5.0f);
                    textView.setY(y);
                } else {
                    float y = img.getHeight() * (1 - (dateValue[i]) / 10.0f);
                    textView.setY(y);
                }
            } else {
                float y = img.getHeight() * (1 - (dateValue[i]) / 100.0f);
                textView.setY(y);
            }
            textView.setAutoResizeText("");
            if (dateValue1[i].longValue() > 0) {
                if (decimalTenCube) {
                    textView.setAutoResizeText(Float.toString(dateValue1[i].longValue() / 10.0f));
                } else {
                    textView.setAutoResizeText(Long.toString(dateValue1[i].longValue()));
                }
            }

            textView.postDelayed(new Runnable() {
                @Override public void run() {
                    textView.setY(textView.getY() - textView.getTextSize() * 1.5f);
                }
            }, 0);
        }

        // The header shows years[position] and month[position], each followed by its localized
        // suffix.
        TextView txt2 = (TextView) findViewById(R.id.currYearMonth);
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(String.format("%d%s", homeStates.gas.years[position], getString(R.string.year))).append(" ");
        strBuilder.append(String.format("%d%s", homeStates.gas.month[position], getString(R.string.month)));
        txt2.setText(strBuilder.toString());

        ScrollView svGas = (ScrollView) findViewById(R.id.scrollView1);
        svGas.scrollTo(0, 0);
    }

    /**
     * Picks the full scale for a chart and writes five axis labels. Under 10 the scale is 10, with
     * labels 0.2 to 1.0. Otherwise prcnt = maxValue / 10 has need digits, and the scale is 10^need
     * when prcnt is at least half of that, else half of it: 35 gives prcnt 3 and scale 5, 60 gives
     * 6 and scale 10, and 1234 gives 123 and scale 500.
     */
    @SuppressLint("DefaultLocale") public float getMaxValue(Long maxValue, int flag) {

        String prcntStr = String.format("%d", maxValue);
        int need = prcntStr.length();

        // 눈금 표시에 쓰는 값 (10 미만이면 1.0 기준)
        float unitValue = 1.0f;
        float targetValue = 10.0f;

        if (maxValue >= 10) {
            Long prcnt = (long) (maxValue / 10.0f);
            prcntStr = String.format("%d", prcnt);
            need = prcntStr.length();

            if (prcnt / Math.pow(10, need) >= 0.5) {
                targetValue = (float) (1.0f * Math.pow(10, need));
            } else {
                targetValue = (float) (0.5f * Math.pow(10, need));
            }

            if (prcnt <= 0 || targetValue <= 0) {
                targetValue = 1.0f;
            }
            unitValue = targetValue;
        }

        // A flag other than 0 or 1 leaves the array empty, so no labels are written. textId[0] is
        // Unit05 and gets the smallest tick.
        int textId[] = new int[0];
        if (flag == 0)
            textId = new int[] { R.id.MonthUnit05, R.id.MonthUnit04, R.id.MonthUnit03, R.id.MonthUnit02, R.id.MonthUnit01, };
        if (flag == 1)
            textId = new int[] { R.id.DateUnit05, R.id.DateUnit04, R.id.DateUnit03, R.id.DateUnit02, R.id.DateUnit01, };

        for (int i = 0; i < textId.length; i++) {
            TextView txt = (TextView) findViewById(textId[i]);
            // Tick i is (i + 1) fifths of unitValue, so a unit of 500 gives 100, 200, 300, 400 and
            // 500. When prcnt has more than two digits the ticks are printed as whole numbers;
            // otherwise they go through getDoubleString.
            float val = (float) (1.0 * (i + 1) * unitValue / textId.length);
            if (need > 2)
                txt.setText(String.format("%d", (int) val));
            else
                txt.setText(Utils.getDoubleString(1, val));
        }
        return targetValue;
    }

    /*
     * 저장 버튼 클릭시
     */
    public void onSave(View view) {
        // Only empty input is rejected here; the text is sent as typed, after trimming.
        EditText amount = (EditText) findViewById(R.id.gasAmount);
        String gasAmount = amount.getText().toString().trim();
        if (gasAmount.length() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.txt_gas_mount1, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = getConnectUrl(Constants.GAS_AMOUNT_SAVED);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("UserID", loadString("ID"));
        data.put("DeviceID", homeStates.gatewayID);
        data.put("GasAmount", gasAmount);
        ExHttpURLConnection.connect(url, data, new ExHttpURLConnection.ConnectListener() {
            @Override public void OnStart() {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
            }

            @Override public void OnFinish(final String result, int responseCode) {
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                            // The first pipe-separated field is the status: "0" and "3" each have
                            // their own message, and any other value shows a generic error. A null
                            // result shows nothing.
                            String recvStr = result.split("\\|")[0].trim();
                            if ("0".equals(recvStr)) {
                                MainApp.showToastShort(getString(R.string.register_check_no_server));
                            } else if ("3".equals(recvStr)) {
                                MainApp.showToastShort(getString(R.string.toast_msg_service_result_3_1));
                            } else {
                                // 기타 처리 알림창
                                MainApp.showToastShort(getString(R.string.loginMain_error_else));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Handles buttons by view id. It is also called directly by onCreate, onKind, the keyboard
     * listener and requestGasQuery, so each branch must work without a real click.
     */
    public void btnClick(View view) {
        if (view.getId() == R.id.btn_left) {
            finish();

        } else if (view.getId() == R.id.tab1 || view.getId() == R.id.tab2) {

            LinearLayout year = (LinearLayout) findViewById(R.id.year);
            LinearLayout lly_year = (LinearLayout) findViewById(R.id.lly_year);
            FrameLayout lly_year_text = (FrameLayout) findViewById(R.id.lly_year_text);
            LinearLayout lly_daily = (LinearLayout) findViewById(R.id.lly_daily);
            LinearLayout daily_year_month = (LinearLayout) findViewById(R.id.daily_year_month);

            // tab1 shows the three yearly layouts and hides the two daily ones; tab2 does the
            // reverse.
            if (view.getId() == R.id.tab1) {
                year.setVisibility(View.VISIBLE);
                lly_year.setVisibility(View.VISIBLE);
                lly_year_text.setVisibility(View.VISIBLE);
                lly_daily.setVisibility(View.GONE);
                daily_year_month.setVisibility(View.GONE);
            } else {
                year.setVisibility(View.GONE);
                lly_year.setVisibility(View.GONE);
                lly_year_text.setVisibility(View.GONE);
                lly_daily.setVisibility(View.VISIBLE);
                daily_year_month.setVisibility(View.VISIBLE);
            }
            Button btnTab1 = (Button) findViewById(R.id.tab1);
            btnTab1.setSelected(false);
            Button btnTab2 = (Button) findViewById(R.id.tab2);
            btnTab2.setSelected(false);

            view.setSelected(true);

            if (view.getId() == R.id.tab2) {
                // The daily chart is drawn from a posted runnable, so it runs after this click
                // handling, once the daily layouts have been set visible.
                daily_year_month.post(new Runnable() {
                    @Override public void run() {
                        btnClick(findViewById(R.id.tab_daily_curr));
                    }
                });
            }
        } else if (view.getId() == R.id.btnCheckBox01) {

            Button btn = (Button) findViewById(R.id.btnCheckBox01);
            // Each call flips the selected state, including the calls made after the keyboard
            // closes or after the goal is loaded.
            btn.setSelected(!btn.isSelected());

            byte month = homeStates.gas.month[0];
            // Needs a month of at least 1 and both years of monthGas; otherwise the percentage
            // label is left as it is.
            if (month > 0 && homeStates.gas.monthGas.size() > 1) {
                long gasCurrAmount = homeStates.gas.monthGas.get(0)[month - 1];
                EditText edtGas = (EditText) findViewById(R.id.gasAmount);
                String strGasTarget = edtGas.getText().toString().trim();
                long nGasTarget = 0;
                try {
                    // Text that is not a whole number clears the field and leaves the label
                    // unchanged.
                    nGasTarget = Long.parseLong(strGasTarget);
                } catch (Exception e) {
                    edtGas.setText("");
                    return;
                }

                TextView txt = (TextView) findViewById(R.id.gasTarget);
                if (nGasTarget == 0) {
                    txt.setText("--%");
                } else {
                    int rate = 0;
                    if (nGasTarget > 0) {
                        // Raw usage is turned into units by integer division before the percentage
                        // is taken: raw 1234 with a goal of 200 gives 123 * 100 / 200 = 61%. A
                        // negative goal shows 0%.
                        rate = (int) (gasCurrAmount / 10L * 100L / nGasTarget);
                    }
                    txt.setText(rate + "%");
                }
            }

        } else if (view.getId() == R.id.tab_daily_curr || view.getId() == R.id.tab_daily_prev) {
            // tab_daily_curr draws datesGas index 0 and tab_daily_prev index 1; both tabs are then
            // deselected and the clicked one is selected.
            if (view.getId() == R.id.tab_daily_curr) {
                onMonth(0);

            } else {
                onMonth(1);
            }
            Button btn = (Button) findViewById(R.id.tab_daily_curr);
            btn.setSelected(false);
            btn = (Button) findViewById(R.id.tab_daily_prev);
            btn.setSelected(false);

            view.setSelected(true);
        }
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to gestureDetector first, so a tap anywhere can hide the keyboard, and
        // is then dispatched normally; the detector's result does not affect the return value.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /*
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 하드웨어 키패드 열림/닫힘 상태 체크
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            // 외장 키보드 연결
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            // 외장 키보드 해제
        }
    }

}
