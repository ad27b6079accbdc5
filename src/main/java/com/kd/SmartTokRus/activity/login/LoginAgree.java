/*
 * Terms-agreement screen that shows a web document with two checkboxes and moves on to
 * registration only when both are ticked. onCreate starts the progress message, sets up the
 * WebView and reads the stored model type plus the member, id and device extras. btnClick then
 * handles every button. Agreeing opens LoginRegister_espmodule with those extras and mode 1 when
 * the model type is "5", and otherwise opens LoginRegisters with no extras. KDWebViewClient keeps
 * navigation inside the WebView, ends the progress message when a page finishes and cancels pages
 * that have certificate errors.
 */
package com.kd.SmartTokRus.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.utils.Utils;

public class LoginAgree extends BaseActivity {
    private Button btnAgree;
    private Button btnDisAgree;
    private ImageButton btnCheck01;
    private ImageButton btnCheck02;
    /**
     * bCheckClick flags record whether each box is ticked. The isBtnCheck flags start true and
     * choose the image for the next click, so each pair always holds opposite values.
     */
    private boolean bCheckClick01 = false;
    private boolean bCheckClick02 = false;
    private boolean isBtnCheck01 = true;
    private boolean isBtnCheck02 = true;
    private WebView webview;
    /**
     * Empty until onCreate loads the stored USER_MODEL value.
     */
    private String modelType = "";

    String memberExtra, idExtra, deviceExtra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_agree);

        Utils.setVisible(sView, R.id.txt_model_title, View.VISIBLE);
        Utils.setVisible(sView, R.id.lly_bottom2, View.VISIBLE);
        ((TextView) findViewById(R.id.txt_model_title)).setText(R.string.login_agree_title);
        ((Button) findViewById(R.id.btn_disagree)).setText(R.string.model_disagree);
        ((Button) findViewById(R.id.btn_agree)).setText(R.string.model_agree);
        findViewById(R.id.btn_right).setVisibility(View.GONE);
        findViewById(R.id.btn_right2).setVisibility(View.GONE);

        // PROCESS_START and PROCESS_END (the latter sent in onPageFinished) bracket the document load.
        this.m_CommonHandler.sendMessageDelayed(Message.obtain(this.m_CommonHandler, PROCESS_START), 100);
        this.webview = (WebView) findViewById(R.id.agree_view);

        initWebView();

        Intent intent = this.getIntent();

        // Read from storage, not from the intent, and it decides which registration screen follows
        // agreement.
        modelType = this.loadString("USER_MODEL");

        memberExtra = intent.getStringExtra("member");
        idExtra = intent.getStringExtra("id");
        // Kept only to be passed on to LoginRegister_espmodule, under the same "deivce" key the
        // other screens use.
        deviceExtra = intent.getStringExtra("deivce");
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {
        this.webview.getSettings().setJavaScriptEnabled(true);
        this.webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webview.getSettings().setSavePassword(false);
        this.webview.getSettings().setSaveFormData(false);
        // LOAD_NO_CACHE makes each visit fetch the document from the network.
        this.webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webview.setWebViewClient(new KDWebViewClient());
        this.webview.setVerticalScrollBarEnabled(true);
        this.webview.setVerticalScrollbarOverlay(true);
        this.webview.setHorizontalScrollBarEnabled(true);
        this.webview.setHorizontalScrollbarOverlay(true);
        this.webview.setScrollbarFadingEnabled(true);
        // A fixed 100 percent text zoom stops the document from following the system font scale.
        this.webview.getSettings().setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Loaded once at creation. The progress message sent in onCreate is ended by
        // onPageFinished.
        this.webview.loadUrl("https://privacy.vendor.example/docs/view?serviceCode=7&docType=P");
    }

    public void btnClick(View view) {
        if (view == null) {
            return;
        }

        // The checkbox is looked up again on every click rather than being kept from onCreate.
        if (view.getId() == R.id.btnCheckBox01) {
            this.btnCheck01 = (ImageButton) findViewById(R.id.btnCheckBox01);
            if (btnCheck01 != null) {
                // On the first click isBtnCheck01 is true, so the checked image is set, then it
                // flips to false and bCheckClick01 to true. A second click reverses both.
                btnCheck01.setImageResource(isBtnCheck01 ? R.drawable.loginagree_check_btn : R.drawable.loginagree_uncheck_btn);
                isBtnCheck01 = !isBtnCheck01;
                bCheckClick01 = !bCheckClick01;
            }
        }

        // Hidden in onCreate. When clicked it returns to LoginMain, clearing the screens above it,
        // and closes this one.
        if(view.getId() == R.id.btn_right2) {
            Intent loginAgree = new Intent(this, LoginMain.class);
            loginAgree.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginAgree.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(loginAgree);
            finish();
        }

        if (view.getId() == R.id.btnCheckBox02) {
            this.btnCheck02 = (ImageButton) findViewById(R.id.btnCheckBox02);
            if (btnCheck02 != null) {
                btnCheck02.setImageResource(isBtnCheck02 ? R.drawable.loginagree_check_btn : R.drawable.loginagree_uncheck_btn);
                isBtnCheck02 = !isBtnCheck02;
                bCheckClick02 = !bCheckClick02;
            }
        }

        // Disagree closes this screen without setting a result.
        if (view.getId() == R.id.btn_disagree) {
            finish();
        }

        if (view.getId() == R.id.btn_agree) {
            // Both boxes must be ticked. This screen stays open under the next one because finish
            // is not called.
            if (bCheckClick01 && bCheckClick02) {
                // The constant comes first, so a null model type falls through to LoginRegisters
                // instead of throwing.
                if("5".equals(modelType)) {
                    Intent espagree = new Intent(this, LoginRegister_espmodule.class);
                    espagree.putExtra("member", memberExtra);
                    espagree.putExtra("id", idExtra);
                    espagree.putExtra("deivce", deviceExtra);
                    espagree.putExtra("mode",1);
                    startActivity(espagree);
                } else {
                    Intent agree = new Intent(this, LoginRegisters.class);
                    startActivity(agree);
                }
            } else {
                // With either box unticked, a non-cancelable dialog shows agree_alert_content with
                // a single OK button.
                AlertDialog.Builder popupBuilder = Utils.getOSDefaultDialog(this);

                popupBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                popupBuilder.setTitle(R.string.remotesetting_push_alert);
                popupBuilder.setMessage(R.string.agree_alert_content);
                popupBuilder.setCancelable(false);
                popupBuilder.show();
            }
        }
    }

    private class KDWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads inside this WebView and returning true stops any other app from
            // handling it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs for every finished page, including pages reached through links, so
            // PROCESS_END can be sent more than once.
            LoginAgree.this.m_CommonHandler.sendMessageDelayed(Message.obtain(LoginAgree.this.m_CommonHandler, PROCESS_END), 100);
            LoginAgree.this.webview.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            String message;
            // Date-invalid, generic and unknown errors share the second message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_EXPIRED:
                case SslError.SSL_IDMISMATCH:
                case SslError.SSL_UNTRUSTED:
                    message = LoginAgree.this.getString(R.string.ssl_msg_1);
                    break;
                case SslError.SSL_DATE_INVALID:
                case SslError.SSL_INVALID:
                default:
                    message = LoginAgree.this.getString(R.string.ssl_msg_2);
                    break;
            }
            // Cancelling before the alert means the page is never shown, and OK only closes the
            // alert.
            handler.cancel();
            new AlertDialog.Builder(LoginAgree.this)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }
}
