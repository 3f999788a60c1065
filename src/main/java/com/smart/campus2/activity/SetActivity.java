/*
 * Settings screen showing the stored nickname and account, with two actions: closing the account
 * (logging out) and changing the phone number. One onClick serves both the screen's rows and the
 * buttons of the bottom dialog, since the activity is registered as their listener. Changing the
 * number first checks the password with the server and opens the edit screen only if the check
 * succeeds.
 */
package com.smart.campus2.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.dialog.InputDialogListener;
import com.smart.campus2.dialog.VerifyPwdDialog;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.UserManager;
import com.smart.campus2.utils.UIHelper;

/**
 * 设置页
 *
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_account_name;
    private TextView tv_moblie;

    /**
     * Bottom dialog built by the close-account row; btn_cancel exists only inside it, so this
     * field is always set before that click cancels it.
     */
    private Dialog dialog;

    private static final int MODIFY_MOBLIE=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitleVisable(View.VISIBLE);
        setTopTitleVisable(View.VISIBLE);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        getTopTitle().setComTitle(R.string.set);
        getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
        setContentView(R.layout.activity_set);
        tv_account_name = (TextView) findViewById(R.id.tv_account_name);
        tv_moblie = (TextView) findViewById(R.id.tv_moblie);
        // Values come from AppPreference and are read once, when the screen is created.
        tv_account_name.setText(AppPreference.I().getNickName());
        tv_moblie.setText(AppPreference.I().getAccount());
        findViewById(R.id.rl_close_account).setOnClickListener(this);
        findViewById(R.id.rl_modify_moblie).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_confirm:
               // Logging out clears the login and registration flags, then UIHelper.closeActivity
               // runs before the login screen opens.
               AppPreference.I().setLogin(false);
               AppPreference.I().setRegStatus(false);
               UIHelper.closeActivity();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_close_account:
                dialog = new Dialog(this, R.style.bottom_dialog);
                dialog.setContentView(R.layout.dialog_bottom_close_account);
                dialog.getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
                // Both dialog buttons route back into this onClick through the activity listener.
                dialog.findViewById(R.id.btn_confirm).setOnClickListener(this);
                dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
                dialog.show();
                break;
            case R.id.rl_modify_moblie:
                final VerifyPwdDialog verifyPwdDialog = new VerifyPwdDialog(this,"请输入密码","确定","取消");
                verifyPwdDialog.setOnInputDialogListener(new InputDialogListener() {

                    @Override
                    public void OnConfirm(String pwd) {
                        // An empty password is ignored: no request is sent and the dialog gives no
                        // feedback.
                        if(!TextUtils.isEmpty(pwd)){
                           //请求验证密码
                            UserManager userManager = new UserManager();
                            userManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                                @Override
                                public void OnStart() {

                                }

                                @Override
                                public void OnError(String errorCode, String msg) {
                                    // The server's message is shown as given.
                                    UIHelper.showToast(SetActivity.this,msg);
                                }

                                @Override
                                public void OnSucceed() {
                                  // The edit screen opens only after the password check reports
                                  // success.
                                  startActivity(new Intent(SetActivity.this, ModifyMoblieActivity.class));
                                }

                                @Override
                                public void OnEnd(String result) {

                                }


                            });
                            userManager.verifyPwd(pwd);// 验证旧密码

                        }


                    }

                    @Override
                    public void OnCancel() {


                        verifyPwdDialog.cancel();

                    }
                }).show();
                break;

            case R.id.btn_cancel:
                dialog.cancel();
                break;
        }
    }

}
