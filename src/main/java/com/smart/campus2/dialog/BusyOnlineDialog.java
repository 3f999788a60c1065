package com.smart.campus2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:busy online dialog</p>
 */

public class BusyOnlineDialog extends Dialog {


    private TextView mMessage;


    /**
     * Back key and outside touch cannot close it. Only the caller's mYes listener can.
     */
    public BusyOnlineDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setCancelable(false);

        setContentView(R.layout.dialog_busy_online);


        mMessage = findViewById(R.id.mMessage);


        // An overlay window type, so it can show above other apps (from Android 8 only
        // TYPE_APPLICATION_OVERLAY is allowed). It needs the overlay permission to be granted.
        getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);


    }


    public void setMessage(String message) {

        mMessage.setText(message);
    }

    /**
     * mYes has no listener until this is called. The listener must dismiss the dialog itself,
     * because nothing else can.
     */
    public void setOnYesBtnLisenter(View.OnClickListener onClickListener) {
        findViewById(R.id.mYes)
                .setOnClickListener(onClickListener);

    }
}
