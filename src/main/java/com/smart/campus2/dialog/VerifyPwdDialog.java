/*
 * Password check popup with a title, a text field, and confirm and cancel buttons labelled by the
 * caller. Confirm reads the field, trims it and passes the result to BaseDialog.pwdConfirm, which
 * closes the dialog and calls InputDialogListener.OnConfirm. Cancel goes to pwdCancel. Both paths
 * need the listener set with setOnInputDialogListener.
 */
package com.smart.campus2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:校验密码弹出框--确认是重要操作or删除列表</p>
 *
 */

public class VerifyPwdDialog extends BaseDialog implements View.OnClickListener {
private Button btn_confirm,btn_cencel;
    private EditText et_verify_pwd;
    private Context context;
    private TextView tv_title;

    public VerifyPwdDialog(Context context, String title, String confirmText, String cencelText) {
        super(context, R.layout.dialog_verify_pwd);
        this.context = context;
        tv_title= (TextView) findViewById(R.id.tv_title);
        et_verify_pwd = (EditText) findViewById(R.id.et_verify_pwd);
        btn_confirm =  (Button) findViewById(R.id.btn_confirm);
        btn_cencel =  (Button) findViewById(R.id.btn_cencel);
        tv_title.setText(title);
        btn_confirm.setText(confirmText);
        btn_cencel.setText(cencelText);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cencel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_confirm://确认
                // Trimming removes only the outer whitespace, so "  12 " becomes "12" and input of
                // only spaces reaches the listener as an empty string.
                String pwd= et_verify_pwd.getText().toString().trim();
                pwdConfirm(pwd);
                break;
            case R.id.btn_cencel://取消
                pwdCancel();
                break;

        }
    }

}
