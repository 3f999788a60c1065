/*
 * Popup on the dialog_mall layout with a question, a description and a confirm button. The
 * four-argument constructor hides the cancel button, and the five-argument one labels and wires
 * it. Clicks route to BaseDialog's Confirm and Cancel, which close the dialog and call the
 * IOnDialogListener. This dialog wires no close icon, so OnCosle is not reached from here.
 */
package com.smart.campus2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:商城-确认订单界面点击提交</p>
 *
 */

public class MallDialog extends BaseDialog implements View.OnClickListener {
    private Button btn_confirm ;
    private Button btn_cancel;
    private TextView iv_description;
    private TextView id_iv_ask;


    /**
     * @param askText 询问文本
     * @param descriptionText 描述文本
     * @param confirmText  确定文本
     */
    public MallDialog(Context context, String askText, String descriptionText, String confirmText) {
        super(context, R.layout.dialog_mall);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        iv_description = (TextView) findViewById(R.id.id_iv_description);
        id_iv_ask = (TextView) findViewById(R.id.id_iv_ask);

        iv_description.setText(descriptionText);
        id_iv_ask.setText(askText);
        btn_confirm.setText(confirmText);
        btn_confirm.setOnClickListener(this);

        // GONE removes the button from the layout so it takes no space, and the button gets no
        // click listener.
        btn_cancel.setVisibility(View.GONE);//隐藏取消按钮

    }
    public MallDialog(Context context, String askText, String descriptionText, String confirmText, String cancelText) {
        super(context, R.layout.dialog_mall);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        iv_description = (TextView) findViewById(R.id.id_iv_description);
        id_iv_ask = (TextView) findViewById(R.id.id_iv_ask);

        iv_description.setText(descriptionText);
        id_iv_ask.setText(askText);
        btn_confirm.setText(confirmText);
        btn_confirm.setOnClickListener(this);

        btn_cancel.setText(cancelText);
        btn_cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_confirm://确认
                Confirm();
                break;
            case R.id.btn_cancel:
                Cancel();
                break;
        }
    }
}
