/*
 * Non-cancelable popup whose message and single mISee button handler come from the caller, since
 * nothing here dismisses the dialog.
 */
package com.smart.campus2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:有没有做完的退款</p>
 */

public class HasRefundUnFinishedDialog extends Dialog {

    private TextView mMessage;

    public HasRefundUnFinishedDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setCancelable(false);

        setContentView(R.layout.dialog_has_refund_unfinish);

        mMessage = findViewById(R.id.mMessage);

    }

    public void setMessage(String msg) {

        mMessage.setText(msg);
    }

    /**
     * The handler receives the clicked view and must dismiss the dialog itself.
     */
    public void setOnISeeBtnClickLisenter(View.OnClickListener onClickListener) {
        findViewById(R.id.mISee)
                .setOnClickListener(onClickListener);

    }
}
