/*
 * Full-screen translucent dialog with a title, a message and up to two buttons, whose views are
 * looked up by fixed ids in the chosen layout. Constructors only store values. onCreate, which
 * runs when the dialog is first shown, dims the background, inflates the layout, fills in the
 * title and content text and attaches the click listeners. The password input is read back through
 * getInputText, which answers only for the router password layout.
 */
package com.kd.SmartTokRus.activity.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kd.SmartTokRus.R;

/**
 * Dialog on a translucent no-title theme. onCreate inflates mLayout, or a_custom_dialog when no
 * layout was given.
 */
public class CustomDialog extends Dialog {

    private TextView mTitleView;
    private TextView mContentView;
    private EditText mPasswordInput;
    private Button mLeftButton;
    private Button mRightButton;

    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    private String mTitle;
    /**
     * Public, and set only by the nine-argument constructor; in setLayout a null hint hides the
     * password input.
     */
    public String mHint;
    private String mContent;
    private String mStringLeft;
    private String mStringRight;
    /**
     * Zero means no layout was passed, which is what the shorter constructors leave.
     */
    private int mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from default window parameters, so only the dim flag and an amount of 0.8, a
        // strong darkening behind the dialog, are applied.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(mLayout != 0 ? mLayout : R.layout.a_custom_dialog);
        // Every layout used needs these ids: a missing title or message view throws on setText
        // below, while a missing password field just leaves mPasswordInput null.
        mPasswordInput = (EditText)findViewById(R.id.edit_password);
        mTitleView = (TextView)findViewById(R.id.text_title);
        mContentView = (TextView)findViewById(R.id.text_msg);
        mLeftButton = (Button)findViewById(R.id.button_left);
        mRightButton = (Button)findViewById(R.id.button_right);
        mTitleView.setText(mTitle);
        mContentView.setText(mContent);
        // Listeners attach as a pair or as the left one alone; a right listener without a left one
        // is never attached, and a button with no listener does nothing when tapped.
        if(mLeftClickListener!=null && mRightClickListener!=null) {
            mLeftButton.setOnClickListener(mLeftClickListener);
            mRightButton.setOnClickListener(mRightClickListener);
        } else if(mLeftClickListener!=null && mRightClickListener==null) {
            mLeftButton.setOnClickListener(mLeftClickListener);
        }
    }

    /**
     * Single-button form: content stays null, so the message view shows empty text.
     */
    public CustomDialog(Context context, String title,
                        View.OnClickListener singleListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mLeftClickListener = singleListener;
    }

    public CustomDialog(Context context, String title, String content,
                        View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mContent =content;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
    }

    /**
     * Leaves every field unset, so onCreate shows the default layout with no text and no
     * listeners.
     */
    public CustomDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * The button strings are read only by the private helpers, not by onCreate.
     */
    public CustomDialog(Context context, int layout, String title, String content,
                        View.OnClickListener leftListener, String leftstring) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mLayout = layout;
        this.mTitle = title;
        this.mContent = content;
        this.mLeftClickListener = leftListener;
        this.mStringLeft = leftstring;
    }

    public CustomDialog(Context context, int layout, String title, String content,
                        View.OnClickListener leftListener, View.OnClickListener rightListener,String leftString,String rightString) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mLayout = layout;
        this.mTitle = title;
        this.mContent = content;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
        this.mStringLeft= leftString;
        this.mStringRight= rightString;
    }

    public CustomDialog(Context context, int layout, String title, String content,
                        View.OnClickListener leftListener, View.OnClickListener rightListener, String leftString, String rightString, String hint) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mLayout = layout;
        this.mTitle = title;
        this.mContent = content;
        this.mHint = hint;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
        this.mStringLeft= leftString;
        this.mStringRight= rightString;
    }

    /**
     * Both branches find the same views and make the message scrollable; only the non-default
     * branch also finds the password field and hides it when there is no hint.
     */
    private void setLayout() {
        if(mLayout==R.layout.a_custom_dialog) {
            mTitleView = (TextView)findViewById(R.id.text_title);
            mContentView = (TextView)findViewById(R.id.text_msg);
            mContentView.setMovementMethod(new ScrollingMovementMethod());
            mLeftButton = (Button)findViewById(R.id.button_left);
            mRightButton = (Button)findViewById(R.id.button_right);
        } else {
            mTitleView = (TextView)findViewById(R.id.text_title);
            mContentView = (TextView)findViewById(R.id.text_msg);
            mContentView.setMovementMethod(new ScrollingMovementMethod());
            mPasswordInput = (EditText)findViewById(R.id.edit_password);
            if(mHint==null)
                mPasswordInput.setVisibility(View.GONE);
            mLeftButton = (Button)findViewById(R.id.button_left);
            mRightButton = (Button)findViewById(R.id.button_right);
        }
    }

    private void setTitle(String title) {
        mTitleView.setText(title);
    }

    private void setContent(String content) {
        mContentView.setText(content);
    }

    private void setHint(String hint) {
        mPasswordInput.setHint(hint);
    }

    /**
     * Button labels are left as the router password layout defines them.
     */
    private void setLeftButtonTxt(String text) {
        if(mLayout==R.layout.a_custom_diaglog_router_password) {
        } else {
            mLeftButton.setText(text);
        }
    }

    private void setRightButtonTxt(String text) {
        if(mLayout==R.layout.a_custom_diaglog_router_password) {
        } else {
            mRightButton.setText(text);
        }
    }

    /**
     * Unlike onCreate, attaches nothing unless both listeners are given.
     */
    private void setClickListener(View.OnClickListener left, View.OnClickListener right) {
        if(left!=null && right!=null) {
            mLeftButton.setOnClickListener(left);
            mRightButton.setOnClickListener(right);
        }
    }

    /**
     * Returns null unless mLayout is the router password layout.
     */
    public String getInputText() {
        if(mLayout==R.layout.a_custom_diaglog_router_password)
            return mPasswordInput.getText().toString();
        else
            return null;
    }
}
