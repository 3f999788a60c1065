/*
 * Lets the user change the account's phone number in two server steps: request a verification code
 * for the typed number, then submit the number with the received code. Each button click builds
 * its own ModifyMoblieManager and listener, so results reach the UI through callbacks rather than
 * return values. A successful code request locks the verification button for 60 seconds using
 * mHandler. A successful change stores the new number as the account, clears the login and
 * registration flags and opens LoginActivity.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.ModifyMoblieManager;
import com.smart.campus2.utils.UIHelper;

public class ModifyMoblieActivity extends BaseActivity implements View.OnClickListener {
    private EditText id_et_moblie;
    private EditText id_et_code;
    private Button id_btn_verification;
    /**
     * Main-thread handler that owns the delayed unlock of the verification button; its pending
     * callbacks are dropped in onDestroy.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitleVisable(View.VISIBLE);
        setTopTitleVisable(View.VISIBLE);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        getTopTitle().setComTitle(R.string.modify_moblie);
        getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
        setContentView(R.layout.activity_modify_moblie);
        id_et_moblie = (EditText) findViewById(R.id.id_et_moblie);
        id_et_code = (EditText) findViewById(R.id.id_et_code);
        id_btn_verification = (Button) findViewById(R.id.id_btn_verification);
        // Both buttons share this activity as listener and are told apart by view id in onClick.
        id_btn_verification.setOnClickListener(this);
        findViewById(R.id.id_btn_confirm).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending unlock runnable so it cannot touch the button after the activity is
        // gone, and so the activity it references is not held for the rest of the 60 seconds.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_verification:
                // The number is trimmed so surrounding spaces are not sent with the code request.
                String moblie = id_et_moblie.getText().toString().trim();
                ModifyMoblieManager modifyMoblieManager = new ModifyMoblieManager();
                modifyMoblieManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                    @Override
                    public void OnStart() {
                    }

                    @Override
                    public void OnError(String error, String msg) {
                        // A failed request returns the button to its unlocked label, enabled state
                        // and selector background so the user can ask again.
                        UIHelper.showToast(ModifyMoblieActivity.this, msg);
                        id_btn_verification.setText("验证");
                        id_btn_verification.setEnabled(true);
                        id_btn_verification.setBackground(getResources().getDrawable(R.drawable.selector_big_btn));
                    }

                    @Override
                    public void OnSucceed() {
                        UIHelper.showToast(ModifyMoblieActivity.this, "发送验证码成功");
                        id_btn_verification.setText("已发送");
                        // The button is disabled only after a successful send, which blocks
                        // further code requests during the cooldown; the hint colour replaces the
                        // selector background while it is locked.
                        id_btn_verification.setEnabled(false);
                        id_btn_verification.setBackgroundColor(getResources().getColor(R.color.hint_color));
                        // 60000 ms is 60 seconds; after that the runnable restores the same label,
                        // enabled state and background that OnError uses.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                id_btn_verification.setText("验证");
                                id_btn_verification.setEnabled(true);
                                id_btn_verification.setBackground(getResources().getDrawable(R.drawable.selector_big_btn));
                            }
                        },60000);
                    }

                    @Override
                    public void OnEnd(String result) {

                    }
                });
                modifyMoblieManager.getModifyMoblieCode(moblie);
                break;
            case R.id.id_btn_confirm:
                // Declared final because the success callback reads it later to store the new
                // account number.
                final String phone = id_et_moblie.getText().toString().trim();
                String code = id_et_code.getText().toString().trim();
                ModifyMoblieManager manager = new ModifyMoblieManager();
                manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                    @Override
                    public void OnStart() {

                    }

                    @Override
                    public void OnError(String error, String msg) {
                        UIHelper.showToast(ModifyMoblieActivity.this, msg);
                    }

                    @Override
                    public void OnSucceed() {
                        UIHelper.showToast(ModifyMoblieActivity.this, "修改成功");
                        // The new number becomes the stored account and the login and registration
                        // flags are cleared, so the user must sign in again through the
                        // LoginActivity opened below.
                        AppPreference.I().setAccount(phone);
                        AppPreference.I().setLogin(false);
                        AppPreference.I().setRegStatus(false);
                        UIHelper.closeActivity();
                        startActivity(new Intent(ModifyMoblieActivity.this,LoginActivity.class));
                    }

                    @Override
                    public void OnEnd(String result) {
                    }
                });
                // The request carries the number in the field at confirm time, which can differ
                // from the number the code was sent to if the field was edited in between.
                manager.modifyMoblie(phone, code);
                break;
        }
    }
}
