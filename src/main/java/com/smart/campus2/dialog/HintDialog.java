/*
 * Notice showing a description, a question and a third text, with one confirm button. Clicking it
 * closes the dialog and calls IOnDialogListener.OnConfirm through BaseDialog.Confirm.
 */
package com.smart.campus2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:购物车情况-商城下单</p>
 *
 */

public class HintDialog extends BaseDialog implements View.OnClickListener {
    private Button btn_confirm ;

    private TextView id_iv_description;
    private TextView id_iv_ask;
    private TextView id_tv_make_text;
    /**
     * @param context
     * @param description 描述文本
     * @param ask 选择内容文本
     * @param make_text  制作文本
     */
    public HintDialog(Context context, String description, String ask, String make_text) {
        super(context, R.layout.dialog_hint);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        // The click listener is attached before the texts are filled; the order does not matter,
        // because no click can arrive during construction.
        btn_confirm.setOnClickListener(this);
        id_iv_description = (TextView) findViewById(R.id.id_iv_description);
        id_iv_ask = (TextView) findViewById(R.id.id_iv_ask);
        id_tv_make_text = (TextView) findViewById(R.id.id_tv_make_text);


        id_iv_description.setText(description);
        id_iv_ask.setText(ask);
        id_tv_make_text.setText(make_text);
    }

    @Override
    public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_confirm://确认
                    Confirm();
                break;

            }
    }
}
