/*
 * Popup on the dialog_heater_anim layout with a question, confirm and cancel buttons and a close
 * icon. Unlike the other BaseDialog subclasses, it routes clicks to onConfirm, onCancel and
 * onColse. The events therefore go to the IOnColseDialogListener set with
 * setOnColseDialogListener, not to the IOnDialogListener.
 */
package com.smart.campus2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:热水机操作动画</p>
 *
 */

public class HeaterAnimDialog extends BaseDialog implements View.OnClickListener {
    private Button btn_confirm ;
    private Button btn_cancel;
    private TextView id_iv_ask;
    private ImageView iv_close;

    /**
     * 带有取消和确定
     * @param context
     * @param askText 询问文本
     * @param confirmText  确定文本
     * @param cancelText 取消文本
     */
    public HeaterAnimDialog(Context context, String askText, String confirmText, String cancelText) {
        super(context, R.layout.dialog_heater_anim);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        id_iv_ask = (TextView) findViewById(R.id.id_iv_ask);
        iv_close = (ImageView) findViewById(R.id.id_iv_close);

        id_iv_ask.setText(askText);
        btn_confirm.setText(confirmText);
        btn_confirm.setOnClickListener(this);
     
        btn_cancel.setText(cancelText);
        btn_cancel.setOnClickListener(this);
        iv_close.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
            // Each case cancels the dialog before notifying the listener; a click on any other
            // view does nothing.
            switch (view.getId()){
                case R.id.btn_confirm://确认
                    onConfirm();
                    break;
                case R.id.btn_cancel:
                    onCancel();
                    break;
                case R.id.id_iv_close://关闭
                    onColse();
                    break;
            }
    }
}
