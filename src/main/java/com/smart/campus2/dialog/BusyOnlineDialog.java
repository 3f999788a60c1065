package com.smart.campus2.dialog;

import android.app.Dialog;
import android.content.Context;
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


        // A system alert window type, so it can show above other apps. It needs the overlay
        // permission to be granted.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);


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
