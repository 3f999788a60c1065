/*
 * Registers a new account from a mobile number, an SMS code, a password and a school, and posts
 * them to the server's "reg" endpoint. The verify button calls sendVerCode, which requests a code
 * by GET. On success it disables the button and starts a thread that sends message 1 to handler
 * about once a second, and handler counts time down until the button is restored. The field tag is
 * the stop flag shared by handler, that thread and onDestroy. The school id reaches sid through
 * onActivityResult, and verMoblie must run before either request because it fills mobile.
 */
package com.smart.campus2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.School;
import com.smart.campus2.http.AbstractHttpResponseHandler;
import com.smart.campus2.http.OnWebLoadListener;
import com.smart.campus2.utils.QlUtils;
import com.smart.campus2.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

/** * 输入注册信息 */
public class Register02Activity extends BaseActivity implements View.OnClickListener {
    private EditText id_et_moblie, et_pwd, et_cd;
    private Button id_btn_verification;
    private String mobile;
    /**
     * Serves both as the request code and as the result code that onActivityResult expects back
     * from the school picker.
     */
    private int REQUEST_SCHOOL = 100;
    private TextView tv_school;
    /**
     * Id of the chosen school, set only in onActivityResult and sent as "sid" on registration.
     */
    private String sid;
    /**
     * Shared by both requests: each OnStart assigns it and the matching OnSuccess or OnError
     * dismisses it.
     */
    private ProgressDialog dialog = null;
    /**
     * Stop flag for the countdown thread. It is written on the UI thread by handler and onDestroy
     * and read by the worker loop.
     */
    private boolean tag;
    /**
     * Seconds left on the countdown, restored to 60 whenever a countdown ends.
     */
    private int time = 60;
    /**
     * Starts false, so the first tap on the eye icon takes the "hide" branch in onClick.
     */
    private boolean isHidePwd;
    private ImageView iv_hide_pwd;
    private EditText et_code;
    // 验证码按钮倒计时
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Ticks only change the label while the button is disabled. Starting at 60,
                    // the label shows 60s, 59s and so on down to 0s. The decrement then makes time
                    // -1, so the reset below runs on that same tick, about 61 ticks after the
                    // start.
                    if (!id_btn_verification.isEnabled()) {
                        id_btn_verification.setText(time + "s");
                        time--;
                    }
                    if (time < 0) {
                        // Setting tag ends the worker loop after its current sleep, so no further
                        // ticks are queued.
                        tag = true;
                        time = 60;
                        id_btn_verification.setEnabled(true);
                        id_btn_verification.setText("获取验证码");
                        id_btn_verification.setTextColor(getResources().getColor(
                                R.color.bg_color));
                        id_btn_verification.setBackgroundResource(R.drawable.selector_big_btn);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarBgColor(getResources().getColor(R.color.theme_color));
        setTopTitleVisable(View.VISIBLE);
        getTopTitle().setComTitle(R.string.register_account);
        setContentView(R.layout.activity_register_s);
        initView();
    }

    private void initView() {
        id_et_moblie = (EditText) findViewById(R.id.id_et_moblie);
        // Prefills the number passed in by the starting activity under the "mobile" extra; the
        // user may still edit it.
        id_et_moblie.setText(getIntent().getStringExtra("mobile"));
        id_btn_verification = (Button) findViewById(R.id.id_btn_verification);
        id_btn_verification.setOnClickListener(this);
        et_pwd = (EditText) findViewById(R.id.id_et_pwd);
        tv_school = (TextView) findViewById(R.id.id_et_school);
        et_cd = (EditText) findViewById(R.id.id_et_code);
        tv_school.setOnClickListener(this);
        findViewById(R.id.id_btn_register).setOnClickListener(this);
        findViewById(R.id.id_arrow_right).setOnClickListener(this);
        iv_hide_pwd = (ImageView) findViewById(R.id.iv_hide_pwd);
        iv_hide_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_verification:
                sendVerCode();
                break;
            case R.id.id_btn_register://注册
                // Reads the mobile field into mobile, which the request map below uses; a bad number stops here.
                if (!verMoblie())
                    return;
                //注册功能
                String cd = et_cd.getText().toString();
                // Checks run in this order: code, password present, then length. Only the first
                // failing check shows a toast.
                if (TextUtils.isEmpty(cd)) {
                    UIHelper.showToast(this, "验证码不能为空");
                    return;
                }
                String pwd = et_pwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    UIHelper.showToast(this, "密码不能为空");
                    return;
                }
                // Accepted passwords are 6 to 20 characters inclusive. For example, "abc12" (5) is
                // rejected and "abcdef" (6) passes.
                if (pwd != null && pwd.length() < 6) {
                    UIHelper.showToast(this, "密码不能少于六位");
                    return;
                } else if (pwd != null && pwd.length() > 20) {
                    UIHelper.showToast(this, "密码不能大于二十位");
                    return;
                }
                AbstractHttpResponseHandler httpHandler = new AbstractHttpResponseHandler();
                httpHandler.setOnWebLoadListener(new OnWebLoadListener() {

                    @Override
                    public void OnStart() {
                        dialog = ProgressDialog.show(Register02Activity.this, "", "正在提交数据,请稍后...", true);
                    }

                    @Override
                    public void OnSuccess(int statusCode, String content) {
                        // Both callbacks assume OnStart already created the dialog.
                        dialog.dismiss();
                        UIHelper.showToast(Register02Activity.this, "注册成功");
                        // UIHelper.closeActivity is called before LoginActivity is started.
                        UIHelper.closeActivity();
                        startActivity(new Intent(Register02Activity.this,
                                LoginActivity.class));
                    }

                    @Override
                    public void OnError(int statusCode, String message) {
                        dialog.dismiss();
                        UIHelper.showToast(Register02Activity.this, message);
                    }

                });
                Map<String, String> map = new HashMap<String, String>();
                map.put("m", mobile);
                map.put("pwd", pwd);
                // The password is sent twice, once as "pwd" and once as the confirmation "cfm",
                // because the form has no separate confirm field.
                map.put("cfm", pwd);
                map.put("sid", sid);
                map.put("cd", cd);
                String url = AppContext.API + "reg";
                httpHandler.StartLoad(url, false, map, AbstractHttpResponseHandler.Method.POST);
                break;
            case R.id.iv_hide_pwd:
                // Each tap flips isHidePwd and swaps the icon and the input type of the password
                // field.
                if (isHidePwd) {
                    isHidePwd = false;
                    iv_hide_pwd.setImageResource(R.drawable.unhide_pwd);
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isHidePwd = true;
                    iv_hide_pwd.setImageResource(R.drawable.hide_pwd);
                    et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.id_et_school://选择学校
            // Both the school text and the arrow open the picker. The "fromRegister" extra is read
            // by SchoolChooseActivity.
            case R.id.id_arrow_right://选择学校
                Intent intent = new Intent(this, SchoolChooseActivity.class);
                intent.putExtra("fromRegister", true);
                startActivityForResult(intent,
                        REQUEST_SCHOOL);
                break;
        }
    }

    private void sendVerCode() {
        if (!verMoblie())
            return;
        AbstractHttpResponseHandler httpHandler = new AbstractHttpResponseHandler();

        httpHandler.setOnWebLoadListener(new OnWebLoadListener() {

            @Override
            public void OnStart() {
                dialog = ProgressDialog.show(Register02Activity.this, "", "正在发送短信验证码,请稍后...", true);
            }

            @Override
            public void OnSuccess(int statusCode, String content) {
                dialog.dismiss();
                UIHelper.showToast(Register02Activity.this, "短信验证码已经发送成功");
                // If a countdown is already running, the button is disabled, so a repeated success
                // only shows the toast and starts no second thread.
                if (!id_btn_verification.isEnabled())
                    return;
                id_btn_verification.setEnabled(false);
                id_btn_verification.setBackgroundColor(getResources().getColor(R.color.hint_color));
                id_btn_verification.setTextColor(getResources().getColor(
                        R.color.black_line));
                // tag must be cleared before the thread starts, or its while loop would exit at
                // once.
                tag = false;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        while (!tag) {

                            try {
                                // It sleeps before sending, so the first "60s" label appears about
                                // one second after the code is sent.
                                Thread.sleep(1000);
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }).start();

            }

            @Override
            public void OnError(int statusCode, String message) {
                dialog.dismiss();
                // 400 and 409 get fixed messages. Any other status shows the server's message
                // text.
                switch (statusCode) {
                    case 400:
                        UIHelper.showToast(Register02Activity.this, "手机号无效");
                        break;
                    case 409:
                        UIHelper.showToast(Register02Activity.this, "手机号已经被占有");
                        break;
                    default:
                        UIHelper.showToast(Register02Activity.this, message);
                        break;
                }
            }
        });
        // The request uses the mobile value that verMoblie just read from the field.
        String url = AppContext.API + "reg/vc?m=" + mobile;//获取验证码
        httpHandler.StartLoad(url, false, null, AbstractHttpResponseHandler.Method.GET);

    }

    /**
     * Shows a toast and answers false for an empty or badly formatted number; mobile keeps the
     * text read from the field.
     */
    private boolean verMoblie() {
        mobile = id_et_moblie.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            UIHelper.showToast(this, "手机号不能为空");
            return false;
        } else {
            boolean phoneNOValid = QlUtils.isPhoneNOValid(mobile);
            if (!phoneNOValid) {
                UIHelper.showToast(this, "手机号格式不正确");
                return false;
            }
        }
        return true;
    }

    /**
     * 选择学校
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker must finish with result code 100. A cancelled picker or any other code leaves
        // sid and the label unchanged.
        if (requestCode == REQUEST_SCHOOL && resultCode == REQUEST_SCHOOL) {
            School s = (School) data.getSerializableExtra("school");
            if (s != null) {
                sid = s.getId();
                // Besides filling sid for the request, the id is saved in AppPreference.
                AppPreference.I().setSchoolId(sid);//保存用户选择的学校id
                tv_school.setText(s.getName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown thread, and removeCallbacksAndMessages(null) drops any ticks already
        // queued, so handler does not touch the button after the activity is destroyed.
        tag = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
