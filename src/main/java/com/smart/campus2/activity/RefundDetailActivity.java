/*
 * Shows one refund application, fetched by the "id" intent extra through
 * RefundHistoryManager.getDetail, as text fields plus a vertical list of progress rows. The
 * server's process value is kept in status and decides what the bottom button does. With status 1
 * it offers cancellation through a ConfirmDialog and cancelApply, which returns RESULT_OK and
 * closes the screen. Any other non-negative status opens the doubt page or the service center.
 * status stays -1 until details load, so earlier taps are ignored.
 */
package com.smart.campus2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.RefundDetails;
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.RefundHistoryManager;
import com.smart.campus2.utils.UIHelper;

import java.util.List;

//退款详情
public class RefundDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Refund item id from the intent; sent with both the detail request and the cancel request.
     */
    private String id; //退款项id
    private String doubt_url; //问题
    private TextView tv_refund_money, tv_refund_status, tv_refund_time, tv_refund_user, tv_refund_account, tv_refund_id, tv_refund_reason;
    private LinearLayout ll_process;
    private Button btn_apply_or_doubt; //底部按钮
    /**
     * Stays -1 until the detail response sets it, which lets onClick tell "not loaded yet" apart
     * from real statuses.
     */
    private int status = -1; //申请状态，默认-1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitleVisable(View.VISIBLE);
        getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
        getTopTitle().setComTitle("退款详情");
        setContentView(R.layout.activity_refund_detail);

        id = getIntent().getStringExtra("id");
        // finish() only schedules closing; onCreate carries on and init still runs with the empty
        // or null id.
        if (TextUtils.isEmpty(id)) finish();

        init();
    }

    private void init() {
        tv_refund_money = (TextView) findViewById(R.id.tv_refund_money);
        tv_refund_status = (TextView) findViewById(R.id.tv_refund_status);
        tv_refund_time = (TextView) findViewById(R.id.tv_refund_time);
        tv_refund_user = (TextView) findViewById(R.id.tv_refund_user);
        tv_refund_account = (TextView) findViewById(R.id.tv_refund_account);
        tv_refund_id = (TextView) findViewById(R.id.tv_refund_id);
        tv_refund_reason = (TextView) findViewById(R.id.tv_refund_reason);
        btn_apply_or_doubt = (Button) findViewById(R.id.btn_apply_or_doubt);
        btn_apply_or_doubt.setOnClickListener(this);
        ll_process = (LinearLayout) findViewById(R.id.ll_process);

        RefundHistoryManager manager = new RefundHistoryManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(RefundDetailActivity.this);
            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.dismissDialog();
                UIHelper.showToast(RefundDetailActivity.this, msg);
            }

            @Override
            public void OnSucceed() {
                UIHelper.dismissDialog();
            }

            @Override
            public void OnEnd(String result) {
                // Besides filling the fields, the parsed details set doubt_url and status, which
                // onClick reads later.
                RefundDetails details = new Gson().fromJson(result, RefundDetails.class);
                if (details != null) {
                    tv_refund_money.setText(details.getAmt().toString());
                    tv_refund_status.setText(details.getTitle());
                    tv_refund_time.setText(details.getApply_time());
                    tv_refund_user.setText(details.getReal_name());
                    tv_refund_account.setText(details.getAccount());
                    tv_refund_id.setText(details.getIdentifier());
                    tv_refund_reason.setText(details.getApply_reason());
                    doubt_url = details.getDoubt_url(); //赋值问题url
                    status = details.getProcess(); //赋值申请状态用于判断点击底部按钮功能
                    //加载进度条
                    List<RefundDetails.ProcessesBean> processes = details.getProcesses();
                    LayoutInflater inflater = LayoutInflater.from(RefundDetailActivity.this);
                    // One inflated row per process entry is appended to ll_process; rows are only
                    // added, never cleared, and init runs once per activity instance.
                    for (int i = 0; i < processes.size(); i++) {
                        RefundDetails.ProcessesBean processesBean = processes.get(i);
                        View view = inflater.inflate(R.layout.item_refund_detail_progress, null);
                        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image_progress);
                        TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
                        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                        tv_text.setText(processesBean.getTitle());
                        tv_time.setText(processesBean.getTime());
                        // The first row always gets the "applying" icon and highlight colour
                        // whatever its status. Later rows use status 1, 2 or 3. Any other value
                        // leaves the layout's default icon and text colour.
                        if (i == 0) { //第一个状态为申请
                            iv_image.setImageResource(R.drawable.icon_refund_applying);
                            tv_text.setTextColor(getResources().getColor(R.color.default_color));
                        } else { //1:已完成 2:退款中 3:退款失败
                            switch (processesBean.getStatus()) {
                                case 1:
                                    iv_image.setImageResource(R.drawable.icon_refund_complete);
                                    tv_text.setTextColor(getResources().getColor(R.color.default_color));
                                    break;
                                case 2:
                                    iv_image.setImageResource(R.drawable.icon_refund_process);
                                    tv_text.setTextColor(getResources().getColor(R.color.font_default_color));
                                    break;
                                case 3:
                                    iv_image.setImageResource(R.drawable.icon_refund_fail);
                                    tv_text.setTextColor(getResources().getColor(R.color.orange_color));
                                    break;
                            }
                        }
                        ll_process.addView(view);
                    }
                    // The button label follows the same status test as onClick, so the text and
                    // the action match.
                    if (status == 1)
                        btn_apply_or_doubt.setText("取消申请"); //已申请可取消
                    else
                        btn_apply_or_doubt.setText("我有疑问");
                }
            }
        });
        manager.getDetail(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply_or_doubt:
                // Taps before the details arrive, while status is still -1, do nothing.
                if (status >= 0) {
                    if (status == 1) { //我要取消
                        ConfirmDialog dialog = new ConfirmDialog(this, "退款申请？", "确定取消", "点着玩", "确定");
                        // cancelApply is wired to the dialog's OnCancel callback; OnConfirm and
                        // OnCosle do nothing.
                        dialog.setOnDialogListener(new IOnDialogListener() {
                            @Override
                            public void OnCancel() {
                                cancelApply();
                            }

                            @Override
                            public void OnConfirm() {

                            }

                            @Override
                            public void OnCosle() {

                            }
                        }).show();
                    } else { //我有疑问
                        // With no doubt URL from the server, the user goes to the service center;
                        // otherwise the URL opens in ProblemDetailsActivity with an empty title.
                        if (TextUtils.isEmpty(doubt_url)) {
                            Intent intent = new Intent(this, ServiceCenterActivity.class);
                            startActivity(intent, EnterType.Enter_From_Right);
                        } else {
                            Intent intent = new Intent(this, ProblemDetailsActivity.class);
                            intent.putExtra("title", "");
                            intent.putExtra("url", doubt_url);
                            startActivity(intent, EnterType.Enter_From_Right);
                        }
                    }
                }
                break;
        }
    }

    //取消退款申请
    private void cancelApply() {
        // Success is handled in OnSucceed and the OnEnd body is ignored. RESULT_OK tells the
        // starting activity that the application was cancelled before this screen closes with the
        // slide-out animation.
        RefundHistoryManager manager = new RefundHistoryManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(RefundDetailActivity.this);
            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.dismissDialog();
                UIHelper.showToast(RefundDetailActivity.this, msg);
            }

            @Override
            public void OnSucceed() {
                UIHelper.dismissDialog();
                UIHelper.showToast(getApplicationContext(), "取消申请成功");
                RefundDetailActivity.this.setResult(RESULT_OK);
                RefundDetailActivity.this.finish();
                RefundDetailActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }

            @Override
            public void OnEnd(String result) {

            }
        });
        manager.cancelApply(id);
    }
}
