/*
 * Confirmation popup on the dialog_comfirm layout that shows a question, a description and a
 * confirm button, and either hides the cancel button or labels it, depending on the constructor.
 * onClick routes clicks on confirm, cancel and the close icon to BaseDialog's Confirm, Cancel and
 * Colse. Each of these cancels the dialog and then calls the matching IOnDialogListener method, so
 * that listener must be set before the user can click.
 */
package com.smart.campus2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description: confirm  for over unpay?</p>
 *
 */

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private Button btn_confirm;
    private Button btn_cancel;
    private ImageView iv_close;
    private TextView iv_description;
    private TextView id_iv_ask;

    /**
     * @param context
     * @param askText 询问文本
     * @param descriptionText 描述文本
     * @param confirmText  确定文本
     */
    public ConfirmDialog(Context context, String askText,  String descriptionText,String confirmText) {
        // The four-argument form hides the cancel button with GONE and gives it no click listener,
        // so only confirm and the close icon respond.
        super(context, R.layout.dialog_comfirm);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        iv_description = (TextView) findViewById(R.id.id_iv_description);
        id_iv_ask = (TextView) findViewById(R.id.id_iv_ask);
        iv_close = (ImageView) findViewById(R.id.id_iv_close);

        iv_description.setText(descriptionText);
        id_iv_ask.setText(askText);
        btn_confirm.setText(confirmText);
        btn_confirm.setOnClickListener(this);

        btn_cancel.setVisibility(View.GONE);//隐藏取消按钮
        iv_close.setOnClickListener(this);

    }
    /**
     * The five-argument form shows the cancel button with cancelText and wires it, so all three
     * controls respond.
     */
    public ConfirmDialog(Context context, String askText,  String descriptionText,String confirmText, String cancelText) {
        super(context, R.layout.dialog_comfirm);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        iv_description = (TextView) findViewById(R.id.id_iv_description);
        id_iv_ask = (TextView) findViewById(R.id.id_iv_ask);
        iv_close = (ImageView) findViewById(R.id.id_iv_close);

        iv_description.setText(descriptionText);
        id_iv_ask.setText(askText);
        btn_confirm.setText(confirmText);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setText(cancelText);
        btn_cancel.setOnClickListener(this);
        iv_close.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
            // Each case closes the dialog through the base helper; clicks on any other view fall
            // through and are ignored.
            switch (view.getId()){
                case R.id.btn_confirm://确认
                    Confirm();
                    break;
                case R.id.btn_cancel:
                    Cancel();
                    break;
                case R.id.id_iv_close://关闭
                    Colse();
                    break;
            }
    }
}
