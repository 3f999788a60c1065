/*
 * Non-cancelable popup with a settable message. The No button is wired here to dismiss, while the
 * caller supplies the Yes action, which must close the dialog itself if needed.
 */
package com.smart.campus2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:有没有结账的订单</p>
 */

public class HasOrderUnCheckOutDialog extends Dialog {

    private TextView mMessage;

    public HasOrderUnCheckOutDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        // With setCancelable(false) the back key does not close it, so the buttons are the way
        // out.
        setCancelable(false);

        setContentView(R.layout.dialog_has_order_uncheck);

        mMessage = findViewById(R.id.mMessage);

        findViewById(R.id.mNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setMessage(String msg) {

        mMessage.setText(msg);
    }

    public void setOnYesClickLisenter(View.OnClickListener onClickListener) {
        findViewById(R.id.mYes)
                .setOnClickListener(onClickListener);

    }
}
