/*
 * Single-button notice on the dialog_guide layout with a message and a confirm button. Clicking
 * the button closes the dialog and calls IOnDialogListener.OnConfirm through BaseDialog.Confirm.
 * The two constructors differ only in the message type.
 */
package com.smart.campus2.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:提示弹出框</p>
 *
 */

public class GuideDialog extends BaseDialog implements View.OnClickListener {
        private Button btn_confirm;
        private TextView id_iv_ask;



    public GuideDialog(Context context, String askText, String confirmText) {
            super(context, R.layout.dialog_guide);
            btn_confirm = (Button) findViewById(R.id.btn_confirm);
            id_iv_ask = (TextView) findViewById(R.id.id_iv_ask);

            id_iv_ask.setText(askText);

            btn_confirm.setText(confirmText);
            btn_confirm.setOnClickListener(this);
        }

    /**
     * Accepts a SpannableStringBuilder so the message can carry styled spans such as coloured or
     * bold ranges.
     */
    public GuideDialog(Context context, SpannableStringBuilder askText, String confirmText) {
        super(context, R.layout.dialog_guide);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        id_iv_ask = (TextView) findViewById(R.id.id_iv_ask);

        id_iv_ask.setText(askText);

        btn_confirm.setText(confirmText);
        btn_confirm.setOnClickListener(this);
    }



    @Override
        public void onClick(View view) {
            // Only the confirm button has this listener, so the switch has a single case.
            switch (view.getId()){
                case R.id.btn_confirm:
                    Confirm();
                    break;
            }
        }
    }
