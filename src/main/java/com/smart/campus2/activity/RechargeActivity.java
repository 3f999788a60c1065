/*
 * Lets the user pick a recharge amount and a payment channel, both loaded from the "rcg/cfg"
 * endpoint each time the screen resumes, then places an order and hands the returned payload to
 * the chosen payment SDK. Taps in onItemClick store amount, itm_id and payType. onClick checks
 * them, and charge sends them through ReChargeOrderManager. After a one-second delay the response
 * is dispatched by payType. Alipay runs PayTask on a worker thread and reports back through
 * mHandler, while WeChat sends a PayReq through IWXAPI. Success arrives as the
 * "com.smart.campus2.pay.success" broadcast, and the registered receiver turns it into
 * setResult(9000) and finish.
 */
package com.smart.campus2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.OperationResult;
import com.smart.campus2.bean.RechargeAmount;
import com.smart.campus2.bean.RechargeChanner;
import com.smart.campus2.bean.RechargeItem;
import com.smart.campus2.bean.SimpleModel;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.ReChargeOrderManager;
import com.smart.campus2.utils.AppUtils;
import com.smart.campus2.utils.PayResult;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.utils.ViewHolder;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView mGridView;
    private ListView mListView;
    private Button mRechargeBtn;

    private List<RechargeItem> rechargeItems;
    private List<RechargeChanner> rechargeChans;

    private RechagheAdapter mRechagheAdapter;
    private RechagheWayAdapter mRechagheWayAdapter;
    /**
     * The row views currently highlighted in the grid and the list, kept so the previous highlight
     * can be cleared when another row is tapped; null until the first tap.
     */
    private View mItemSelectView, mWaySelectView;
    /**
     * Starts as an empty string rather than null so onClick's isEmpty check works before any
     * channel is chosen; it later holds the channel's getTp value, matched against "alipay",
     * "tenpay" and "unionpay" in charge.
     */
    private String payType = "";
    /**
     * Amount text from the tapped RechargeItem; it stays null until a grid cell is tapped, which
     * is what onClick tests first.
     */
    private String amount;
    private String itm_id;
    /**
     * Created per WeChat payment with the appid returned by the server and reused by tenPay to
     * send the request.
     */
    private IWXAPI api;

    /**
     * Message codes for mHandler; only SDK_ALIPAY_FLAG has a case there.
     */
    private static final int SDK_ALIPAY_FLAG = 1;
    private static final int SDK_TENPAY_FLAG = 2;
    private static final int SDK_UNIONPAY_FLAG = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitleVisable(View.VISIBLE);
        getTopTitle().setComTitle(R.string.recharge);
        getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
        setContentView(R.layout.activity_recharge);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        init();
        // The receiver listens for both the success and the error action; it is registered here
        // and unregistered in onDestroy, so the two calls stay paired over the activity's life.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smart.campus2.pay.success");
        filter.addAction("com.smart.campus2.pay.error");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads amounts and channels every time the activity comes to the foreground, not only
        // on first creation.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void init() {
        mGridView = (GridView) findViewById(R.id.mGridView);
        mListView = (ListView) findViewById(R.id.mListView);
        mRechargeBtn = (Button) findViewById(R.id.id_recharge_confirm);
        mRechargeBtn.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        mListView.setOnItemClickListener(this);
        rechargeItems = new ArrayList<>();
        rechargeChans = new ArrayList<>();
        // The adapters wrap the same list objects that initData clears and refills, so
        // notifyDataSetChanged is enough to redraw without creating new adapters.
        mRechagheAdapter = new RechagheAdapter(this, rechargeItems);
        mRechagheWayAdapter = new RechagheWayAdapter(this, rechargeChans);
        mGridView.setAdapter(mRechagheAdapter);
        mListView.setAdapter(mRechagheWayAdapter);
    }

    private void initData() {
        RequestParams params = new RequestParams(AppContext.API + "rcg/cfg");
        // The cached login result supplies the Authorization header as "<token_type>
        // <access_token>"; when nothing is cached, the request goes out without that header.
        OperationResult result = (OperationResult) AppContext.getInstance().readObject(OperationResult.class.getSimpleName());
        if (result != null) {
            params.addHeader("Authorization", result.getToken_type() + " " + result.getAccess_token());
        }
        UIHelper.showDialog(this, "正在加载充值项...");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty response leaves both lists as they were; the loading dialog is still
                // closed in onFinished.
                if (!TextUtils.isEmpty(result)) {
                    RechargeAmount rechargeAmount = new Gson().fromJson(result, RechargeAmount.class);
                    rechargeItems.clear();
                    rechargeItems.addAll(rechargeAmount.getItems());
                    mRechagheAdapter.notifyDataSetChanged();
                    rechargeChans.clear();
                    rechargeChans.addAll(rechargeAmount.getChans());
                    mRechagheWayAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                UIHelper.showToast(x.app(), "加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success or error, so this is the single place the loading
                // dialog opened in initData is dismissed.
                UIHelper.dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Validation order is amount first, then channel, so only one hint is shown per tap.
        if (TextUtils.isEmpty(amount)) {
            UIHelper.showToast(this, "请选择充值金额");
        } else {
            Double db = Double.parseDouble(amount);
            if (payType.isEmpty()) {
                UIHelper.showToast(this, "请选择付款方式");
            } else {
                charge(db);
            }
        }
    }

    /**
     * Posts the order with the chosen amount, channel and item id; the server reply is parsed into
     * a SimpleModel whose get() value is the channel-specific payment payload.
     */
    private void charge(Double money) {
        ReChargeOrderManager manager = new ReChargeOrderManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(RechargeActivity.this);
            }

            @Override
            public void OnError(String error, String msg) {
                // The dialog is dismissed and the toast shown only when error text is non-empty.
                if (!TextUtils.isEmpty(error)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(getBaseContext(), "服务端异常:" + error);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String json) {
                UIHelper.dismissDialog();
                final SimpleModel result = new Gson().fromJson(json, new TypeToken<SimpleModel>() {
                }.getType());
                // Nothing happens when the reply parses to null.
                if (result != null) {
                    final Handler handler = new Handler();
                    // The payment step is posted with a 1000 ms delay, and payType is read when
                    // the runnable runs, so it uses the selection current at that moment.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (payType) {
                                case "alipay": //支付宝付款
                                    aliPay(result.get());
                                    break;
                                case "tenpay": //微信付款
                                    try {
                                        // For WeChat the payload must be a JSON object carrying
                                        // appid; the appid is stored under AppUtils.WX_PAY_KEY and
                                        // used to create and register api before tenPay runs. A
                                        // missing appid or non-JSON payload ends in the same
                                        // failure toast.
                                        String appid = new JSONObject(result.get()).optString("appid");
                                        if (TextUtils.isEmpty(appid)) {
                                            UIHelper.showToast(RechargeActivity.this, "支付失败");
                                        } else {
                                            AppPreference.I().putString(AppUtils.WX_PAY_KEY, appid);
                                            api = WXAPIFactory.createWXAPI(RechargeActivity.this, appid);
                                            if (!api.isWXAppInstalled()) {
                                                UIHelper.showToast(RechargeActivity.this, "请先安装微信应用");
                                            } else {
                                                api.registerApp(appid);
                                                tenPay(result.get());
                                            }
                                        }
                                    } catch (JSONException e) {
                                        UIHelper.showToast(RechargeActivity.this, "支付失败");
                                    }
                                    break;
                                case "unionpay": //银联付款
                                    unionPay(result.get());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 1000);
                }
            }
        });
        manager.charge(money, payType, itm_id);
    }

    /**
     * PayTask.pay blocks until the payment UI returns, so it runs on a new thread; its raw result
     * string is passed to mHandler, which handles it on the thread that created mHandler.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                String result = alipay.pay(orderInfo);
                Message msg = new Message();
                msg.what = SDK_ALIPAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Builds a PayReq from the payload's appid, partnerid, prepayid, noncestr, timestamp, package
     * and sign fields. When the JSON has a "retcode" key, no request is sent and no message is
     * shown. A missing field makes getString throw, which leads to the failure toast.
     */
    private void tenPay(String orderInfo) {
        try {
            JSONObject json = new JSONObject(orderInfo);
            if (null != json && !json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data"; // optional
                api.sendReq(req);
            }
        } catch (JSONException e) {
            UIHelper.showToast(this, "支付失败:" + e);
            e.printStackTrace();
        }
    }

    private void unionPay(String orderInfo) {
    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_ALIPAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success is rebroadcast on the same action the receiver listens for, so
                        // Alipay and any other sender of that action share one finish path.
                        sendBroadcast(new Intent("com.smart.campus2.pay.success"));
                    } else {
                        // "8000"代表支付结果还在等待确认，"6001"代表取消支付
                        if (TextUtils.equals(resultStatus, "8000")) {
                            UIHelper.showToast(getBaseContext(), "paying");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            UIHelper.showToast(getBaseContext(), "取消支付");
                        } else {
                            // 其他值判断为支付失败
                            UIHelper.showToast(getBaseContext(), "支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Success sets result code 9000, closes the screen and plays the slide-out animation. An error
     * only shows a toast and leaves the screen open so another attempt can be made.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.smart.campus2.pay.success")) {
                RechargeActivity.this.setResult(9000);
                RechargeActivity.this.finish();
                RechargeActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            } else if (intent.getAction().equals("com.smart.campus2.pay.error")) {
                UIHelper.showToast(RechargeActivity.this, "支付失败");
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid and the list share this listener and are told apart by the parent. A grid tap
        // moves the selected state to the tapped cell and copies its amount and id.
        if (parent.equals(mGridView)) {
            if (null != mItemSelectView) {
                mItemSelectView.setSelected(false);
            }
            mItemSelectView = view;
            mItemSelectView.setSelected(true);
            RechargeItem model = mRechagheAdapter.getItem(position);
            if (model != null) {
                amount = model.getAmt();
                itm_id = model.getId();
            }
        } else {
            if (null != mWaySelectView) {
                // Channel rows show selection through the container's selected state and the
                // visibility of mSelectIcon, so both are reset on the old row and set on the new
                // one.
                ViewHolder.get(mWaySelectView, R.id.mWayContainer).setSelected(false);
                ViewHolder.get(mWaySelectView, R.id.mSelectIcon).setVisibility(View.GONE);
            }
            mWaySelectView = view;
            ViewHolder.get(mWaySelectView, R.id.mWayContainer).setSelected(true);
            ViewHolder.get(mWaySelectView, R.id.mSelectIcon).setVisibility(View.VISIBLE);
            RechargeChanner model = mRechagheWayAdapter.getItem(position);
            // payType changes only when the adapter returns a non-null item; otherwise the
            // previous channel stays in effect.
            if (model != null) { payType = model.getTp(); }
        }
    }

    /**
     * Grid adapter for recharge items; resource id 0 is passed because getView inflates
     * item_recharge itself.
     */
    private class RechagheAdapter extends ArrayAdapter<RechargeItem> {

        public RechagheAdapter(@NonNull Context context, @NonNull List<RechargeItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public @NonNull
        View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_recharge, null);
            }
            TextView mMoney = (TextView) ViewHolder.get(convertView, R.id.mMoney);
            TextView mDesc = (TextView) ViewHolder.get(convertView, R.id.mDesc);
            RechargeItem model = getItem(position);
            mMoney.setText(model.getAmt());
            mDesc.setText(model.getDesc());
            return convertView;
        }
    }

    /**
     * List adapter for payment channels, inflating item_recharge_way rows and choosing an icon
     * from the channel's display name.
     */
    private class RechagheWayAdapter extends ArrayAdapter<RechargeChanner> {

        public RechagheWayAdapter(@NonNull Context context, @NonNull List<RechargeChanner> objects) {
            super(context, 0, objects);
        }

        @Override
        public @NonNull
        View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_recharge_way, null);
            }
            ImageView mIcon = ((ImageView) ViewHolder.get(convertView, R.id.mIcon));
            ViewHolder.get(convertView, R.id.mSelectIcon);
            ViewHolder.get(convertView, R.id.mWayContainer);
            TextView mWay = ((TextView) ViewHolder.get(convertView, R.id.mWay));
            RechargeChanner model = getItem(position);
            mWay.setText(model.getN());
            // The icon is chosen by substring match on the display name, checked in order Alipay,
            // WeChat, then UnionPay. For example, a name containing "微信" gets pay_weixin, and a
            // name matching none of the three gets pay_other.
            if (model.getN().contains("支付宝")) {
                mIcon.setImageResource(R.drawable.pay_alipay);
            } else if (model.getN().contains("微信")) {
                mIcon.setImageResource(R.drawable.pay_weixin);
            } else if (model.getN().contains("银联")) {
                mIcon.setImageResource(R.drawable.pay_bank);
            } else {
                mIcon.setImageResource(R.drawable.pay_other);
            }
            return convertView;
        }
    }
}
