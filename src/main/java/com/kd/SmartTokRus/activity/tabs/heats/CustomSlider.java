/*
 * Drives a vertical temperature slider. Dragging a knob inside a background pad, or calling goPlus
 * and goMinus, changes an internal value that maps linearly to the knob's Y offset. The displayed
 * temperature is that value mirrored across the range. The constructor defers measuring and touch
 * setup until the container is laid out, and every visual update is posted to the same container,
 * so geometry and text are applied after layout. A temperature badge fades in on a touch or button
 * press and fades out on release.
 */
package com.kd.SmartTokRus.activity.tabs.heats;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.utils.Utils;

public class CustomSlider implements View.OnTouchListener {
    protected String Tag = CustomSlider.class.getSimpleName();

    private View parent;
    private LinearLayout control;
    /**
     * Knob Y at the moment of ACTION_DOWN; drag positions are this value plus the finger's
     * vertical travel.
     */
    private float controlY = 0;
    /**
     * Pad height, which stays zero until the posted runnable in the constructor has run.
     */
    private float viewHeight = 0;
    public float unit = 0.5f;

    public float minValue = 10;
    public float maxValue = 40;
    /**
     * curValue grows downward, with minValue at the top of the pad, while revValue is the shown
     * temperature: with range 10 to 40, curValue 30 gives revValue 20.
     */
    public float curValue = 30;
    public float revValue = 30;
    public boolean isShowTemp = false;
    private float xPosition = 0;
    private float yPosition = 0;
    private boolean isTouched = false;

    public CustomSlider(final View parent) {
        this.parent = parent;
        // Runs after layout so pad sizes are known; the pad only starts receiving touches from
        // then, and controlLayout is made square at the pad's width.
        parent.findViewById(R.id.container).post(new Runnable() {
            @Override
            public void run() {
                View pad = parent.findViewById(R.id.controlBg);
                pad.setOnTouchListener(CustomSlider.this);
                CustomSlider.this.viewHeight = pad.getHeight();
                View layout = parent.findViewById(R.id.controlLayout);
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.width = pad.getWidth();
                params.height = pad.getWidth();
                layout.setLayoutParams(params);
            }
        });
        control = ((LinearLayout)parent.findViewById(R.id.control));


    }

    private float getControlY() {
        // Top of the hit band, which is the bottom controlLayout-sized square of the knob,
        // measured up from the knob's bottom edge.
        return control.getY() + control.getHeight() - getControlHeight();
    }

    private float getControlHeight() {
        return parent.findViewById(R.id.controlLayout).getHeight();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            xPosition = event.getX();
            yPosition = event.getY();

            // A drag starts only if the press lands within that band; presses elsewhere record
            // positions but leave isTouched false, so later moves are ignored.
            if(yPosition >= getControlY() && yPosition <= (getControlY() + getControlHeight())) {
                isTouched = true;
                View txtTemp = parent.findViewById(R.id.imgTemp);
                txtTemp.setAlpha(1);
                AnimationSet set = new AnimationSet(true);
                set.setInterpolator(new AccelerateInterpolator());
                set.setFillAfter(true);
                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(300);
                fadeIn.setFillAfter(true);

                fadeIn.setAnimationListener(null);

                set.addAnimation(fadeIn);
                txtTemp.setAnimation(set);
                txtTemp.startAnimation(fadeIn);
            }

            controlY = control.getY();
        }

        if (action == MotionEvent.ACTION_MOVE) {
            float currentX = event.getX();
            float currentY = event.getY();

            boolean reachedTop = control.getY() <= 0;
            boolean reachedBottom = (control.getY() + control.getHeight()) >= viewHeight;

            // Movement is skipped only when the knob touches both the top and the bottom at once.
            if (isTouched && !(reachedTop && reachedBottom)) {
                float deltaY = currentY - yPosition;
                curValue = getUpdateValueY(controlY + deltaY);
                refreshUI();
            }
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if(isTouched) {
                isTouched = false;
                refreshUI();
                View txtTemp = parent.findViewById(R.id.imgTemp);
                Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(2000);
                fadeOut.setFillAfter(true);

                fadeOut.setAnimationListener(null);
                txtTemp.startAnimation(fadeOut);
            }

        }
        // Returning true for every action consumes the gesture, so the pad keeps receiving MOVE
        // and UP events.
        return true;
    }

    /**
     * Lowering curValue moves the knob up and raises the shown temperature by one unit; goMinus
     * does the reverse.
     */
    public void goPlus() {
        curValue -= unit;
        refreshUI();

        showAnimation();
    }

    public void goMinus() {
        curValue += unit;
        refreshUI();

        showAnimation();
    }

    private void showAnimation() {
        final View txtTemp = parent.findViewById(R.id.imgTemp);
        txtTemp.setAlpha(1);
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateInterpolator());
        set.setFillAfter(true);
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);

        fadeIn.setAnimationListener(null);

        set.addAnimation(fadeIn);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        // The fade-in lasts 300 ms, and the fade-out starts at 1000 ms and runs 2000 ms, so the
        // badge is fully gone about 3 seconds after the press.
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(2000);
        fadeOut.setFillAfter(true);

        fadeOut.setAnimationListener(null);

        set.addAnimation(fadeOut);

        txtTemp.setAnimation(set);
        txtTemp.startAnimation(set);
    }

    @SuppressLint("DefaultLocale")
    private void refreshUI() {
        parent.findViewById(R.id.container).post(new Runnable() {
            @Override
            public void run() {
                // Clamping happens inside the posted runnable, so until it runs curValue can sit
                // outside minValue..maxValue.
                if (curValue > maxValue) {
                    curValue = maxValue;
                }
                if (curValue < minValue) {
                    curValue = minValue;
                }

                revValue = maxValue - (curValue-minValue);

                String revTemp = Utils.getDoubleString(1, revValue);

                ((TextView) parent.findViewById(R.id.txtTemp)).setText(revTemp);

                ImageView imgControl = ((ImageView) parent.findViewById(R.id.imgControlTemp));

                // isShowTemp picks the second ball drawable and writes the temperature on the
                // knob; otherwise the knob text is cleared.
                if(isShowTemp) {
                    imgControl.setBackgroundResource(R.drawable.heat_btn_thermometer_ball2);

                    TextView txtControl = ((TextView) parent.findViewById(R.id.txtControlTemp));
                    txtControl.setBackgroundResource(R.drawable.heat_btn_thermometer_ball2);
                    txtControl.setText(Utils.getDoubleString(1, revValue));

                } else {
                    imgControl.setBackgroundResource(R.drawable.heat_btn_thermometer_ball);

                    TextView txtControl = ((TextView) parent.findViewById(R.id.txtControlTemp));
                    txtControl.setBackgroundResource(R.drawable.heat_btn_thermometer_ball);
                    txtControl.setText("");

                }

                control.setY(getPositionY(curValue));

            }
        });
    }

    public void refreshUI(float val) {
        this.revValue = val;
        // Converts a shown temperature to the internal value: with range 10 to 40, val 35 gives
        // curValue 15, placing the knob near the top.
        this.curValue = (maxValue - (this.revValue - minValue));
        refreshUI();
    }

    public void hideUI() {
        View txtTemp = parent.findViewById(R.id.imgTemp);
        txtTemp.setAlpha(0);
    }

    private float getPositionY(float val) {
        // Pixels per degree across the free travel, which is the pad height minus the knob height;
        // getValueY divides by the same factor to invert it.
        float ret = (viewHeight - control.getHeight()) / (maxValue - minValue);
        return ret * (val - minValue);
    }

    private float getValueY(float position) {
        float ret = (viewHeight - control.getHeight()) / (maxValue - minValue);
        return position / ret;
    }

    private float getUpdateValueY(float position) {
        float ret = (getValueY(position) + minValue);
        ret = ret > maxValue ? (maxValue) : ret;
        ret = ret < minValue ? minValue : ret;

        int intValue = (int)ret;
        float value1 = intValue;
        float value2 = intValue + unit;
        // Snaps down to a whole number or to whole plus unit: 23.7 becomes 23.5 and 23.3 becomes
        // 23.
        ret = ret < value2 ? value1 : value2;

        return ret;
    }
}
