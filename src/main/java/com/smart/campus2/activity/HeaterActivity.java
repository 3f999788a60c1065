/*
 * Runs a screen that finds nearby water machines over Bluetooth, lets the user pick one from a
 * grid of common devices or from a floor-and-group search list, opens water on it and settles the
 * order. Taps pass through onClick and guard methods before reaching UseWaterBiz, which is built
 * around mHandler; the guards check the network, that Bluetooth is enabled, that a machine is
 * selected, and currentStatus. mHandler acts as the state machine: most codes it handles record
 * currentStatus and choose which status frame is visible. Some codes start further work, such as
 * getDevice on 60, loadConfirm on 62 and the checkout dialog on 45. The click paths, both adapters
 * and the handler share currentStatus, isHomePage and checkMachsBean, and these fields decide
 * which taps are allowed and whether a status redraws the home frames or only shows a toast.
 */
package com.smart.campus2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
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
import com.smart.campus2.bean.SearchHeaterChange;
import com.smart.campus2.bean.SimpleModel;
import com.smart.campus2.bean.WDProgram;
import com.smart.campus2.bean.WaterOrder;
import com.smart.campus2.biz.UseWaterBiz;
import com.smart.campus2.dialog.BTloadDialog;
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.HeaterAnimDialog;
import com.smart.campus2.dialog.HintDialog;
import com.smart.campus2.dialog.IOnColseDialogListener;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.fragment.OnSelectChangedListener;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.AccountManager;
import com.smart.campus2.manager.DeveiceInstructionsManager;
import com.smart.campus2.manager.UpdateDeviceManager;
import com.smart.campus2.manager.WaterDeviceMachineManager;
import com.smart.campus2.manager.WaterDeviceProgramManager;
import com.smart.campus2.utils.AnimsHelper;
import com.smart.campus2.utils.NetworkHelper;
import com.smart.campus2.utils.PlayerMedia;
import com.smart.campus2.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the click listener for the views registered in initViews, and onClick dispatches on view
 * id. The two inner adapters write straight into the activity's selection fields and buttons.
 */
public class HeaterActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CHANGE_DORMITORY = 3;
    private RelativeLayout id_menu;//标题栏
    private int startX;
    private FrameLayout f_upgrade_device;//升级设备
    private FrameLayout f_normal;//正常情况
    private FrameLayout f_pre_checkout;//预结账
    private FrameLayout f_search;//搜索
    private FrameLayout f_closevalve;//关阀中
    private FrameLayout f_notfound;//搜索不到蓝牙设备
    private FrameLayout f_heater_exception;//蓝牙设备异常
    private FrameLayout f_other_using;//设备被占用
    private TextView tv_withholding;//余额
    private TextView tv_withholding_desc;//余额消费情况
    private TextView tv_srt;//宿舍号
    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新
    private ListView lv_search_heater;//搜索到可用的设备列表
    private ImageView iv_use_weater_history;//刷卡记录
    private RelativeLayout rl_heater_out_weater;//出水点击区域
    private RelativeLayout rl_heater_check_out;//结算点击区域
    private BTloadDialog mBTStatusDialog;
    private OnSelectChangedListener mListener;
    /**
     * Threshold for setFailedCount. The counter must exceed this value, so with 3 the weak-signal
     * dialog appears on the fourth not-found result, not the third.
     */
    private int maxfailedCount = 3;
    /**
     * Counts consecutive not-found results (message 7). clearFailedCount resets it on message 6
     * and in initData, and setFailedCount resets it right after it shows its dialog.
     */
    private int failedCount = 0;
    /**
     * Last status code recorded by mHandler, starting at 1, the init state. onRestartSearch needs
     * exactly 1 and grid selection needs 1, 7, 16 or 8. isExit blocks leaving in 2, 4, 5 and 6,
     * and isOver decides whether a Bluetooth disconnect resets the screen.
     */
    private int currentStatus = 1;//当前状态
    private String TAG = "HeaterFragment";
    private boolean isWaiting = false;
    /**
     * Holds the latest connecting dialog from showWaterDialog. closeWaterDialog dismisses it but
     * leaves the reference set.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Machine selected in either the grid or the search list; null means nothing is selected. Both
     * adapters set it together with enabling the out-water area, and outWeater stops with a toast
     * while it is null.
     */
    private SearchHeater.GrpsBean.MachsBean checkMachsBean;
    /**
     * Flattened search rows, one per floor-and-group pair. getDevice clears and refills this same
     * list object in place, and HeaterAdapter keeps a reference to it, so a new adapter reads the
     * new rows.
     */
    private List<SearchHeaterChange> searchHeaterChanges = new ArrayList<>();
    private HeaterAdapter adapter;
    private GifImageView giv_gif;
    private LinearLayout ll_act;
    /**
     * Views animated while searching (anim1 and anim2, message 2) and during pre-checkout (anim3
     * and anim4, message 4).
     */
    private View anim1, anim2, anim3, anim4;
    private static String Error_Message_Using = "水表使用中请稍后再试，若无人使用请长按按钮";
    /**
     * Common devices shown in the grid. initData and loadData keep at least three entries here by
     * padding with beans that have no field set. getView treats a bean whose getNo() is empty as a
     * disabled placeholder cell.
     */
    private List<SearchHeater.GrpsBean.MachsBean> commonDevicesLists = new ArrayList<>();
    private GridView gv_devices;
    private HeaterGridviewAdapter heaterGridviewAdapter;
    /**
     * True while the home grid page is shown. Message 21 sets it false when it opens the search
     * list, and message 1 sets it true again. Statuses 6, 7, 8 and 16 change frames only on the
     * home page, and on the list page 7, 8 and 16 show a toast instead. Message 5 locks the
     * machines of whichever page is showing.
     */
    private boolean isHomePage = true;
    private StringBuilder logAppender = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        setContentView(R.layout.activity_heater);
        // mHandler is a field initializer, so it already exists when onCreate runs even though it
        // is declared near the end of the class. UseWaterBiz receives it here, before any search
        // can start.
        useWaterBiz = new UseWaterBiz(mHandler, this);
        initViews();
        // initData must follow initViews because it attaches the grid adapter to gv_devices.
        // loadData must follow initData because its callback calls notifyDataSetChanged on that
        // adapter.
        initData();
        loadData();
    }

    /**
     * Looks up the views and wires click listeners. Both action areas start disabled: out-water is
     * enabled only when an adapter selects a machine, and check-out only 3 seconds after message
     * 5.
     */
    private void initViews() {
        giv_gif = (GifImageView) findViewById(R.id.giv_gif);
        ll_act = (LinearLayout) findViewById(R.id.ll_act);
        iv_use_weater_history = (ImageView) findViewById(R.id.iv_use_weater_history);
        iv_use_weater_history.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_refresh);
        lv_search_heater = (ListView) findViewById(R.id.lv_search_heater);
        rl_heater_out_weater = (RelativeLayout) findViewById(R.id.rl_heater_out_weater);
        rl_heater_out_weater.setOnClickListener(this);
        rl_heater_check_out = (RelativeLayout) findViewById(R.id.rl_heater_check_out);
        rl_heater_check_out.setOnClickListener(this);
        rl_heater_out_weater.setEnabled(false);
        rl_heater_check_out.setEnabled(false);
        mBTStatusDialog = new BTloadDialog(this);
        anim1 = findViewById(R.id.id_v_anim1);
        anim2 = findViewById(R.id.id_v_anim2);
        anim3 = findViewById(R.id.id_v_anim3);
        anim4 = findViewById(R.id.id_v_anim4);
        f_upgrade_device = (FrameLayout) findViewById(R.id.f_upgrade_device);
        f_normal = (FrameLayout) findViewById(R.id.f_normal);
        f_pre_checkout = (FrameLayout) findViewById(R.id.f_pre_checkout);
        f_search = (FrameLayout) findViewById(R.id.f_search);
        f_closevalve = (FrameLayout) findViewById(R.id.f_closevalve);
        f_notfound = (FrameLayout) findViewById(R.id.f_notfound);
        f_heater_exception = (FrameLayout) findViewById(R.id.f_heater_exception);
        f_other_using = (FrameLayout) findViewById(R.id.f_other_using);
        rl_select_device = (RelativeLayout) findViewById(R.id.rl_select_device);
        gv_devices = (GridView) findViewById(R.id.gv_devices);
        id_menu = (RelativeLayout) findViewById(R.id.id_menu);
        findViewById(R.id.id_heater_normal).setOnClickListener(this);
        findViewById(R.id.id_heater_search).setOnClickListener(this);
        findViewById(R.id.id_heater_closevalve).setOnClickListener(this);
        findViewById(R.id.id_notfound).setOnClickListener(this);
        findViewById(R.id.id_heater_exception).setOnClickListener(this);
        findViewById(R.id.id_other_using).setOnClickListener(this);
        findViewById(R.id.iv_device_instructions).setOnClickListener(this);
        // Starts with no spinner. The refresh listener also turns the spinner off at once, and the
        // search frame shown by message 2 has its own animation.
        swipeRefreshLayout.setRefreshing(false);
        // Gives adapter a non-null value before any search, which message 5 relies on when it
        // calls adapter.notifyDataSetChanged on the list page. It is attached to lv_search_heater
        // only in getDevice, which replaces it with a fresh adapter over the same list.
        adapter = new HeaterAdapter(this, searchHeaterChanges);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the spinner at once and runs the same guarded restart as the retry frames.
                // Message 5 disables this layout during use, and message 21 enables it again.
                swipeRefreshLayout.setRefreshing(false);
                onRestartSearch();
            }
        });
    }

    /**
     * Fetches the common-device list from the server and refreshes the grid. It runs once from
     * onCreate and again on every message 1, so each return to the home page reloads the grid. A
     * failed request only shows a toast and keeps the current cells.
     */
    private void loadData() {
        WaterDeviceMachineManager commonManager = new WaterDeviceMachineManager();
        commonManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.showToast(HeaterActivity.this, msg);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                // If the result is empty, or parses to null or to an empty list,
                // commonDevicesLists stays untouched and the previous cells or placeholders
                // remain.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    // The TypeToken carries the generic element type, so Gson builds MachsBean
                    // objects for each list entry.
                    List<SearchHeater.GrpsBean.MachsBean> tempDevices = gson.fromJson(result, new TypeToken<List<SearchHeater.GrpsBean.MachsBean>>() {
                    }.getType());
                    if (tempDevices != null && tempDevices.size() > 0) {
                        commonDevicesLists.clear();
                        commonDevicesLists.addAll(tempDevices);
                        int size = commonDevicesLists.size();
                        // Pads the list up to three cells. If 1 device comes back, the loop adds 3
                        // - 1 = 2 placeholders, giving 3 cells. With 3 or more the bound is zero
                        // or negative, so nothing is added and 5 devices give 5 cells.
                        for(int i= 0;i<3-size;i++){
                            SearchHeater.GrpsBean.MachsBean machsBean= new SearchHeater.GrpsBean.MachsBean();
                            commonDevicesLists.add(machsBean);
                        }
                        // The grid adapter wraps this same list object, so notifying it is enough
                        // to show the new entries.
                        heaterGridviewAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        commonManager.getCommonDevices();
    }

    // 获取GifDrawable对象
    private GifDrawable drawable;

    private void runGifAnimation() {
        if (!AppPreference.I().isHeaterGif()) {
            ll_act.setVisibility(View.GONE);
            giv_gif.setVisibility(View.VISIBLE);
            drawable.reset();
            drawable.start();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawable.stop();
                    Activity activity = HeaterActivity.this;
                    if (activity.getParent() != null) {
                        activity = activity.getParent();
                    }
                    try {
                        new HeaterAnimDialog(activity, "如何打水?", "下次不再播放", "重新播放").setOnColseDialogListener(new IOnColseDialogListener() {
                            @Override
                            public void OnConfirm() {
                                if (drawable != null)
                                    drawable.recycle();
                                AppPreference.I().setHeaterGif(true);
                                giv_gif.setVisibility(View.GONE);
                                ll_act.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void OnColse() {
                                giv_gif.setVisibility(View.GONE);
                                ll_act.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void OnCancel() {
                                drawable.start();
                                runGifAnimation();
                            }
                        }).show();
                    } catch (Exception ex) {

                    }
                }
            }, drawable.getDuration());
        }
    }


    private static WDProgram wdProgram;

    private File wdFile;

    private void downloadWD() {
        UpdateDeviceManager manager = new UpdateDeviceManager(HeaterActivity.this, wdProgram.getURL());
        manager.setOnDownloadListener(new UpdateDeviceManager.OnDownloadFileListener() {
            @Override
            public void OnProgress(int progress) {
                Log.e(TAG, "下载进度:" + progress);
            }

            @Override
            public void OnComplated(File file) {
                Log.e(TAG, "下载完成");
                wdFile = file;
            }

            @Override
            public void OnError(String msg) {
                Log.e(TAG, "下载失败");
            }
        });
        manager.Download();
    }

    /**
     * Resets per-screen state and fills the grid with three placeholders so it has cells before
     * loadData's reply arrives. wdProgram is static and outlives a single activity instance, so it
     * is cleared here on each creation.
     */
    private void initData() {
        clearFailedCount();
        wdProgram = null;
        wdFile = null;
        commonDevicesLists.clear();
        for(int i= 0;i<3;i++){
            SearchHeater.GrpsBean.MachsBean machsBean= new SearchHeater.GrpsBean.MachsBean();
            commonDevicesLists.add(machsBean);
        }
        // The adapter wraps commonDevicesLists itself. Later in-place changes, such as loadData's
        // clear and add or message 5's setUnable, appear after notifyDataSetChanged without a new
        // adapter.
        heaterGridviewAdapter = new HeaterGridviewAdapter(this, commonDevicesLists);
        gv_devices.setAdapter(heaterGridviewAdapter);
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id. The four retry frames share one path through onRestartSearch,
        // whose guards decide whether a search really starts.
        switch (v.getId()) {
            case R.id.btn_back:
                // isExit is true in statuses 2, 4, 5 and 6, so leaving is refused while searching,
                // using water or settling. onKeyDown applies the same rule to the hardware back
                // key.
                if (isExit()) {
                    UIHelper.showToast(HeaterActivity.this, "正在用水中，请勿退出");
                } else {
                    finish();
                    // Plays the in_from_left/out_to_right transition as this screen closes.
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
                break;
            case R.id.iv_use_weater_history:
                Intent intent = new Intent(this, UseWeaterHistoryActivity.class);
                intent.putExtra("from", "BF");
                startActivity(intent);
                break;
            case R.id.iv_device_instructions:
                loadInstruData();
                break;
            case R.id.id_heater_normal:
            case R.id.id_notfound:
            case R.id.id_other_using:
            case R.id.id_heater_exception:
                onRestartSearch();
                break;
            case R.id.id_heater_search:
                if (isWaiting) {
                }
                break;
            // Check-out needs a network and Bluetooth. Either failure returns before the button is
            // touched, so it stays enabled for another try.
            case R.id.rl_heater_check_out://结算
                if (!checkNetwork())
                    return;
                if(!useWaterBiz.mBluetoothAdapter.isEnabled()){
                    UIHelper.showToast(HeaterActivity.this,"请检查蓝牙设置");
                    return;
                }
                // The button is disabled before closeWater, so repeated taps cannot start a second
                // close. Only the delayed step in message 5 enables it again.
                rl_heater_check_out.setEnabled(false);
                rl_heater_check_out.setBackgroundResource(R.drawable.heater_checkout_btn_bg01);
                try {
                    // sendMessage only queues message 4, so the pre-checkout frame appears after
                    // onClick returns, by which time closeWater has already been called. If
                    // closeWater throws, message 8 follows and the exception case logs its text.
                    Message msg3 = new Message();
                    msg3.what = 4;
                    msg3.obj = "关阀，订单结算";
                    mHandler.sendMessage(msg3);
                    useWaterBiz.closeWater();
                } catch (Exception ex) {
                    Message msg = new Message();
                    msg.obj = "关阀失败：" + ex.getMessage();
                    msg.what = 8;
                    mHandler.sendMessage(msg);
                }
                break;
            case R.id.rl_heater_out_weater://出水
                outWeater();
                break;
            default:
                break;
        }
    }

    private void upgrade(int ver) {
        WaterDeviceProgramManager manager = new WaterDeviceProgramManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, String msg) {
                Message message = new Message();
                message.obj = "获取水表程序失败：" + msg;
                message.what = 8;
                mHandler.sendMessage(message);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String json) {
                Gson gson = new Gson();
                wdProgram = gson.fromJson(json, new TypeToken<WDProgram>() {
                }.getType());
                mHandler.sendEmptyMessage(1);
                if (wdProgram.getNO() != ver) {
                }
            }
        });
        manager.getProgram(checkMachsBean.getNo(), ver);
    }

    /**
     * Does nothing when no dialog has been shown yet. It is called from the handler's end states
     * (1, 5, 7, 8, 16) and from onDestroy.
     */
    private void closeWaterDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showWaterDialog() {
        // Each call creates a new indeterminate dialog and replaces the reference, so
        // closeWaterDialog reaches only the most recent one.
        progressDialog = ProgressDialog.show(HeaterActivity.this, "", "正在连接...", true);
    }

    /// <summary>
    /// 搜索蓝牙设备
    /// </summary>
    private void searchBlueByName(SearchHeater.GrpsBean.MachsBean checkMachsBean) {
        // Opens the connecting dialog before asking UseWaterBiz for this one machine. The handler
        // cases that end a connection attempt (1, 5, 7, 8 and 16) dismiss it.
        showWaterDialog();
        useWaterBiz.searchByName(checkMachsBean, "");
    }

    /**
     * Asks the server which machines match the Bluetooth names passed in by message 60, then
     * builds the search list. The reply is a list of floors, each with groups of machines. Every
     * group becomes one SearchHeaterChange row holding its floor name, group name and machines.
     */
    public void getDevice(String deviceNames) {
        WaterDeviceMachineManager deviceManager = new WaterDeviceMachineManager();
        deviceManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, String msg) {
                // A request error shows the server message, then moves to the exception state
                // through message 8, which also closes the connecting dialog.
                UIHelper.showToast(HeaterActivity.this, msg);
                Message message = new Message();
                message.what = 8;
                message.obj = "获取Device失败";
                mHandler.sendMessage(message);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                Gson gson = new Gson();
                List<SearchHeater> searchHeaters = gson.fromJson(result, new TypeToken<List<SearchHeater>>() {
                }.getType());
                if (searchHeaters != null && searchHeaters.size() > 0) {
                    searchHeaterChanges.clear();
                    // Rows are appended floor by floor, so all rows of one floor are adjacent,
                    // which HeaterAdapter's header logic depends on. For example, floor A with
                    // groups 1 and 2 and floor B with group 3 give the rows A1, A2, B3.
                    for (int i = 0; i < searchHeaters.size(); i++) {
                        List<SearchHeater.GrpsBean> grps = searchHeaters.get(i).getGrps();
                        for (int j = 0; j < grps.size(); j++) {
                            SearchHeaterChange change = new SearchHeaterChange(searchHeaters.get(i).getFnm(), grps.get(j).getGnm(), grps.get(j).getMachs());
                            searchHeaterChanges.add(change);
                        }
                    }
                    // Floors that arrive without any groups leave no rows. This path shows a toast
                    // and message 1 returns to init. Otherwise a new adapter is set and
                    // message 21 switches to the list page.
                    if (searchHeaterChanges != null && searchHeaterChanges.size() > 0) {
                        adapter = new HeaterAdapter(HeaterActivity.this, searchHeaterChanges);
                        lv_search_heater.setAdapter(adapter);
                        mHandler.sendEmptyMessage(21);
                    } else {
                        UIHelper.showToast(HeaterActivity.this, "数据解析异常");
                        mHandler.sendEmptyMessage(1);
                    }
                } else {
                    // A null or empty floor list counts as no device found: message 7 shows the
                    // not-found state and counts a failure.
                    Message msg = new Message();
                    msg.what = 7;
                    mHandler.sendMessage(msg);
                }
            }
        });
        deviceManager.getNearby(deviceNames);
    }

    /// <summary>
    /// 搜索蓝牙停止
    /// </summary>
    private void searchStop() {
        // Stops any Bluetooth scan in progress; onDestroy calls it before closing the connection.
        useWaterBiz.searchStop();
    }

    /// <summary>
    /// 水表是否结束工作
    /// </summary>
    private boolean isOver() {
        // Only init (1) and checkout (6) count as finished. Message 44 relies on this: a Bluetooth
        // disconnect in any other status, including 7, 8, 16 and 21, shows a toast and resets to
        // init.
        return (currentStatus == 6)
                || (currentStatus == 1);
    }

    /**
     * Reloads the account balance after the user confirms a checkout result and stores it through
     * AppPreference. The Runnable is invoked with run(), so it executes on the calling thread, not
     * on a new one, and request errors are only logged.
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
                        Gson gson = new Gson();
                        SimpleModel bal = gson.fromJson(json, new TypeToken<SimpleModel>() {
                        }.getType());
                        AppPreference.I().setBalance(bal.get());
                    }
                });
                manager.getBlance();
            }
        };
        runnable.run();
    }

    /// <summary>
    /// 关闭蓝牙连接
    /// </summary>
    private void closeBLE() {
        // Closes the Bluetooth connection through UseWaterBiz. It is used on destroy and when a
        // machine is reported occupied (message 16).
        useWaterBiz.closeBLE();
    }

    /// <summary>
    /// 设置水表故障次数
    /// </summary>
    private void setFailedCount() {
        // Counts one not-found result. With maxfailedCount 3, counts 1, 2 and 3 pass silently. The
        // fourth makes 4 > 3, shows the weak-signal dialog and resets the count to 0, so the next
        // dialog needs four more misses. A successful search does not clear it; only message 6,
        // initData and this reset do.
        failedCount++;
        if (failedCount > maxfailedCount) {
            new ConfirmDialog(HeaterActivity.this, "信号较弱，请靠近水表重试", "提示", "确认").setOnDialogListener(new IOnDialogListener() {
                @Override
                public void OnConfirm() {

                }

                @Override
                public void OnCancel() {
                }

                @Override
                public void OnCosle() {

                }
            }).show();
            failedCount = 0;
        }
    }

    /// <summary>
    /// 清零水表故障次数
    /// </summary>
    private void clearFailedCount() {
        // Called on message 6 and from initData.
        failedCount = 0;
    }

    /// <summary>
    /// 检查网络
    /// </summary>
    /// <returns></returns>
    private boolean checkNetwork() {
        // Shows a dialog when offline and returns false. Every caller returns at once on false, so
        // no Bluetooth or server work starts without a network. The dialog's callbacks are empty.
        boolean isOK = NetworkHelper.getInstance().IsNetworkAvailable(HeaterActivity.this);
        if (!isOK) {
            new ConfirmDialog(HeaterActivity.this, "使用本功能需要开启网络连接", "请先联网", "确认").setOnDialogListener(new IOnDialogListener() {
                @Override
                public void OnConfirm() {

                }

                @Override
                public void OnCancel() {
                }

                @Override
                public void OnCosle() {

                }
            }).show();
        }
        return isOK;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares against this class's RESULT_OK field. If the user declines to enable Bluetooth,
        // nothing happens. If the user accepts, request 19 resumes outWeater and request 48
        // resumes onRestartSearch, and each re-runs its own guards.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 19://打开蓝牙后出水
                    outWeater();
                    break;
                case 48://打开蓝牙后搜索
                    onRestartSearch();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG,"onResume");
    }

    /**
     * Starts a new nearby search only after these checks pass in order: network, not waiting,
     * Bluetooth on, no machine selected, and currentStatus exactly 1. If Bluetooth is off it opens
     * the system enable prompt with request 48, resumed in onActivityResult. An enabled out-water
     * area means a machine is selected.
     */
    private void onRestartSearch() {
        if (!checkNetwork()) {
            return;
        }
        if (isWaiting)
            return;
        if(!useWaterBiz.mBluetoothAdapter.isEnabled()){
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 48);
            return;
        }
        if (rl_heater_out_weater.isEnabled()) {
            UIHelper.showToast(HeaterActivity.this, "设备选中时，请勿搜索");
            return;
        }
        if (currentStatus != 1) {
            UIHelper.showToast(HeaterActivity.this, "正在使用中，请勿搜索");
            return;
        }
        // Both action areas get the disabled state and background before searching.
        rl_heater_out_weater.setEnabled(false);
        rl_heater_out_weater.setBackgroundResource(R.drawable.heater_outweater_btn_bg01);
        rl_heater_check_out.setEnabled(false);
        rl_heater_check_out.setBackgroundResource(R.drawable.heater_checkout_btn_bg01);
        searchStart();
    }

    /// <summary>
    /// 搜索蓝牙开始
    /// </summary>
    private void searchStart() {
        // Message 2 is queued first to show the searching frame and animations, and the scan
        // itself starts right away. Handler case 60 later takes a names string and passes it to
        // getDevice.
        mHandler.sendEmptyMessage(2);
        useWaterBiz.searchNearbyBlueBooth();
    }

    /**
     * 点击（出水）
     */
    private void outWeater() {
        // Uses the same network and Bluetooth guards as a search, with request 19 to resume here
        // after the enable prompt. Then it needs a selected machine and connects to that machine
        // by name.
        if (!checkNetwork())
            return;
        if(!useWaterBiz.mBluetoothAdapter.isEnabled()){
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 19);
            return;
        }
        if (checkMachsBean == null) {
            UIHelper.showToast(HeaterActivity.this, "请选择设备");
            return;
        }
        searchBlueByName(checkMachsBean);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is consumed (returns true) with a toast during statuses 2, 4, 5 and 6. Any other
        // key or status gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isExit()) {
            UIHelper.showToast(HeaterActivity.this, "正在用水中，请勿退出");
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private boolean isExit() {
        // Statuses 2 (searching), 4 (pre-checkout), 5 (using) and 6 (checkout), as labelled in
        // mHandler's logs.
        return currentStatus == 5 || currentStatus == 4
                || currentStatus == 2 || currentStatus == 6;
    }

    @Override
    protected void onDestroy() {
        // Scanning stops and Bluetooth closes first. Then every pending message and Runnable on
        // mHandler is dropped, including the 3 s and 5 s steps posted by message 5, so none of
        // them touches views after destruction. The connecting dialog is dismissed last.
        searchStop();
        closeBLE();
        mHandler.removeCallbacksAndMessages(null);
        closeWaterDialog();
        super.onDestroy();
    }

    /**
     * 加载使用说明
     */
    private void loadInstruData() {
        // Loads the usage instructions and opens them in ProblemDetailsActivity. OnStart shows a
        // loading dialog, and both OnError and OnEnd dismiss it. Error code 404, an empty result
        // or a null model all produce the same no-instructions toast; any other error shows the
        // server message.
        DeveiceInstructionsManager instructionsManager = new DeveiceInstructionsManager();
        instructionsManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(HeaterActivity.this);
            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.dismissDialog();
                if ("404".equals(error)) {
                    UIHelper.showToast(HeaterActivity.this, "暂无使用说明");
                } else {
                    UIHelper.showToast(HeaterActivity.this, msg);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                UIHelper.dismissDialog();
                if (TextUtils.isEmpty(result)) {
                    UIHelper.showToast(HeaterActivity.this, "暂无使用说明");
                } else {
                    SimpleModel model = new Gson().fromJson(result, SimpleModel.class);
                    if (model == null) {
                        UIHelper.showToast(HeaterActivity.this, "暂无使用说明");
                    } else {
                        Intent intent = new Intent(HeaterActivity.this, ProblemDetailsActivity.class);
                        intent.putExtra("title", "使用说明");
                        intent.putExtra("url", model.get());
                        startActivity(intent);
                    }
                }
            }
        });
        instructionsManager.getInstructions(2);
    }

    /**
     * Grid of common devices. list is the same object as commonDevicesLists, so the selection loop
     * clears the flags on the very beans the activity pads and locks.
     */
    private class HeaterGridviewAdapter extends ArrayAdapter<SearchHeater.GrpsBean.MachsBean> {
        private LayoutInflater mInflater;
        private List<SearchHeater.GrpsBean.MachsBean> list;

        public HeaterGridviewAdapter(Context context, List<SearchHeater.GrpsBean.MachsBean> objects) {
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
            list = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder2 = null;
            SearchHeater.GrpsBean.MachsBean machsBean = getItem(position);
            // Inflates and caches the three child views once per cell; recycled cells reuse them
            // through the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_heater_gridview, null);
                holder2 = new ViewHolder2();
                holder2.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder2.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
                holder2.tv_room_name = (TextView) convertView.findViewById(R.id.tv_room_name);
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }
            // Placeholder cell. Cells are recycled, so the listener is removed and the image
            // disabled here; otherwise a cell that once showed a real machine would keep its old
            // click listener.
            if (TextUtils.isEmpty(machsBean.getNo())) {
                holder2.iv_image.setImageResource(R.drawable.icon_not_device);
                holder2.iv_image.setOnClickListener(null);
                holder2.iv_image.setEnabled(false);
                holder2.tv_device_name.setText("暂无");
                holder2.tv_room_name.setText("饮水机");
            } else {
                holder2.tv_device_name.setText(machsBean.getMnm());
                holder2.tv_room_name.setText(machsBean.getName());
               setHeater(holder2, machsBean,this);
            }
            return convertView;
        }

        private class ViewHolder2 {
            private ImageView iv_image;
            private TextView tv_device_name;
            private TextView tv_room_name;
        }

        /**
         * Picks the icon from getSta() and getTp(). getSta() 0 gives a no_ icon and a disabled
         * image with no new listener, and a disabled view delivers no clicks. getSta() 1 gives a
         * check_ or uncheck_ icon by isCheck(), an enabled state that follows isUnable(), and a
         * fresh listener. A getTp() other than 0x02, 0x04 or 0x08 keeps the previous image.
         */
        private void setHeater(ViewHolder2 viewHolder2, SearchHeater.GrpsBean.MachsBean machsBean, HeaterGridviewAdapter gridviewAdapter) {
            switch (machsBean.getSta()){
                case 0://(不可用)
                    switch (machsBean.getTp()){
                        case 0x02://制冷
                            viewHolder2.iv_image.setImageResource(R.drawable.no_ice_water);
                            break;
                        case 0x04://制热
                            viewHolder2.iv_image.setImageResource(R.drawable.no_warm_water);
                            break;
                        case 0x08:// 沸水
                            viewHolder2.iv_image.setImageResource(R.drawable.no_heater_water);
                            break;
                        default:
                            break;
                    }
                    viewHolder2.iv_image.setEnabled(false);
                    break;
                case 1://可用
                    switch (machsBean.getTp()){
                        case 0x02://制冷
                            if (machsBean.isCheck()) {
                                viewHolder2.iv_image.setImageResource(R.drawable.check_ice_water);
                            } else {
                                viewHolder2.iv_image.setImageResource(R.drawable.uncheck_ice_water);
                            }
                            break;
                        case 0x04://制热
                            if (machsBean.isCheck()) {
                                viewHolder2.iv_image.setImageResource(R.drawable.check_warm_water);
                            } else {
                                viewHolder2.iv_image.setImageResource(R.drawable.uncheck_warm_water);
                            }
                            break;
                        case 0x08:// 沸水
                            if (machsBean.isCheck()) {
                                viewHolder2.iv_image.setImageResource(R.drawable.check_heater_water);
                            } else {
                                viewHolder2.iv_image.setImageResource(R.drawable.uncheck_heater_water);
                            }
                            break;
                        default:
                            break;
                    }
                    // Message 5 marks every grid bean unable, which disables all machines while
                    // water is in use.
                    if (machsBean.isUnable()) {
                        viewHolder2.iv_image.setEnabled(false);
                    } else {
                        viewHolder2.iv_image.setEnabled(true);
                    }
                    // Reattached on every bind, so the listener refers to the bean this cell now
                    // shows.
                    setImageListener(viewHolder2.iv_image,machsBean,gridviewAdapter);
                    break;
                default:
                    break;
            }
        }

        private void setImageListener(ImageView iv_right_image, final SearchHeater.GrpsBean.MachsBean machsBean, final HeaterGridviewAdapter gridviewAdapter) {
            iv_right_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 仅在初始化、未找到设备、设备被占用或蓝牙异常时允许选择
                    if (currentStatus == 1 || currentStatus == 7 || currentStatus == 16 || currentStatus == 8) {
                        //先清空之前状态
                        boolean isSelected = machsBean.isCheck();
                        // Single selection with toggle: the earlier state is saved, every flag is
                        // cleared, and the tapped bean gets the inverse. For example, with A
                        // selected, tapping B selects B and makes it checkMachsBean; tapping B
                        // again clears everything and sets checkMachsBean to null. In statuses
                        // other than those checked above, a tap does nothing.
                        for (int k = 0; k < list.size(); k++) {
                            list.get(k).setCheck(false);
                        }
                        machsBean.setCheck(!isSelected);
                        if (machsBean.isCheck()) {
                            checkMachsBean = machsBean;
                            rl_heater_out_weater.setEnabled(true);
                            rl_heater_out_weater.setBackgroundResource(R.drawable.heater_outweater_btn_bg02);
                        } else {
                            checkMachsBean = null;
                            rl_heater_out_weater.setEnabled(false);
                            rl_heater_out_weater.setBackgroundResource(R.drawable.heater_outweater_btn_bg01);
                        }
                        // Redraws the grid, so each cell switches between its check_ and uncheck_
                        // icon.
                        gridviewAdapter.notifyDataSetChanged();
                    }

                }
            });
        }

    }

    /**
     * Search list in which each row is one floor-and-group entry with up to three machine slots:
     * left, middle and right. data is the same list object as searchHeaterChanges.
     */
    private class HeaterAdapter extends ArrayAdapter<SearchHeaterChange> {
        private LayoutInflater inflater;
        private List<SearchHeaterChange> data;

        public HeaterAdapter(Context context, List<SearchHeaterChange> objects) {
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
            this.data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_heater_choice_device, null);
                holder = new ViewHolder();
                holder.tv_heater_floor = (TextView) convertView.findViewById(R.id.tv_heater_floor);
                holder.rl_head = (RelativeLayout) convertView.findViewById(R.id.rl_head);
                holder.tv_device_no = (TextView) convertView.findViewById(R.id.tv_device_no);
                holder.tv_device_left = (TextView) convertView.findViewById(R.id.tv_device_left);
                holder.tv_device_middle = (TextView) convertView.findViewById(R.id.tv_device_middle);
                holder.tv_device_right = (TextView) convertView.findViewById(R.id.tv_device_right);
                holder.iv_left_image = (ImageView) convertView.findViewById(R.id.iv_left_image);
                holder.iv_middle_image = (ImageView) convertView.findViewById(R.id.iv_middle_image);
                holder.iv_right_image = (ImageView) convertView.findViewById(R.id.iv_right_image);
                holder.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
                holder.ll_middle = (LinearLayout) convertView.findViewById(R.id.ll_middle);
                holder.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_heater_floor.setText(data.get(position).getFnm());
            // The floor header shows on the first row and wherever the floor name differs from the
            // row above. For example, rows A1, A2, B3 show headers on A1 and B3 only.
            if (position == 0) {
                holder.rl_head.setVisibility(View.VISIBLE);
            } else {
                String lastFnm = getItem(position - 1).getFnm();
                String currentFnm = getItem(position).getFnm();
                if (lastFnm.equals(currentFnm)) {
                    holder.rl_head.setVisibility(View.GONE);
                } else {
                    holder.rl_head.setVisibility(View.VISIBLE);
                }
            }
            holder.tv_device_no.setText(data.get(position).getGnm());
            List<SearchHeater.GrpsBean.MachsBean> machs = data.get(position).getMachs();
            // All slots are hidden first because rows are recycled. One machine then uses the
            // middle slot, two use left and middle, and three or more fill all three slots.
            // Machines after the third are not shown, and an empty group shows no slots.
            initView(holder);
            if (machs.size() > 0) {
                if (machs.size() == 1) {//只有一个设备
                    initView(holder);
                    holder.tv_device_middle.setVisibility(View.VISIBLE);
                    holder.tv_device_middle.setText(machs.get(0).getMnm());
                    holder.iv_middle_image.setVisibility(View.VISIBLE);
                    holder.ll_middle.setVisibility(View.VISIBLE);
                    int tp = machs.get(0).getTp();
                    int sta = machs.get(0).getSta();
                    middleImage(tp, sta, holder, machs.get(0),this);
                } else if (machs.size() == 2) {//两个设备
                    initView(holder);
                    holder.tv_device_left.setText(machs.get(0).getMnm());
                    holder.tv_device_middle.setText(machs.get(1).getMnm());
                    holder.ll_left.setVisibility(View.VISIBLE);
                    holder.ll_middle.setVisibility(View.VISIBLE);
                    int tp1 = machs.get(0).getTp();
                    int tp2 = machs.get(1).getTp();
                    int sta1 = machs.get(0).getSta();
                    int sta2 = machs.get(1).getSta();
                    leftImage(tp1, sta1, holder, machs.get(0), this);
                    middleImage(tp2, sta2, holder, machs.get(1), this);
                } else {//三个设备
                    initView(holder);
                    holder.tv_device_left.setText(machs.get(0).getMnm());
                    holder.tv_device_middle.setText(machs.get(1).getMnm());
                    holder.tv_device_right.setText(machs.get(2).getMnm());
                    holder.ll_left.setVisibility(View.VISIBLE);
                    holder.ll_middle.setVisibility(View.VISIBLE);
                    holder.ll_right.setVisibility(View.VISIBLE);
                    int tp1 = machs.get(0).getTp();
                    int tp2 = machs.get(1).getTp();
                    int tp3 = machs.get(2).getTp();
                    int sta1 = machs.get(0).getSta();
                    int sta2 = machs.get(1).getSta();
                    int sta3 = machs.get(2).getSta();
                    leftImage(tp1, sta1, holder, machs.get(0), this);
                    middleImage(tp2, sta2, holder, machs.get(1), this);
                    rightImage(tp3, sta3, holder, machs.get(2),this);
                }
            }
            return convertView;
        }

        /**
         * Unlike the grid, this listener has no status gate. Every machine in every row is cleared
         * before the tapped one is toggled, so at most one machine in the whole list is selected,
         * and checkMachsBean and the out-water area follow it.
         */
        private void setImageListener(ImageView iv_right_image, final SearchHeater.GrpsBean.MachsBean machsBean, final HeaterAdapter heaterAdapter) {
            iv_right_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //先清空之前状态
                    boolean isSelected = machsBean.isCheck();
                    for (int j = 0; j < data.size(); j++) {
                        List<SearchHeater.GrpsBean.MachsBean> machs = data.get(j).getMachs();
                        for (int k = 0; k < machs.size(); k++) {
                            machs.get(k).setCheck(false);
                        }
                    }
                    machsBean.setCheck(!isSelected);
                    if (machsBean.isCheck()) {
                        checkMachsBean = machsBean;
                        rl_heater_out_weater.setEnabled(true);
                        rl_heater_out_weater.setBackgroundResource(R.drawable.heater_outweater_btn_bg02);
                    } else {
                        checkMachsBean = null;
                        rl_heater_out_weater.setEnabled(false);
                        rl_heater_out_weater.setBackgroundResource(R.drawable.heater_outweater_btn_bg01);
                    }
                    heaterAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Hides all three slots; getView calls it before laying out each row.
         */
        private void initView(ViewHolder holder) {
            holder.ll_left.setVisibility(View.GONE);
            holder.ll_middle.setVisibility(View.GONE);
            holder.ll_right.setVisibility(View.GONE);
        }

        /**
         * 标识图标中间
         *
         * @param tp
         * @param sta
         * @param heaterAdapter
         */
        private void middleImage(int tp, int sta, ViewHolder holder, SearchHeater.GrpsBean.MachsBean machsBean, HeaterAdapter heaterAdapter) {
            // Applies the grid's setHeater icon rules to the middle slot: getSta() 0 disables the
            // image, and 1 picks check_ or uncheck_ by isCheck(). The setEnabled(true) that
            // follows is overridden right away by the isUnable() check, so the final state follows
            // isUnable().
            switch (sta) {
                case 0://(不可用)
                    switch (tp) {
                        case 0x02://制冷
                            holder.iv_middle_image.setImageResource(R.drawable.no_ice_water);
                            break;
                        case 0x04://制热
                            holder.iv_middle_image.setImageResource(R.drawable.no_warm_water);
                            break;
                        case 0x08:// 沸水
                            holder.iv_middle_image.setImageResource(R.drawable.no_heater_water);
                            break;
                        default:
                            break;
                    }
                    holder.iv_middle_image.setEnabled(false);
                    break;
                case 1://可用
                    switch (tp) {
                        case 0x02://制冷
                            if (machsBean.isCheck()) {
                                holder.iv_middle_image.setImageResource(R.drawable.check_ice_water);
                            } else {
                                holder.iv_middle_image.setImageResource(R.drawable.uncheck_ice_water);
                            }
                            break;
                        case 0x04://制热
                            if (machsBean.isCheck()) {
                                holder.iv_middle_image.setImageResource(R.drawable.check_warm_water);
                            } else {
                                holder.iv_middle_image.setImageResource(R.drawable.uncheck_warm_water);
                            }
                            break;
                        case 0x08: // 沸水
                            if (machsBean.isCheck()) {
                                holder.iv_middle_image.setImageResource(R.drawable.check_heater_water);
                            } else {
                                holder.iv_middle_image.setImageResource(R.drawable.uncheck_heater_water);
                            }
                            break;
                        default:
                            break;
                    }
                    holder.iv_middle_image.setEnabled(true);
                    if (machsBean.isUnable()) {
                        holder.iv_middle_image.setEnabled(false);
                    } else {
                        holder.iv_middle_image.setEnabled(true);
                    }
                    // Reattached on each bind, so a recycled row's image acts on the bean it now
                    // shows.
                    setImageListener(holder.iv_middle_image, machsBean, heaterAdapter);
                    break;
                default:
                    break;
            }
        }

        /**
         * 左边显示图片
         *
         * @param tp
         * @param sta
         * @param heaterAdapter
         */
        private void leftImage(int tp, int sta, ViewHolder holder, SearchHeater.GrpsBean.MachsBean machsBean, HeaterAdapter heaterAdapter) {
            // Left-slot copy of middleImage. A change to the icon rules must be made in all three
            // slot methods and in the grid's setHeater.
            switch (sta) {
                case 0://(不可用)
                    switch (tp) {
                        case 0x02://制冷
                            holder.iv_left_image.setImageResource(R.drawable.no_ice_water);
                            break;
                        case 0x04://制热
                            holder.iv_left_image.setImageResource(R.drawable.no_warm_water);
                            break;
                        case 0x08:// 沸水
                            holder.iv_left_image.setImageResource(R.drawable.no_heater_water);
                            break;
                        default:
                            break;
                    }
                    holder.iv_left_image.setEnabled(false);
                    break;
                case 1://可用
                    switch (tp) {
                        case 0x02://制冷
                            if (machsBean.isCheck()) {
                                holder.iv_left_image.setImageResource(R.drawable.check_ice_water);
                            } else {
                                holder.iv_left_image.setImageResource(R.drawable.uncheck_ice_water);
                            }
                            break;
                        case 0x04://制热
                            if (machsBean.isCheck()) {
                                holder.iv_left_image.setImageResource(R.drawable.check_warm_water);
                            } else {
                                holder.iv_left_image.setImageResource(R.drawable.uncheck_warm_water);
                            }
                            break;
                        case 0x08:// 沸水
                            if (machsBean.isCheck()) {
                                holder.iv_left_image.setImageResource(R.drawable.check_heater_water);
                            } else {
                                holder.iv_left_image.setImageResource(R.drawable.uncheck_heater_water);
                            }
                            break;
                        default:
                            break;
                    }
                    holder.iv_left_image.setEnabled(true);
                    if (machsBean.isUnable()) {
                        holder.iv_left_image.setEnabled(false);
                    } else {
                        holder.iv_left_image.setEnabled(true);
                    }
                    setImageListener(holder.iv_left_image, machsBean, heaterAdapter);
                    break;
                default:
                    break;
            }
        }

        /**
         * 右边显示图标
         *
         * @param tp
         * @param sta
         * @param heaterAdapter
         */
        private void rightImage(int tp, int sta, ViewHolder holder, SearchHeater.GrpsBean.MachsBean machsBean, HeaterAdapter heaterAdapter) {
            // Right-slot copy of middleImage, reached only when a group has three or more
            // machines.
            switch (sta) {
                case 0://(不可用)
                    switch (tp) {
                        case 0x02://制冷
                            holder.iv_right_image.setImageResource(R.drawable.no_ice_water);
                            break;
                        case 0x04://制热
                            holder.iv_right_image.setImageResource(R.drawable.no_warm_water);
                            break;
                        case 0x08:// 沸水
                            holder.iv_right_image.setImageResource(R.drawable.no_heater_water);
                            break;
                        default:
                            break;
                    }
                    holder.iv_right_image.setEnabled(false);
                    break;
                case 1://可用
                    switch (tp) {
                        case 0x02://制冷
                            if (machsBean.isCheck()) {
                                holder.iv_right_image.setImageResource(R.drawable.check_ice_water);
                            } else {
                                holder.iv_right_image.setImageResource(R.drawable.uncheck_ice_water);
                            }
                            break;
                        case 0x04://制热
                            if (machsBean.isCheck()) {
                                holder.iv_right_image.setImageResource(R.drawable.check_warm_water);
                            } else {
                                holder.iv_right_image.setImageResource(R.drawable.uncheck_warm_water);
                            }
                            break;
                        case 0x08:// 沸水
                            if (machsBean.isCheck()) {
                                holder.iv_right_image.setImageResource(R.drawable.check_heater_water);
                            } else {
                                holder.iv_right_image.setImageResource(R.drawable.uncheck_heater_water);
                            }
                            break;
                        default:
                            break;
                    }
                    holder.iv_right_image.setEnabled(true);
                    if (machsBean.isUnable()) {
                        holder.iv_right_image.setEnabled(false);
                    } else {
                        holder.iv_right_image.setEnabled(true);
                    }
                    setImageListener(holder.iv_right_image, machsBean, heaterAdapter);
                    break;
                default:
                    break;
            }
        }

        /**
         * Cached child views of one search row, stored as the row's tag.
         */
        private class ViewHolder {
            private TextView tv_heater_floor;
            private RelativeLayout rl_head;
            private TextView tv_device_no;
            private TextView tv_device_left;
            private TextView tv_device_middle;
            private TextView tv_device_right;
            private ImageView iv_middle_image;
            private ImageView iv_left_image;
            private ImageView iv_right_image;
            private LinearLayout ll_left;
            private LinearLayout ll_middle;
            private LinearLayout ll_right;
        }
    }

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the activity,
     * the main thread, and every case runs there and may touch views directly. Codes 10, 12, 44,
     * 45, 60 and 62 leave currentStatus unchanged; the other named cases record their own code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage：" + msg.what);
            switch (msg.what) {
                case 10:
                    Log.e(TAG, "handleMessage：CLOSE_BLE_SUCCESS（成功关闭蓝牙）");
                    break;
                // Exception state. On the home page only f_heater_exception is shown; on the list
                // page a toast appears instead. Status 8 still allows picking a machine in the
                // grid.
                case 8:
                    currentStatus = 8;
                    if (isHomePage) {
                        f_upgrade_device.setVisibility(View.GONE);
                        f_pre_checkout.setVisibility(View.GONE);
                        f_search.setVisibility(View.GONE);
                        f_normal.setVisibility(View.GONE);
                        rl_select_device.setVisibility(View.GONE);
                        id_menu.setBackgroundResource(R.drawable.default_bg);
                        f_closevalve.setVisibility(View.GONE);
                        f_notfound.setVisibility(View.GONE);
                        f_heater_exception.setVisibility(View.VISIBLE);
                        f_other_using.setVisibility(View.GONE);
                    } else {
                        UIHelper.showToast(HeaterActivity.this, "蓝牙信号弱，请重试！");
                    }
                    closeWaterDialog();
                    if (msg.obj != null) {
                        Log.e(TAG, "handleMessage：STATUS_COMMICATION_EXCEPTION（异常）     " + msg.obj.toString());
                    }

                    break;
                // Records status 11 without changing any frame.
                case 11://可以擦除
                    Log.e(TAG, "handleMessage：CAN_CLEAR_PROGRAM（可以擦除）");
                    currentStatus = 11;
                    break;
                case 12:
                    Log.e(TAG, "handleMessage：CAN_TRANSFER_PROGRAM（传送升级包）");
                    break;
                // Water is in use: the out-water area is disabled, and pull-to-refresh is turned
                // off so a swipe cannot start a search. Every machine on the current page is
                // marked unable, which disables its image.
                case 5:
                    Log.e(TAG, "handleMessage：STATUS_USING（正在使用中）");
                    currentStatus = 5;
                    f_upgrade_device.setVisibility(View.GONE);
                    f_search.setVisibility(View.GONE);
                    f_pre_checkout.setVisibility(View.GONE);
                    f_other_using.setVisibility(View.GONE);
                    f_closevalve.setVisibility(View.GONE);
                    f_notfound.setVisibility(View.GONE);
                    f_heater_exception.setVisibility(View.GONE);
                    rl_heater_out_weater.setEnabled(false);
                    rl_heater_out_weater.setBackgroundResource(R.drawable.heater_outweater_btn_bg01);
                    //加强使用时防误检测
                    swipeRefreshLayout.setEnabled(false);
                    if (isHomePage) {
                        f_normal.setVisibility(View.VISIBLE);
                        rl_select_device.setVisibility(View.GONE);
                        id_menu.setBackgroundResource(R.drawable.default_bg);
                        if(commonDevicesLists!= null && commonDevicesLists.size()>0){
                            for(int i=0;i<commonDevicesLists.size();i++){
                                commonDevicesLists.get(i).setUnable(true);
                            }
                        }
                        heaterGridviewAdapter.notifyDataSetChanged();
                    } else {
                        f_normal.setVisibility(View.GONE);
                        rl_select_device.setVisibility(View.VISIBLE);
                        id_menu.setBackgroundResource(R.color.default_color);
                        for (int i = 0; i < searchHeaterChanges.size(); i++) {
                            List<SearchHeater.GrpsBean.MachsBean> machs = searchHeaterChanges.get(i).getMachs();
                            for (int j = 0; j < machs.size(); j++) {
                                machs.get(j).setUnable(true);
                            }
                        }
                        // adapter is the latest HeaterAdapter set by getDevice, or the initial one
                        // from initViews if no search has finished.
                        adapter.notifyDataSetChanged();
                    }

                    closeWaterDialog();
                    PlayerMedia.playSound(HeaterActivity.this, 0);
                    AnimsHelper.getInstance().search_anim_stop();
                    final HintDialog dialog = new HintDialog(HeaterActivity.this, "请前往饮水机", "点击硬件按钮", "出水");
                    dialog.setOnDialogListener(new IOnDialogListener() {
                        @Override
                        public void OnConfirm() {

                        }

                        @Override
                        public void OnCancel() {

                        }

                        @Override
                        public void OnCosle() {

                        }
                    });
                    // After 3 s check-out becomes available and the hint dialog opens. The dialog
                    // closes 5 s later, 8 s after the message. Both steps are posted on mHandler,
                    // so onDestroy removes them if the screen goes away first.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rl_heater_check_out.setEnabled(true);
                            rl_heater_check_out.setBackgroundResource(R.drawable.heater_checkout_btn_bg02);
                            dialog.show();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 5000);
                        }
                    }, 3000);
                    break;
                // Checkout in progress: frames change only on the home page, and the failure
                // counter resets.
                case 6:
                    Log.e(TAG, "handleMessage：STATUS_CHECKOUT（正在结账）");
                    currentStatus = 6;
                    if (isHomePage) {
                        f_upgrade_device.setVisibility(View.GONE);
                        f_search.setVisibility(View.GONE);
                        f_normal.setVisibility(View.VISIBLE);
                        f_pre_checkout.setVisibility(View.GONE);
                        f_other_using.setVisibility(View.GONE);
                        rl_select_device.setVisibility(View.GONE);
                        id_menu.setBackgroundResource(R.drawable.default_bg);
                        f_closevalve.setVisibility(View.GONE);
                        f_notfound.setVisibility(View.GONE);
                        f_heater_exception.setVisibility(View.GONE);
                    }
                    clearFailedCount();
                    break;
                // No machine found. The home page shows the not-found frame and the list page
                // shows a toast; either way one failure is counted and the connecting dialog
                // closes.
                case 7:
                    Log.e(TAG, "handleMessage：STATUS_NODEVICE（未搜索到设备）");
                    currentStatus = 7;
                    if (isHomePage) {
                        f_upgrade_device.setVisibility(View.GONE);
                        f_search.setVisibility(View.GONE);
                        f_normal.setVisibility(View.GONE);
                        f_pre_checkout.setVisibility(View.GONE);
                        rl_select_device.setVisibility(View.GONE);
                        id_menu.setBackgroundResource(R.drawable.default_bg);
                        f_closevalve.setVisibility(View.GONE);
                        f_notfound.setVisibility(View.VISIBLE);
                        f_heater_exception.setVisibility(View.GONE);
                        f_other_using.setVisibility(View.GONE);
                    } else {
                        UIHelper.showToast(HeaterActivity.this, "未搜索到设备");
                    }
                    setFailedCount();
                    closeWaterDialog();
                    break;
                // Search finished: shows the selection list, leaves the home page, and re-enables
                // the pull-to-refresh that message 5 turned off.
                case 21:
                    Log.e(TAG, "handleMessage：STATUS_SEARCH_END（搜索结束）");
                    currentStatus = 21;
                    f_upgrade_device.setVisibility(View.GONE);
                    f_search.setVisibility(View.GONE);
                    f_pre_checkout.setVisibility(View.GONE);
                    f_closevalve.setVisibility(View.GONE);
                    f_notfound.setVisibility(View.GONE);
                    f_heater_exception.setVisibility(View.GONE);
                    f_other_using.setVisibility(View.GONE);
                    f_normal.setVisibility(View.GONE);
                    rl_select_device.setVisibility(View.VISIBLE);
                    id_menu.setBackgroundResource(R.color.default_color);
                    isHomePage = false;
                    swipeRefreshLayout.setEnabled(true);
                    break;
                // Back to the home page: both action areas are disabled, loadData reloads the
                // common-device grid, and the search animation stops. getDevice sends this when it
                // builds no rows, and message 44 sends it after a disconnect.
                case 1:
                    Log.e(TAG, "handleMessage：STATUS_INIT（初始化）");
                    currentStatus = 1;
                    f_upgrade_device.setVisibility(View.GONE);
                    f_normal.setVisibility(View.VISIBLE);
                    f_pre_checkout.setVisibility(View.GONE);
                    f_search.setVisibility(View.GONE);
                    f_other_using.setVisibility(View.GONE);
                    rl_select_device.setVisibility(View.GONE);
                    id_menu.setBackgroundResource(R.drawable.default_bg);
                    f_closevalve.setVisibility(View.GONE);
                    f_notfound.setVisibility(View.GONE);
                    f_heater_exception.setVisibility(View.GONE);
                    closeWaterDialog();
                    isHomePage = true;
                    rl_heater_out_weater.setEnabled(false);
                    rl_heater_out_weater.setBackgroundResource(R.drawable.heater_outweater_btn_bg01);
                    rl_heater_check_out.setEnabled(false);
                    rl_heater_check_out.setBackgroundResource(R.drawable.heater_checkout_btn_bg01);
                    loadData();
                    AnimsHelper.getInstance().search_anim_stop();
                    break;
                // Shows the upgrade frame and hides the other status frames.
                case 9:
                    Log.e(TAG, "handleMessage：STATUS_UPGRADEING（升级中）");
                    currentStatus = 9;
                    f_upgrade_device.setVisibility(View.VISIBLE);
                    f_pre_checkout.setVisibility(View.GONE);
                    f_search.setVisibility(View.GONE);
                    f_normal.setVisibility(View.GONE);
                    f_other_using.setVisibility(View.GONE);
                    rl_select_device.setVisibility(View.GONE);
                    id_menu.setBackgroundResource(R.drawable.default_bg);
                    f_closevalve.setVisibility(View.GONE);
                    f_notfound.setVisibility(View.GONE);
                    f_heater_exception.setVisibility(View.GONE);
                    break;
                // Machine occupied. The home page shows f_other_using and the list page a toast,
                // then the connecting dialog and the Bluetooth connection are closed.
                case 16://设备被占用
                    currentStatus = 16;
                    if (isHomePage) {
                        f_upgrade_device.setVisibility(View.GONE);
                        f_pre_checkout.setVisibility(View.GONE);
                        f_search.setVisibility(View.GONE);
                        f_normal.setVisibility(View.GONE);
                        rl_select_device.setVisibility(View.GONE);
                        id_menu.setBackgroundResource(R.drawable.default_bg);
                        f_closevalve.setVisibility(View.GONE);
                        f_notfound.setVisibility(View.GONE);
                        f_other_using.setVisibility(View.VISIBLE);
                        f_heater_exception.setVisibility(View.GONE);
                    } else {

                        UIHelper.showToast(HeaterActivity.this, "已占用");
                    }
                    closeWaterDialog();
                    closeBLE();
                    break;
                // Pre-checkout, queued by the check-out tap before closeWater runs. anim3 and
                // anim4 get the same helper animation that case 2 starts on anim1 and anim2.
                case 4:
                    Log.e(TAG, "STATUS_SEARCHING_CHECKIN（欲结账）");
                    currentStatus = 4;
                    f_upgrade_device.setVisibility(View.GONE);
                    f_normal.setVisibility(View.GONE);
                    f_search.setVisibility(View.GONE);
                    f_pre_checkout.setVisibility(View.VISIBLE);
                    f_other_using.setVisibility(View.GONE);
                    rl_select_device.setVisibility(View.GONE);
                    id_menu.setBackgroundResource(R.drawable.default_bg);
                    f_closevalve.setVisibility(View.GONE);
                    f_notfound.setVisibility(View.GONE);
                    f_heater_exception.setVisibility(View.GONE);
                    AnimsHelper.getInstance().search_anim(anim3, 500);
                    AnimsHelper.getInstance().search_anim(anim4, 1000);
                    break;
                case 2:
                    Log.e(TAG, "handleMessage：STATUS_SEARCHING_NEW（正在搜索）");
                    currentStatus = 2;
                    f_upgrade_device.setVisibility(View.GONE);
                    f_normal.setVisibility(View.GONE);
                    f_search.setVisibility(View.VISIBLE);
                    f_pre_checkout.setVisibility(View.GONE);
                    f_other_using.setVisibility(View.GONE);
                    rl_select_device.setVisibility(View.GONE);
                    id_menu.setBackgroundResource(R.drawable.default_bg);
                    f_closevalve.setVisibility(View.GONE);
                    f_notfound.setVisibility(View.GONE);
                    f_heater_exception.setVisibility(View.GONE);
                    AnimsHelper.getInstance().search_anim(anim1, 500);
                    AnimsHelper.getInstance().search_anim(anim2, 1000);
                    break;
                // Checkout result, where msg.obj is cast to WaterOrder. The dialog shows getCnsm()
                // and getBal(), and confirming reloads the balance. With a null obj the button is
                // still disabled but no dialog appears.
                case 45://结账结果
                    rl_heater_check_out.setEnabled(false);
                    rl_heater_check_out.setBackgroundResource(R.drawable.heater_checkout_btn_bg01);
                    if (msg.obj != null) {
                        WaterOrder order = (WaterOrder) msg.obj;
                        new ConfirmDialog(HeaterActivity.this, "消费总金额：" + order.getCnsm(), "退还预扣款：" + order.getBal(), "确认结账").setOnDialogListener(new IOnDialogListener() {
                            @Override
                            public void OnConfirm() {
                                loadBlance();
                            }

                            @Override
                            public void OnCancel() {
                            }

                            @Override
                            public void OnCosle() {

                            }
                        }).show();
                    }
                    break;
                // Bluetooth disconnected: ignored in statuses 1 and 6; otherwise a toast appears
                // and message 1 resets to init.
                case 44:
                    Log.e(TAG, "蓝牙已经断开，当前状态：" + currentStatus);
                    if (!isOver()) {
                        UIHelper.showToast(HeaterActivity.this, "蓝牙已断开，请重试！");
                        mHandler.sendEmptyMessage(1);
                    }
                    break;
                // Takes the found Bluetooth names as text for the server lookup in getDevice; a
                // null obj is ignored.
                case 60:
                    if (msg.obj != null) {
                        getDevice(msg.obj.toString());
                    }
                    break;
                // Passes the order code string on to UseWaterBiz.loadConfirm; a null obj is
                // ignored.
                case 62:
                    if (msg.obj != null) {
                        String currentWaterOrderCodeHex = (String) msg.obj;
                        useWaterBiz.loadConfirm(currentWaterOrderCodeHex);
                    }
                    break;
                default:
                    Log.e(TAG, "handleMessage：（无）");
                    break;
            }
        }
    };
    /**
     * Built in onCreate and null before that; its mBluetoothAdapter field is what the check-out,
     * search and out-water guards test.
     */
    private UseWaterBiz useWaterBiz;
    private RelativeLayout rl_select_device;
    private TextView tv_menu_control_get_coupon_txt;
    /**
     * Hides the inherited Activity.RESULT_OK within this class, and onActivityResult compares
     * against this field. Both values are -1.
     */
    private int RESULT_OK = -1;


}
