package com.kd.SmartTokRus.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A label that shrinks its text size so the text fits its width. The size set in the layout is
 * the largest it uses.
 */
public class AutoResizeTextView extends TextView {
    private float maxSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSize = getTextSize();
    }

    /**
     * Sets the text and fits its size to the width; an empty string clears the label.
     */
    public void setAutoResizeText(String text) {
        setText(text);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    // Text width grows in step with the text size, so the size is scaled by the width ratio.
    // Before layout the width is 0, and onSizeChanged fits the text later.
    private void fitText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(maxSize);
        float textWidth = paint.measureText(getText().toString());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textWidth > width ? maxSize * width / textWidth : maxSize);
    }
}
