/*
 * Shows the given message with one button and closes when that button is pressed.
 */
package com.smart.campus2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:错误提示框，只有一个确定按钮</p>
 */
public class ErrorDialog extends BaseDialog implements View.OnClickListener {

    public ErrorDialog(Context context, String msg) {
        super(context, R.layout.dialog_error);
        ((TextView) findViewById(R.id.id_tv_msg)).setText(msg);
        // Only the confirm button gets this listener, so a click anywhere else in the layout
        // leaves the dialog open.
        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
