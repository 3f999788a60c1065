/*
 * Non-cancelable notice with a time text set through setTime and one mISee button, whose
 * caller-supplied handler must dismiss the dialog.
 */
package com.smart.campus2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:退款提示</p>
 */

public class RefundDialog extends Dialog {

    private TextView mTime;


    public RefundDialog(Context context) {
        super(context, R.style.dialog);
        setCancelable(false);


        setContentView(R.layout.dialog_refund);


        mTime = findViewById(R.id.mTime);

    }

    public void setTime(String time) {
        mTime.setText(time);
    }

    /**
     * Sets the mISee button's click handler, not a listener on the dialog itself.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.mISee).setOnClickListener(listener);
    }

}
