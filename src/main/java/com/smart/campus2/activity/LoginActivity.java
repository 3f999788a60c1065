/*
 * Account login screen. It checks that both fields are filled, then POSTs a password-grant token
 * request to AppContext.IP + "token". On a non-empty success body it marks the user as logged in
 * and saves the parsed OperationResult. It also clears the first-use flag, registers the device
 * for push if needed, records the OS name and opens the main screen. The last saved username is
 * pre-filled, and the progress dialog field links OnStart to the error and success callbacks.
 */
package com.smart.campus2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.OperationResult;
import com.smart.campus2.http.AbstractHttpResponseHandler;
import com.smart.campus2.http.OnWebLoadListener;
import com.smart.campus2.utils.OSHelper;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.utils.UserDeviceRegistrationHelper;

import java.util.HashMap;
import java.util.Map;

/**
 *  帐号登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_account,et_pwd;
    /**
     * Created in OnStart and dismissed in OnError or OnSuccess; those callbacks dismiss it without
     * a null check, so they rely on OnStart having run first.
     */
    private ProgressDialog dialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarBgColor(getResources().getColor(R.color.bg_color));
        setContentView(R.layout.activity_login);
        et_account=(EditText)findViewById(R.id.id_et_account);
        et_pwd=(EditText)findViewById(R.id.id_et_pwd);

        // Pre-fills the account field with the username stored by an earlier successful response,
        // when there is one.
        String name=AppPreference.I().getSaveUserName();
        if(!TextUtils.isEmpty(name)){
            et_account.setText(name);
        }

    }

    /**
     * Handles three buttons: login, register and forgot password. The latter two slide in from the
     * right.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_dl:
                Login();
                break;
            case R.id.id_btn_register:
                startActivity(new Intent(this,Register02Activity.class),EnterType.Enter_From_Right);
                break;
            case R.id.id_btn_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class), EnterType.Enter_From_Right);
                break;
        }
    }

    /**
     * 帐号登录
     */
    private void Login(){
        final String username=et_account.getText().toString();
        final String password=et_pwd.getText().toString();
        // Username is checked first, so when both fields are empty only the username toast
        // appears.
        if(TextUtils.isEmpty(username)){
            UIHelper.showToast(LoginActivity.this,"用户名不能为空");
        }else if(TextUtils.isEmpty(password)){
            UIHelper.showToast(LoginActivity.this,"密码不能为空");
        }else{
            AbstractHttpResponseHandler h=new AbstractHttpResponseHandler();
            h.setOnWebLoadListener(new OnWebLoadListener() {
                @Override
                public void OnStart() {
                    dialog=ProgressDialog.show(LoginActivity.this, "","正在登录,请稍后...", true);
                }

                @Override
                public void OnError(int code, String error) {
                    dialog.dismiss();
                    // Code 0 shows an unreachable message, 400 shows wrong account or password,
                    // and any other code shows the raw code and error text.
                    switch(code){
                        case 0:
                            UIHelper.showToast(LoginActivity.this,"无法访问");
                            break;
                        case 400:
                            UIHelper.showToast(LoginActivity.this, "账号或者密码不正确");
                            break;
                        default:
                            UIHelper.showToast(LoginActivity.this, "code:" + code+" error:"+error);
                            break;
                    }
                }

                @Override
                public void OnSuccess(int code, String json) {
                    // The username is saved before the body is checked, so it is stored even when
                    // the body turns out to be empty.
                    AppPreference.I().setSaveUsername(et_account.getText().toString());
                    // With an empty body the dialog is dismissed and the user stays on this screen
                    // with no message.
                    if(!TextUtils.isEmpty(json)){
                        Gson g=new Gson();
                        OperationResult o=g.fromJson(json, OperationResult.class);

                        AppPreference.I().setLogin(true);
                        AppPreference.I().setAccount(username);

                        /* 将登录用户保存起来 */
                        AppContext.getInstance().saveObject(o,
                                OperationResult.class.getSimpleName());
                        // Clearing this flag makes LauncherActivity skip the guide pages on later
                        // starts.
                        AppPreference.I().putBoolean("isfirstuse", false);

                        /* 以下是用户注册推送服务 */
                        String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
                        // The school id serves as the push tag, which the registration helper
                        // receives together with the username.
                        String tag = AppPreference.I().getSchoolId();
                        //这里的tag主要用来单独组播学校推送和用户个人推送逻辑
                        if(AppPreference.I().getRegStatus()==false) {
                            UserDeviceRegistrationHelper.Reg(getApplicationContext(), registrationID, tag, username);
                        }

                        AppPreference.I().setClient(OSHelper.getOSName());

                        dialog.dismiss();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class),EnterType.Enter_From_Right);
                        // Finishing the login screen means Back from the main screen does not
                        // return here.
                        finish();
                    }else{
                        dialog.dismiss();
                    }


                }
            });
            // Form fields of an OAuth2-style resource-owner password grant: grant_type, username
            // and password.
            Map<String, String> map = new HashMap<>();
            map.put("grant_type","password");
            map.put("username",username);
            map.put("password",password);
            h.StartLoad(AppContext.IP+"token",false,map,AbstractHttpResponseHandler.Method.POST);
        }
    }



}
