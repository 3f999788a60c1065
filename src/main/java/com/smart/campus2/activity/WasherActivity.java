/*
 * Lets the user pick a floor's washing machines, choose a price plan and start a machine over
 * Bluetooth, with UseWaterBiz doing the Bluetooth work. onCreate first loads the price list
 * through WasherManager, then, if a floor id is saved, loads that floor's machines into the grid.
 * Tapping a machine stores it in checkDevsBean and opens the price dialog, whose start button
 * checks the network and Bluetooth before asking UseWaterBiz to search for that machine by name
 * with the chosen pid. UseWaterBiz reports progress by sending status codes to mHandler, which
 * keeps currentStatus and switches panels and dialogs. A nearby search runs onRestartSearch, then
 * searchStart, then a Bluetooth scan; message 60 carries the scanned names to getDevice, and
 * STATUS_SEARCH_END then reveals the search panel.
 */
package com.smart.campus2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.SearchHeater;
import com.smart.campus2.bean.SearchWasher;
import com.smart.campus2.bean.SimpleModel;
import com.smart.campus2.bean.WasherPrice;
import com.smart.campus2.bean.WaterOrder;
import com.smart.campus2.biz.UseWaterBiz;
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.HintDialog;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.AccountManager;
import com.smart.campus2.manager.WasherManager;
import com.smart.campus2.utils.NetworkHelper;
import com.smart.campus2.utils.PlayerMedia;
import com.smart.campus2.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 洗衣机页面
 */
public class WasherActivity extends BaseActivity implements View.OnClickListener {

    private static String Error_Message_Using = "水表使用中请稍后再试，若无人使用请长按按钮";
    private Button btn_choice_floor;
    private TextView tv_floor_text;
    private LinearLayout ll_normal;
    private GridView gv_gridView;                   //楼层层洗衣机
    private ListView lv_search_washer;              //搜索到的洗衣机
    private Dialog priceDialog;                    //价格列表
    /**
     * Machine last tapped in either the floor grid or the search list; startWasher does nothing
     * until a tap has set it.
     */
    private SearchHeater.GrpsBean.MachsBean checkDevsBean;
    private RelativeLayout rl_search_device;

    /**
     * Backing list of the floor grid adapter; the loaders always refill it with at least four
     * entries, and empty beans are drawn as placeholder cells.
     */
    private List<SearchHeater.GrpsBean.MachsBean> devsBeans = new ArrayList<>();
    /**
     * Shared with PriceAdapter, so clearing and refilling it here changes what the price dialog
     * lists.
     */
    private List<WasherPrice> washerPrices = new ArrayList<>();
    private MyAdapter washerListdapter;
    private SearchWasherAdapter searchWasherAdapter;
    private ProgressDialog progressDialog = null;
    private UseWaterBiz useWaterBiz;
    private String TAG = "WasherActivity";
    /**
     * Last state handled by mHandler; STATUS_DISCONNECT_BLE reads it to decide whether a dropped
     * connection counts as an error.
     */
    private int currentStatus = 1;
    /**
     * Id of the chosen price plan, sent with the Bluetooth start request; -1 means no plan was
     * loaded, and the start button then refuses to continue. It is set to the first plan on load
     * and changed by taps in the price list.
     */
    private int pid = -1;

    private List<SearchWasher> searchWashers = new ArrayList<>();        //通过洗衣机名称搜索到的洗衣机

    private StringBuilder logAppender = new StringBuilder();
    /**
     * 初始化状态
     */
    private final static int STATUS_INIT = 1;
    /**
     * 正在搜索
     */
    private final static int STATUS_SEARCHING_NEW = 2;
    /**
     * 正在使用
     */
    private final static int STATUS_USING = 5;
    /**
     * 未搜索到设备
     */
    private final static int STATUS_NODEVICE = 7;
    /**
     * 已占用
     */
    private final static int STATUS_H8_USED = 16;
    /**
     * 搜索结束
     */
    private final static int STATUS_SEARCH_END = 21;
    /**
     * 成功关闭蓝牙
     */
    private final static int CLOSE_BLE_SUCCESS = 10;
    /**
     * 升级中
     */
    private final static int STATUS_UPGRADEING = 9;
    /**
     * 蓝牙通讯异常
     */
    private final static int STATUS_COMMICATION_EXCEPTION = 8;
    /**
     * 结账：显示消费金额和退还预扣款
     */
    private final static int STATUS_BALANCE = 45;
    /**
     * 断开蓝牙
     */
    private final static int STATUS_DISCONNECT_BLE = 44;
    /**
     * Created as a field initializer, so it binds to the thread that builds the activity.
     * UseWaterBiz receives it in onCreate and posts status codes to it; each case records the new
     * state in currentStatus and updates the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage：" + msg.what);
            switch (msg.what) {
                case STATUS_INIT: {
                    Log.e(TAG, "handleMessage：STATUS_INIT（初始化）");
                    currentStatus = STATUS_INIT;
                    rl_search_device.setVisibility(View.GONE);    //隐藏搜索窗口
                    ll_normal.setVisibility(View.VISIBLE);        //显示正常窗口
                    // Ends the Bluetooth session and hides the "connecting" progress dialog opened
                    // by searchBlueByName.
                    closeBLE();
                    closeWaterDialog();
                }
                break;

                case STATUS_USING: {
                    Log.e(TAG, "handleMessage：STATUS_USING（正在使用中）");
                    currentStatus = STATUS_USING;
                    rl_search_device.setVisibility(View.GONE);    //隐藏搜索窗口
                    ll_normal.setVisibility(View.VISIBLE);        //显示正常窗口
                    // 播放提示声音
                    PlayerMedia.playSound(WasherActivity.this, 0);
                    closeBLE();
                    closeWaterDialog();
                    // The dialog buttons do nothing; the dialog closes when the user dismisses it
                    // or when the delayed runnable below cancels it.
                    HintDialog hintDialog = new HintDialog(WasherActivity.this, "请前往洗衣机", "", "连接成功");
                    hintDialog.setOnDialogListener(new IOnDialogListener() {
                        @Override
                        public void OnCosle() {

                        }

                        @Override
                        public void OnConfirm() {

                        }

                        @Override
                        public void OnCancel() {

                        }

                    });
                    hintDialog.show();
                    // Cancels the success hint after 3000 ms; onDestroy removes this runnable
                    // along with other pending messages, so it never runs after the activity is
                    // gone.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hintDialog != null)
                                hintDialog.cancel();
                        }
                    }, 3000);
                }
                break;

                case STATUS_DISCONNECT_BLE: {
                    //其他状态的蓝牙断开，按照蓝牙通讯异常算
                    Log.e(TAG, "蓝牙已经断开，当前状态：" + currentStatus);
                    // A disconnect is ignored when the session has already reached an end state
                    // (init, using, no device, occupied, or codes 14 and 15). In any other state,
                    // such as searching or upgrading, it is re-sent to this handler as a
                    // communication exception.
                    switch (currentStatus) {
                        case STATUS_INIT: {
                            break;
                        }
                        case STATUS_USING: {
                            break;
                        }

                        case STATUS_NODEVICE: {
                            break;
                        }

                        case 14:
                        case 15: {
                            break;
                        }

                        case STATUS_H8_USED: {
                            break;
                        }
                        default: {
                            // Carries text in obj because the exception case logs msg.obj.
                            Message msg1 = new Message();
                            msg1.what = STATUS_COMMICATION_EXCEPTION;
                            msg1.obj = "蓝牙已经断开";
                            mHandler.sendMessage(msg1);
                        }
                    }
                }
                break;

                case STATUS_SEARCHING_NEW: {
                    Log.e(TAG, "handleMessage：STATUS_SEARCHING_NEW（正在搜索）");
                    currentStatus = STATUS_SEARCHING_NEW;
                    // Modal loading dialog that stays up until STATUS_SEARCH_END or
                    // STATUS_NODEVICE dismisses it.
                    UIHelper.showDialog(WasherActivity.this, "正在搜索...");
                }
                break;

                case STATUS_SEARCH_END: {
                    Log.e(TAG, "handleMessage：STATUS_SEARCH_END（搜索结束）");
                    currentStatus = STATUS_SEARCH_END;
                    // Swaps the floor grid for the search results panel; iv_close_search swaps
                    // them back.
                    rl_search_device.setVisibility(View.VISIBLE);    //显示搜索窗口
                    ll_normal.setVisibility(View.GONE);        //隐藏正常窗口
                    UIHelper.dismissDialog();
                }
                break;

                case CLOSE_BLE_SUCCESS: {
                    Log.e(TAG, "handleMessage：CLOSE_BLE_SUCCESS（成功关闭蓝牙）");
                }
                break;

                case STATUS_NODEVICE: {
                    Log.e(TAG, "handleMessage：STATUS_NODEVICE（未搜索到设备）");
                    currentStatus = STATUS_NODEVICE;
                    // Besides the toast, this releases Bluetooth and closes both the search
                    // loading dialog and the connecting dialog, since either may be open.
                    UIHelper.showToast(WasherActivity.this, "未搜索到设备");
                    closeBLE();
                    UIHelper.dismissDialog();
                    closeWaterDialog();
                }
                break;
                case STATUS_UPGRADEING: {
                    Log.e(TAG, "handleMessage：STATUS_UPGRADEING（升级中）");
                    currentStatus = STATUS_UPGRADEING;
                    closeWaterDialog();
                }
                break;
                // Any communication failure ends the session and closes the connecting dialog
                // before the user is told to retry.
                case STATUS_COMMICATION_EXCEPTION: {
                    currentStatus = STATUS_COMMICATION_EXCEPTION;
                    Log.e(TAG, "STATUS_COMMICATION_EXCEPTION:" + msg.obj.toString());
                    closeBLE();
                    closeWaterDialog();
                    UIHelper.showToast(WasherActivity.this, "蓝牙信号弱，请重试！");
                    if (msg.obj != null) {
                        Log.e(TAG, "handleMessage：STATUS_COMMICATION_EXCEPTION（异常）    " + msg.obj.toString());
                    }
                }
                break;

                // obj must be a WaterOrder. The dialog shows the amount consumed (getCnsm) and the
                // refunded prepayment (getBal), and confirming refreshes the stored balance
                // through loadBlance.
                case STATUS_BALANCE: {
                    if (msg.obj != null) {
                        WaterOrder bean = (WaterOrder) msg.obj;
                        new ConfirmDialog(WasherActivity.this,
                                "消费总金额：" + bean.getCnsm(),
                                "退还预扣款：" + bean.getBal(),
                                "确认结账")
                                .setOnDialogListener(new IOnDialogListener() {
                                    @Override
                                    public void OnCosle() {

                                    }

                                    @Override
                                    public void OnConfirm() {
                                        loadBlance();
                                    }

                                    @Override
                                    public void OnCancel() {

                                    }

                                }).show();
                    }
                }
                break;
                case STATUS_H8_USED: {//已占用
                    currentStatus = STATUS_H8_USED;
                    UIHelper.showToast(WasherActivity.this, "已占用");
                    closeBLE();
                    closeWaterDialog();
                }
                break;
                // obj holds the device names gathered by the Bluetooth scan; getDevice sends them
                // to the server to find which machines they belong to.
                case 60://按照设备名称搜索
                {
                    if (msg.obj != null) {
                        getDevice(msg.obj.toString());
                    }
                }
                break;
                // obj is the current order code as a hex string, passed to UseWaterBiz so it can
                // confirm the order with the server.
                case 62: {//向后台确认当前订单
                    if (msg.obj != null) {
                        String currentWaterOrderCodeHex = (String) msg.obj;
                        useWaterBiz.loadConfirm(currentWaterOrderCodeHex);
                    }
                }
                break;

                default: {
                    Log.e(TAG, "handleMessage：（无）");
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        setContentView(R.layout.activity_washer);
        // UseWaterBiz needs the handler before any search can start. init must run before
        // initFloorData because initFloorData uses the views and the grid adapter, and
        // getPriceData runs last because its callback may call loadWasherData.
        useWaterBiz = new UseWaterBiz(mHandler, this);
        init();
        initFloorData();
        getPriceData();         //获取洗衣机价格
    }

    /**
     * A single loading dialog covers two requests: OnStart shows it, and OnEnd either chains into
     * loadWasherData, which dismisses it, or dismisses it here when no floor is saved.
     */
    private void getPriceData() {

        WasherManager manager = new WasherManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(WasherActivity.this);
            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.dismissDialog();
                UIHelper.showToast(WasherActivity.this, msg);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                if (result != null) {
                    // Gson needs the TypeToken subclass to keep the List<WasherPrice> element type
                    // at runtime.
                    List<WasherPrice> list = new Gson().fromJson(result, new TypeToken<List<WasherPrice>>() {
                    }.getType());
                    if (list != null) {
                        washerPrices.clear();
                        washerPrices.addAll(list);
                        if (washerPrices.size() > 0) {
                            // Defaults to the first plan, which matches PriceAdapter's initial
                            // highlight at index 0.
                            pid = washerPrices.get(0).getId();
                        }
                        // Runs only when parsing gives a list; otherwise priceDialog stays null
                        // and showPriceDialog quietly does nothing.
                        createDialog();
                    }
                }
                if (!TextUtils.isEmpty(AppPreference.I().getWasherFloorId())) {
                    loadWasherData();
                } else {
                    UIHelper.dismissDialog();
                }
            }
        });
        manager.getWasherPrice();

    }


    /**
     * 初始化洗衣机价格对话框
     */
    protected void createDialog() {
        priceDialog = new Dialog(this, R.style.bottom_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_washer_bottom_price, null);
        priceDialog.setContentView(view);
        Window dialogWindow = priceDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.gravity = Gravity.BOTTOM; // 底部
        dialogWindow.setAttributes(lp);

        view.findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        view.findViewById(R.id.btn_start_washer).setOnClickListener(this);
        ListView lv_list = (ListView) view.findViewById(R.id.lv_list);
        final PriceAdapter priceAdapter = new PriceAdapter(this, washerPrices);
        lv_list.setAdapter(priceAdapter);
        // Keeps the visual selection and pid in step, so the plan shown as checked is the one sent
        // to the machine.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                priceAdapter.changeSelected(position);
                if (washerPrices != null) {
                    pid = washerPrices.get(position).getId();
                }
            }
        });

        // Touching outside does not close the dialog; it closes through the close or start
        // buttons.
        priceDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Chooses one of two headers depending on whether a floor id is saved. With no floor, it also
     * fills the grid with four placeholders so the layout still has cells.
     */
    private void initFloorData() {
        if (TextUtils.isEmpty(AppPreference.I().getWasherFloorId())) {
            tv_floor_text.setText("未添加");
            btn_choice_floor.setText("添加楼层洗衣机");
            btn_choice_floor.setBackground(getResources().getDrawable(R.drawable.shape_washer_add_floor_orange));
            addDefaultWasher();

        } else {
            tv_floor_text.setText(AppPreference.I().getWasherFloor()+"洗衣机");
            btn_choice_floor.setText("切换楼层洗衣机");
            btn_choice_floor.setBackground(getResources().getDrawable(R.drawable.shape_washer_add_floor_blue));
        }
    }

    /**
     * Fetches the saved floor's machines and pads the list to four cells. If the server returns 3
     * machines, one empty bean is added, giving 4 cells. With 6 machines the loop bound 4 - 6 = -2
     * adds nothing, giving 6 cells. An error or a null result falls back to four placeholders.
     */
    private void loadWasherData() {

        WasherManager manager = new WasherManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.dismissDialog();
                UIHelper.showToast(WasherActivity.this, msg);
                addDefaultWasher();
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                // Dismisses the loading dialog that getPriceData opened before chaining to this
                // request.
                UIHelper.dismissDialog();
                if (result != null) {
                    List<SearchHeater.GrpsBean.MachsBean> list = new Gson().fromJson(result, new TypeToken<List<SearchHeater.GrpsBean.MachsBean>>() {
                    }.getType());
                    if (list != null) {
                        devsBeans.clear();
                        devsBeans.addAll(list);
                        // The bound is computed from list.size(), not devsBeans, so padding counts
                        // only the real machines.
                        for (int i = 0; i < (4 - list.size()); i++) {
                            SearchHeater.GrpsBean.MachsBean machsBean = new SearchHeater.GrpsBean.MachsBean();
                            devsBeans.add(machsBean);
                        }
                        washerListdapter.notifyDataSetChanged();
                    }
                } else {
                    addDefaultWasher();
                }
            }
        });
        manager.getWashers(AppPreference.I().getWasherFloorId());
    }



    /**
     * Replaces the grid contents with four empty beans, which MyAdapter draws as unclickable
     * placeholder cells.
     */
    private void addDefaultWasher() {
        devsBeans.clear();
        for (int i = 0; i < 4; i++) {
            SearchHeater.GrpsBean.MachsBean machsBean = new SearchHeater.GrpsBean.MachsBean();
            devsBeans.add(machsBean);
        }
        washerListdapter.notifyDataSetChanged();
    }


    /**
     * Finds the views and wires the floor, search, refresh and close-search buttons to onClick.
     */
    private void init() {
        btn_choice_floor = (Button) findViewById(R.id.btn_choice_floor);
        tv_floor_text = (TextView) findViewById(R.id.tv_floor_text);
        gv_gridView = (GridView) findViewById(R.id.gv_gridView);

        lv_search_washer = (ListView) findViewById(R.id.lv_search_washer);
        rl_search_device = (RelativeLayout) findViewById(R.id.rl_search_device);            //搜索窗口
        ll_normal = (LinearLayout) findViewById(R.id.ll_normal);

        btn_choice_floor.setOnClickListener(this);
        findViewById(R.id.btn_search_washer).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        findViewById(R.id.iv_close_search).setOnClickListener(this);

        // Both adapters wrap the activity's lists directly, so clearing or refilling a list and
        // then calling notifyDataSetChanged is enough to redraw.
        washerListdapter = new MyAdapter(this, devsBeans);
        gv_gridView.setAdapter(washerListdapter);

        searchWasherAdapter = new SearchWasherAdapter(this, searchWashers);
        lv_search_washer.setAdapter(searchWasherAdapter);
    }

    /**
     * Central click handler for the buttons wired in init and in createDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            }
            case R.id.iv_use_weater_history: {
                Intent intent = new Intent(this, UseWeaterHistoryActivity.class);
                intent.putExtra("from", "BF");
                startActivity(intent);
            }
            case R.id.iv_close_dialog: {
                if (priceDialog != null)
                    priceDialog.cancel();
                break;
            }
            case R.id.btn_choice_floor: {
                Intent intent = new Intent(this, WasherFloorChoiceActivity.class);
                intent.putExtra("title", "添加楼层洗衣机");
                // Request code 20 makes onActivityResult store the returned floor and reload its
                // machines.
                startActivityForResult(intent, 20);
                break;
            }

            case R.id.btn_search_washer:
            case R.id.btn_refresh: {
                onRestartSearch();
                break;
            }

            case R.id.iv_close_search: {
                rl_search_device.setVisibility(View.GONE);
                ll_normal.setVisibility(View.VISIBLE);
                break;
            }

            // The dialog is closed before the checks, so it disappears even if the start is
            // refused.
            case R.id.btn_start_washer: {
                if (priceDialog != null) {
                    priceDialog.cancel();
                }
                // A negative pid means the price list never loaded.
                if (pid < 0) {
                    UIHelper.showToast(this, "未获得价格");
                    return;
                }
                startWasher();
                break;
            }

            default:
                break;
        }
    }

    /**
     * The network check shows its own dialog when offline. If Bluetooth is off, the system is
     * asked to enable it with request 19, and onActivityResult calls this method again on
     * RESULT_OK; otherwise the chosen machine is searched for by name.
     */
    private void startWasher() {
        if (checkNetwork()) {
            if (!useWaterBiz.mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 19);
            } else {
                if (checkDevsBean != null)
                    searchBlueByName(checkDevsBean);                              //搜索蓝牙
            }
        }
    }

    /**
     * 通过蓝牙搜索和启动洗衣机
     */
    private void searchBlueByName(SearchHeater.GrpsBean.MachsBean checkMachsBean) {
        // The progress dialog opens before the search, and handler outcomes such as using,
        // exception, occupied or no device close it.
        showWaterDialog();
        useWaterBiz.searchByName(checkMachsBean, pid + "");
    }

    private void showWaterDialog() {
        // Indeterminate and non-cancelable by default; the reference is kept so closeWaterDialog
        // can dismiss it, and each call replaces the previous reference.
        progressDialog = ProgressDialog.show(
                WasherActivity.this, "", "正在连接...", true);
    }


    /**
     * Called from many handler cases even when nothing is showing; the null check covers the time
     * before any dialog has been created.
     */
    private void closeWaterDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Only RESULT_OK is acted on. Code 48 comes from onRestartSearch, 19 from startWasher and 20
     * from the floor picker; a cancelled request leaves everything as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 48:   //打开蓝牙后重新搜索
                    onRestartSearch();
                    break;
                case 19: {
                    startWasher();
                    break;
                }

                case 20: {
                    if (data != null) {
                        // The "fname" and "fid" extras are saved before initFloorData so the
                        // header reads the new floor, and machines are reloaded only when the
                        // returned id is non-empty.
                        AppPreference.I().setWasherFloor(data.getStringExtra("fname"));
                        AppPreference.I().setWasherFloorId(data.getStringExtra("fid"));
                        initFloorData();
                        if (!TextUtils.isEmpty(AppPreference.I().getWasherFloorId())) {
                            loadWasherData();
                        }
                    }
                }
                break;
            }
        }
    }


    /**
     * Same network and Bluetooth gate as startWasher, but enabling Bluetooth returns with code 48,
     * which restarts the nearby search instead of starting a machine.
     */
    private void onRestartSearch() {
        if (checkNetwork()) {
            if (!useWaterBiz.mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 48);
            } else {
                searchStart();
            }
        }
    }

    /**
     * 开始搜索
     */
    private void searchStart() {
        // The searching state and loading dialog are set before the scan starts, so outcome
        // messages from the scan always find them in place.
        mHandler.sendEmptyMessage(STATUS_SEARCHING_NEW);
        useWaterBiz.searchNearbyBlueBooth();
    }

    /**
     * 按照设备名称搜索所有的洗衣机
     */
    protected void getDevice(String deviceNames)
    {
        WasherManager washerManager = new WasherManager();
        washerManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.dismissDialog();
                UIHelper.showToast(WasherActivity.this, msg);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                mHandler.sendEmptyMessage(STATUS_SEARCH_END);
                List<SearchWasher> washers = new Gson().fromJson(result, new TypeToken<List<SearchWasher>>() {
                }.getType());
                // The previous results are replaced only when parsing yields a list; a null parse
                // keeps them.
                if (washers != null && washers.size() >= 0) {
                    searchWashers.clear();
                    searchWashers.addAll(washers);
                    searchWasherAdapter.notifyDataSetChanged();
                }

            }
        });
        washerManager.getNearbyWasher(deviceNames);
    }

    /**
     * 停止搜索
     */
    private void searchStop() {
        useWaterBiz.searchStop();
    }


    /**
     * priceDialog is null until price data has loaded, so taps before then open nothing.
     */
    protected void showPriceDialog() {
        if (priceDialog != null) {
            priceDialog.show();
        }
    }


    /**
     * Returns whether a network is available; when offline it also shows an informational dialog
     * whose buttons take no action.
     */
    private boolean checkNetwork() {
        boolean isNetworkAvailable = NetworkHelper.getInstance().IsNetworkAvailable(this);
        if (!isNetworkAvailable) {
            new ConfirmDialog(this,
                    "使用本功能需要开启网络连接",
                    "请先联网",
                    "确认")
                    .setOnDialogListener(new IOnDialogListener() {
                        @Override
                        public void OnCosle() {

                        }

                        @Override
                        public void OnConfirm() {

                        }

                        @Override
                        public void OnCancel() {

                        }

                    }).show();
        }
        return isNetworkAvailable;
    }

    /**
     * 关闭蓝牙
     */
    private void closeBLE() {
        useWaterBiz.closeBLE();
    }

    /**
     * Stops scanning and releases Bluetooth, then removeCallbacksAndMessages(null) drops pending
     * status messages and the delayed hint-cancel runnable so none reach the destroyed activity.
     * The progress dialog is dismissed so its window is not left attached.
     */
    @Override
    protected void onDestroy() {
        searchStop();
        closeBLE();
        mHandler.removeCallbacksAndMessages(null);
        closeWaterDialog();
        super.onDestroy();
    }

    /**
     * 加载账户可用余额
     */
    private void loadBlance() {

        Log.e("", "正在加载账户余额");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AccountManager manager = new AccountManager();
                manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                    @Override
                    public void OnStart() {

                    }

                    @Override
                    public void OnError(String error, String msg) {
                        Log.e("", "加载账户余额失败：" + error);
                    }

                    @Override
                    public void OnSucceed() {

                    }

                    @Override
                    public void OnEnd(String json) {
                        SimpleModel bal = new Gson().fromJson(json, new TypeToken<SimpleModel>() {
                        }.getType());
                        AppPreference.I().setBalance(bal.get());
                    }
                });
                manager.getBlance();

            }
        };
        // Calling run() directly executes the body on the current thread; no new thread is
        // started.
        runnable.run();
    }


    /**
     * 价格适配器
     */
    private class PriceAdapter extends ArrayAdapter<WasherPrice> {

        private LayoutInflater inflater;
        private int mSelect = 0;   //选中项

        public PriceAdapter(Context context, List<WasherPrice> cates) {
            super(context, 0, cates);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Redraws only when the selection actually changes, so tapping the already-selected row
         * costs nothing.
         */
        public void changeSelected(int positon) {
            if (positon != mSelect) {
                mSelect = positon;
                notifyDataSetChanged();
            }
        }

        /**
         * Rows are recycled through ViewHolder1, so both branches set every color, background and
         * icon state; otherwise a reused row could keep the previous row's highlight.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WasherPrice item = getItem(position);
            ViewHolder1 holder1 = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_washer_price, null);
                holder1 = new ViewHolder1();
                holder1.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);          //背景
                holder1.rl_tag_bg = (RelativeLayout) convertView.findViewById(R.id.rl_tag_bg);      //标签背景
                holder1.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);                //金额提示
                holder1.tv_amt = (TextView) convertView.findViewById(R.id.tv_amt);                //金额
                holder1.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);              //描述
                holder1.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);           //选中图标
                convertView.setTag(holder1);
            } else {
                holder1 = (ViewHolder1) convertView.getTag();
            }

            holder1.tv_tag.setText(item.getTag());
            holder1.tv_amt.setText(item.getPay() + "元");
            holder1.tv_desc.setText(item.getDesc());
            if (position == mSelect) {
                holder1.rl_bg.setBackgroundColor(getResources().getColor(R.color.default_color));
                holder1.rl_tag_bg.setBackground(getResources().getDrawable(R.drawable.ic_washer_price_polygon_check));
                holder1.tv_tag.setTextColor(getResources().getColor(R.color.default_color));
                holder1.tv_amt.setTextColor(getResources().getColor(R.color.white_color));
                holder1.tv_desc.setTextColor(getResources().getColor(R.color.white_color));
                holder1.iv_check.setVisibility(View.VISIBLE);
            } else {
                holder1.rl_bg.setBackgroundColor(getResources().getColor(R.color.white_color));
                holder1.rl_tag_bg.setBackground(getResources().getDrawable(R.drawable.ic_washer_price_polygon_uncheck));
                holder1.tv_tag.setTextColor(getResources().getColor(R.color.white_color));
                holder1.tv_amt.setTextColor(getResources().getColor(R.color.default_color));
                holder1.tv_desc.setTextColor(getResources().getColor(R.color.default_color));
                holder1.iv_check.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class ViewHolder1 {
            private RelativeLayout rl_bg;                    //背景
            private RelativeLayout rl_tag_bg;                //标签背景
            private TextView tv_tag;                         //标签
            private TextView tv_amt;                         //费用
            private TextView tv_desc;                        //描述
            private ImageView iv_check;                      //选中
        }
    }


    /**
     * 洗衣机列表适配器
     */
    private class MyAdapter extends ArrayAdapter<SearchHeater.GrpsBean.MachsBean> {
        private LayoutInflater inflater;

        public MyAdapter(Context context, List<SearchHeater.GrpsBean.MachsBean> cates) {
            super(context, 0, cates);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SearchHeater.GrpsBean.MachsBean item = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_washer_list_by_floor, null);
                holder = new ViewHolder();
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (TextUtils.isEmpty(item.getNo())) {      //没有添加

                holder.iv_image.setImageResource(R.drawable.icon_washer_uncheck);
                holder.tv_text.setText("暂无");
                holder.tv_text.setTextColor(getResources().getColor(R.color.font_default_color));
            } else {      //添加了
                holder.iv_image.setImageResource(R.drawable.icon_washer_check);
                holder.tv_text.setText(item.getName());
                holder.tv_text.setTextColor(getResources().getColor(R.color.font_default_color));
            }

            // The listener is cleared for placeholders because a recycled view may still hold the
            // listener of a real machine cell.
            if (!TextUtils.isEmpty(item.getNo())) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkDevsBean = item;
                        showPriceDialog();
                    }
                });
            } else {
                convertView.setOnClickListener(null);
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView iv_image;
            private TextView tv_text;
        }
    }


    /**
     * 搜索到周围洗衣机列表适配器
     */
    private class SearchWasherAdapter extends ArrayAdapter<SearchWasher> {

        private LayoutInflater inflater;

        public SearchWasherAdapter(Context context, List<SearchWasher> objects) {
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SearchWasher searchWasher = getItem(position);
            ViewHolder2 holder2 = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_search_washer, null);
                holder2 = new ViewHolder2();
                holder2.tv_floor_text = (TextView) convertView.findViewById(R.id.tv_floor_text);
                holder2.ll_horizontal_layout = (LinearLayout) convertView.findViewById(R.id.ll_horizontal_layout);
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }
            holder2.tv_floor_text.setText(searchWasher.getFnm());
            final List<SearchHeater.GrpsBean.MachsBean> devs = searchWasher.getDevs();

            // A recycled row still holds the previous floor's machine views, so they are removed
            // before the strip is rebuilt.
            holder2.ll_horizontal_layout.removeAllViews();
            for (int i = 0; i < devs.size(); i++) {
                final SearchHeater.GrpsBean.MachsBean devsBean = devs.get(i);
                View view = inflater.inflate(R.layout.item_washer_list_by_search, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
                TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
                tv_text.setText(devsBean.getName());
                // Only machines whose getSta() equals 1 get the checked icon and a click listener
                // that selects them and opens the price dialog; all others are shown but cannot be
                // chosen.
                if (devsBean.getSta() == 1) {
                    imageView.setImageResource(R.drawable.icon_washer_check);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkDevsBean = devsBean;
                            showPriceDialog();
                        }
                    });
                } else {
                    imageView.setImageResource(R.drawable.icon_washer_uncheck);
                }
                holder2.ll_horizontal_layout.addView(view);
            }

            return convertView;
        }

        private class ViewHolder2 {
            private TextView tv_floor_text;
            private LinearLayout ll_horizontal_layout;
        }
    }
}
