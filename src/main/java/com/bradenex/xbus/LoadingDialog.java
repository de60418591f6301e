/*
 * Loading dialog with a message and an animated icon. show and cancel post their work to a
 * main-looper handler, so either may be called from any thread, and the actual change happens
 * later.
 */
package com.bradenex.xbus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    private AnimationDrawable animationDrawable;
    private final Handler handler;
    private final ImageView ivIcon;
    private boolean isCancel = false;
    private String message = "努力加载中...";
    private final TextView tvMessage;

    public LoadingDialog(Context context) {
        // Touching outside does not dismiss it; the views are looked up once, after the layout is
        // set.
        super(context, R.style.dialog_loading);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_progress_loading);
        this.tvMessage = (TextView) findViewById(R.id.tvMessage);
        this.ivIcon = (ImageView) findViewById(R.id.ivIcon);
        // Bound to the context's main looper, so posted work runs on the UI thread.
        this.handler = new Handler(context.getMainLooper());
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        // Read only inside show, so a new message appears at the next show call.
        this.message = message;
    }

    public boolean isCancel() {
        return this.isCancel;
    }

    @Override
    public void show() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.this.isCancel = false;
                LoadingDialog.super.show();
                LoadingDialog.this.tvMessage.setText(LoadingDialog.this.message);
                // The icon's background must be an AnimationDrawable; stopping it before starting
                // restarts it from the first frame each time the dialog is shown.
                LoadingDialog.this.animationDrawable = (AnimationDrawable) LoadingDialog.this.ivIcon.getBackground();
                LoadingDialog.this.animationDrawable.stop();
                LoadingDialog.this.animationDrawable.start();
            }
        });
    }

    @Override
    public void cancel() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // isCancel turns true only once this posted runnable runs, not when cancel
                // returns.
                LoadingDialog.this.isCancel = true;
                // A dialog never shown has no animation to stop.
                if (LoadingDialog.this.animationDrawable != null) {
                    LoadingDialog.this.animationDrawable.stop();
                }
                LoadingDialog.super.cancel();
            }
        });
    }
}
