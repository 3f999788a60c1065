/*
 * Drives the hair dryer screen: the user picks a floor, sees that floor's dryers in a grid, or
 * searches nearby dryers over Bluetooth, then picks a price and starts a chosen dryer through
 * UseWaterBiz. onCreate builds the views, shows the floor state and fetches prices; when prices
 * arrive it builds the price dialog and, if a floor id is stored in AppPreference, loads that
 * floor's dryers. Tapping an available dryer in either list stores it in checkDevsBean and opens
 * the price dialog, whose start button checks pid, network and Bluetooth before asking UseWaterBiz
 * to connect by name. UseWaterBiz reports progress as numbered messages to mHandler, which records
 * currentStatus, swaps the normal and search panels and closes dialogs. The adapters read the
 * shared lists devsBeans, searchWashers and washerPrices, which are cleared and refilled in place
 * before notifyDataSetChanged.
 */
package com.smart.campus2.activity;

import android.annotation.SuppressLint;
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
 * Implements OnClickListener so a single onClick switch serves the layout buttons and the close
 * and start buttons inside the price dialog.
 */
public class HairDrierActivity extends BaseActivity implements View.OnClickListener{
    private static String Error_Message_Using = "水表使用中请稍后再试，若无人使用请长按按钮";

    private Button btn_choice_floor;//选择楼层
    private TextView tv_floor_text;//某楼层吹风机
    private GridView gv_gridView;
    private ListView lv_search_washer;//搜索楼层吹风机
    private RelativeLayout rl_search_device;//搜索蓝牙设备
    private LinearLayout ll_normal;//正常信息：设备，按钮
    private MyAdapter washerListdapter;
    private SearchWasherAdapter searchWasherAdapter;
    /**
     * Backing list of the floor grid adapter; it is cleared and refilled in place so the adapter
     * sees the changes, and beans with an empty number stand for empty slots.
     */
    private List<SearchHeater.GrpsBean.MachsBean> devsBeans=new ArrayList<>();
    /**
     * Backing list of PriceAdapter, filled by getPriceData; its first entry supplies the default
     * pid.
     */
    private List<WasherPrice> washerPrices=new ArrayList<>();
    /**
     * Dryer last tapped in the floor grid or in the search results; startWasher connects to it,
     * and while it is null the start path stops after its network and Bluetooth checks.
     */
    private SearchHeater.GrpsBean.MachsBean checkDevsBean;
    private UseWaterBiz useWaterBiz;//信息通信主业务处理类
    private ProgressDialog progressDialog = null;//进度条
    private String TAG="HairDrierActivity";//log
    /**
     * Last status code handled by mHandler; case 44 reads it to decide whether a Bluetooth
     * disconnect is reported as a communication error.
     */
    private int currentStatus = 1;//当前状态
    /**
     * Selected price id, -1 until prices load; the start button refuses to start while it is
     * negative, and it is sent to UseWaterBiz as a decimal string.
     */
    private int pid=-1;//后根据数据来设置
    /**
     * Backing list of SearchWasherAdapter, one entry per floor group returned for the nearby
     * device names.
     */
    private List<SearchWasher> searchWashers=new ArrayList<>();
    private StringBuilder logAppender = new StringBuilder();
    /**
     * Stays null until prices load, which is why showPriceDialog and both cancel calls check it
     * first.
     */
    private Dialog priceDialog;//选择价格

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: mHandler is a field initializer, so it already exists when it is handed
        // to UseWaterBiz; init() must run before initFloorData, because that method touches the
        // views and washerListdapter through addDefaultWasher.
        super.onCreate(savedInstanceState);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        setContentView(R.layout.activity_hair_drier);
        useWaterBiz=new UseWaterBiz(mHandler,this);
        init();
        initFloorData();
        getPriceData();
    }

    /**
     * Loads the price list, shows a loading dialog in OnStart, and on success makes the first
     * price the default and builds the price dialog; on error it only dismisses the dialog, so the
     * floor's dryers are not loaded in that case.
     */
    private void getPriceData() {
        WasherManager manager=new WasherManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(HairDrierActivity.this);
            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.dismissDialog();
                UIHelper.showToast(HairDrierActivity.this,msg);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                if(result!=null){
                    // The result is parsed as a JSON array of WasherPrice; a null parse leaves the
                    // previous prices and skips building the dialog.
                    List<WasherPrice> list=new Gson().fromJson(result,
                            new TypeToken<List<WasherPrice>>() {
                            }.getType());
                    if(list!=null){
                        washerPrices.clear();
                        washerPrices.addAll(list);
                        if(washerPrices.size()>0){
                            //默认价格
                            pid=washerPrices.get(0).getId();
                        }
                        createDialog();
                    }
                }
                // The loading dialog opened in OnStart is left open when a floor is stored,
                // because loadWasherData dismisses it in its own OnEnd or OnError.
                if(TextUtils.isEmpty(AppPreference.I().getHairDrierFloorId())){
                    UIHelper.dismissDialog();
                }else{
                    loadWasherData();
                }
            }
        });
        manager.getHairDrierPrice();
    }

    /**
     * 价格选择弹框
     */
    protected void createDialog() {
        priceDialog=new Dialog(this,R.style.bottom_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_washer_bottom_price,null);
        priceDialog.setContentView(view);//自定义布局应该在这里添加，要在dialog.show()的前面
        Window dialogWindow = priceDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
        lp.gravity= Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        view.findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        Button btn_start= (Button) view.findViewById(R.id.btn_start_washer);
        btn_start.setText("开始吹风");
        btn_start.setOnClickListener(this);
        ListView lv_list= (ListView) view.findViewById(R.id.lv_list);
        // PriceAdapter starts with row 0 highlighted, matching the default pid taken from the
        // first price.
        final PriceAdapter priceAdapter=new PriceAdapter(this,washerPrices);
        lv_list.setAdapter(priceAdapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                priceAdapter.changeSelected(position);
                if(washerPrices!=null){
                    pid=washerPrices.get(position).getId();
                }
            }
        });
        //点击弹框外部时不关闭
        priceDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化楼层数据
     */
    private void initFloorData() {
        if(TextUtils.isEmpty(AppPreference.I().getHairDrierFloorId())){
            tv_floor_text.setText("未添加");
            btn_choice_floor.setText("添加楼层吹风机");
            btn_choice_floor.setBackground(getResources().getDrawable(R.drawable.shape_washer_add_floor_orange));
            addDefaultWasher();
        }else{
            tv_floor_text.setText(AppPreference.I().getHairDrierFloor()+"吹风机");
            btn_choice_floor.setText("切换楼层吹风机");
            btn_choice_floor.setBackground(getResources().getDrawable(R.drawable.shape_washer_add_floor_blue));
        }
    }

    /**
     * 查询楼层中的吹风机
     */
    private void loadWasherData() {
        WasherManager manager = new WasherManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, String msg) {
                // A failed request still leaves four placeholder cells, so the grid is never left
                // showing an earlier floor's dryers.
                UIHelper.dismissDialog();
                UIHelper.showToast(HairDrierActivity.this, msg);
                addDefaultWasher();
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                UIHelper.dismissDialog();
                if (result != null) {
                    List<SearchHeater.GrpsBean.MachsBean> list = new Gson().fromJson(result,
                            new TypeToken<List<SearchHeater.GrpsBean.MachsBean>>() {
                            }.getType());
                    // The list is cleared before the null check, so a body that parses to null
                    // leaves the grid empty instead of showing placeholders.
                    devsBeans.clear();
                    if (list != null) {
                        devsBeans.addAll(list);
                        // The bound uses the parsed list, not devsBeans, so it stays fixed while
                        // blanks are added; a negative bound simply skips the loop.
                        for(int i=0;i<4-list.size();i++){
                            SearchHeater.GrpsBean.MachsBean bean=new SearchHeater.GrpsBean.MachsBean();
                            devsBeans.add(bean);
                        }
                    }
                    washerListdapter.notifyDataSetChanged();
                }else{
                    // A null body is treated like an error and shows the four placeholders.
                    addDefaultWasher();
                }
            }
        });
        manager.gethairDriers(AppPreference.I().getHairDrierFloorId());
    }

    /**
     * 显示四个空的默认设备
     */
    private void addDefaultWasher() {
        devsBeans.clear();
        for(int i=0;i<4;i++){
            SearchHeater.GrpsBean.MachsBean bean=new SearchHeater.GrpsBean.MachsBean();
            devsBeans.add(bean);
        }
        washerListdapter.notifyDataSetChanged();
    }

    /**
     * 初始化控件
     */
    private void init() {
        btn_choice_floor = (Button)findViewById(R.id.btn_choice_floor);
        tv_floor_text = (TextView) findViewById(R.id.tv_floor_text);
        gv_gridView= (GridView) findViewById(R.id.gv_gridView);
        lv_search_washer= (ListView) findViewById(R.id.lv_search_washer);
        rl_search_device= (RelativeLayout) findViewById(R.id.rl_search_device);
        ll_normal= (LinearLayout) findViewById(R.id.ll_normal);
        btn_choice_floor.setOnClickListener(this);
        findViewById(R.id.btn_search_washer).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        findViewById(R.id.iv_close_search).setOnClickListener(this);
        washerListdapter = new MyAdapter(this,devsBeans);
        gv_gridView.setAdapter(washerListdapter);
        searchWasherAdapter=new SearchWasherAdapter(this,searchWashers);
        lv_search_washer.setAdapter(searchWasherAdapter);
    }

    @Override
    public void onClick(View v) {
        Intent intent=null;
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
                break;
            case R.id.iv_use_weater_history:
                intent=new Intent(this,UseWeaterHistoryActivity.class);
                intent.putExtra("from","BF");
                startActivity(intent);
                //继续执行：关闭价格弹框
            case R.id.iv_close_dialog:
                if(priceDialog!=null){
                    priceDialog.cancel();
                }
                break;
            case R.id.btn_choice_floor:
                // The chosen floor returns through onActivityResult with request code 20 in the
                // extras fname and fid.
                intent = new Intent(this, WasherFloorChoiceActivity.class);
                intent.putExtra("title", "添加楼层吹风机");
                startActivityForResult(intent, 20);
                break;
            case R.id.btn_search_washer:
            // Both the search button and the refresh button restart the nearby Bluetooth search.
            case R.id.btn_refresh:
                onRestartSearch();
                break;
            case R.id.iv_close_search:
                // Closing the search panel brings back the normal floor panel, the reverse of what
                // status 21 does.
                rl_search_device.setVisibility(View.GONE);
                ll_normal.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_start_washer:
                // The dialog closes before pid is checked, so a missing price leaves only the
                // toast on screen.
                if(priceDialog!=null){
                    priceDialog.cancel();
                }
                if(pid<0){
                    UIHelper.showToast(this,"未获得价格");
                }else{
                    startWasher();
                }
                break;
        }
    }

    /**
     * 开始吹风
     */
    private void startWasher() {
        if(checkNetwork()){
            if (!useWaterBiz.mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 19);
            } else {
                if(checkDevsBean!=null){
                    searchBlueByName(checkDevsBean);
                }
            }
        }
    }

    /**
     * 根据搜索的名称来找到设备，若找到则连接
     */
    private void searchBlueByName(SearchHeater.GrpsBean.MachsBean checkMachsBean) {
        showWaterDialog();
        useWaterBiz.searchByName(checkMachsBean,pid+"");
    }

    private void showWaterDialog() {
        // The returned dialog replaces the stored reference, and closeWaterDialog dismisses
        // whichever dialog is stored.
        progressDialog = ProgressDialog.show(this, "", "正在连接...", true);
    }
    private void closeWaterDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 48:
                    onRestartSearch();
                    break;
                case 19:
                    startWasher();
                    break;
                case 20:
                    if (data != null) {
                        // The floor is saved before initFloorData and loadWasherData run, because
                        // both read it back from AppPreference.
                        AppPreference.I().setHairDrierFloor(data.getStringExtra("fname"));
                        AppPreference.I().setHairDrierFloorId(data.getStringExtra("fid"));
                        initFloorData();
                        if(!TextUtils.isEmpty(AppPreference.I().getHairDrierFloorId())){
                            loadWasherData();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Uses the same network and Bluetooth gating as startWasher, but with request code 48, so
     * enabling Bluetooth resumes the search instead of the start.
     */
    private void onRestartSearch() {
        if(checkNetwork()){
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
     *
     */
    private void searchStart() {
        // Posting status 2 first shows the searching dialog and sets currentStatus before the scan
        // begins; names found by the scan come back as message 60 and are passed to getDevice.
        mHandler.sendEmptyMessage(2);//STATUS_SEARCHING_NEW
        useWaterBiz.searchNearbyBlueBooth();
    }
    /**
     * 加载所有所有蓝牙设备名称
     *
     * @param deviceNames
     */
    protected void getDevice(String deviceNames) {
        WasherManager washerManager = new WasherManager();
        washerManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.dismissDialog();
                UIHelper.showToast(HairDrierActivity.this, msg);
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(String result) {
                //加载数据
                mHandler.sendEmptyMessage(21);//STATUS_SEARCH_END
                List<SearchWasher> washers= new Gson().fromJson(result,
                        new TypeToken<List<SearchWasher>>() {
                        }.getType());
                // The list is replaced only when parsing yields a list; otherwise the earlier
                // search results stay.
                if (washers != null && washers.size()>=0) {
                    searchWashers.clear();
                    searchWashers.addAll(washers);
                    searchWasherAdapter.notifyDataSetChanged();
                }
            }
        });
        washerManager.getNearbyHairDrier(deviceNames);
    }

    /**
     * 结束搜索附近设备
     */
    private void searchStop() {
        // Called from onDestroy so the scan stops before Bluetooth is closed.
        useWaterBiz.searchStop();
    }

    /**
     * 选择价格
     */
    protected void showPriceDialog() {
        // Does nothing until prices have loaded, so tapping a dryer before then opens no dialog.
        if(priceDialog!=null){
            priceDialog.show();
        }
    }

    /**
     * 判断是否有网络，请在主线程调用
     * @return
     */
    private boolean checkNetwork(){
        // Returns whether a network is available; when none is, it shows an informational dialog
        // whose listeners do nothing, and the callers stop there.
        boolean isOk=NetworkHelper.getInstance().IsNetworkAvailable(this);
        if(!isOk){
            ConfirmDialog dialog=new ConfirmDialog(this,"使用本功能需要开启网络连接","请先联网","确认");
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
            dialog.show();
        }
        return isOk;
    }

    /**
     * 关闭蓝牙
     */
    private void closeBLE() {
        // Called on each status that ends a connection attempt and from onDestroy.
        useWaterBiz.closeBLE();
    }

    /**
     * 销毁的时候，停止搜索，关闭蓝牙
     */
    @Override
    protected void onDestroy() {
        // Stops scanning and closes Bluetooth, then removes queued messages and posted runnables,
        // such as the three-second hint close, so no handler code touches views after destruction.
        searchStop();
        closeBLE();
        mHandler.removeCallbacksAndMessages(null);
        closeWaterDialog();
        super.onDestroy();
    }

    // 主线程 Handler，处理蓝牙通信的状态消息
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage：" + msg.what);
            switch (msg.what) {
                case 10://CLOSE_BLE_SUCCESS
                    Log.e(TAG, "handleMessage：CLOSE_BLE_SUCCESS（成功关闭蓝牙）");
                    break;
                case 1://STATUS_INIT
                    Log.e(TAG, "handleMessage：STATUS_INIT（初始化）");
                    // Returns to the initial state by showing the normal panel, closing Bluetooth
                    // and dismissing the connecting dialog.
                    currentStatus = 1;
                    rl_search_device.setVisibility(View.GONE);
                    ll_normal.setVisibility(View.VISIBLE);
                    closeBLE();
                    closeWaterDialog();
                    break;
                case 2://STATUS_SEARCHING_NEW
                    Log.e(TAG, "handleMessage：STATUS_SEARCHING_NEW（正在搜索）");
                    currentStatus = 2;
                    UIHelper.showDialog(HairDrierActivity.this, "正在搜索...");
                    break;
                case 5://STATUS_USING
                    Log.e(TAG, "handleMessage：STATUS_USING（正在使用中）");
                    // Connected: plays a sound, releases Bluetooth and shows a hint that is
                    // cancelled three seconds later through mHandler.
                    currentStatus = 5;
                    rl_search_device.setVisibility(View.GONE);
                    ll_normal.setVisibility(View.VISIBLE);
                    PlayerMedia.playSound(HairDrierActivity.this, 0);
                    closeBLE();
                    closeWaterDialog();
                    final HintDialog hintDialog=new HintDialog(HairDrierActivity.this,"请前往吹风机","","连接成功");
                    hintDialog.setOnDialogListener(new IOnDialogListener() {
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
                    hintDialog.show();
                    // Posting through mHandler lets onDestroy drop this pending cancel with
                    // removeCallbacksAndMessages.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(hintDialog!=null){
                                hintDialog.cancel();
                            }
                        }
                    },3000);
                    break;
                case 8://STATUS_COMMICATION_EXCEPTION
                    // Communication failure: releases Bluetooth, closes the connecting dialog and
                    // asks the user to retry.
                    currentStatus = 8;
                    closeBLE();
                    closeWaterDialog();
                    UIHelper.showToast(HairDrierActivity.this, "蓝牙信号弱，请重试！");
                    Log.e(TAG, "STATUS_COMMICATION_EXCEPTION:" + msg.obj.toString());
                    if (msg.obj != null) {
                        Log.e(TAG, "handleMessage：STATUS_COMMICATION_EXCEPTION（异常）     " + msg.obj.toString());
                    }
                    break;
                // The device is taken by someone else. Bluetooth is closed and the connecting
                // dialog is dismissed.
                case 16://ATTACHED
                    currentStatus = 16;
                    UIHelper.showToast(HairDrierActivity.this, "已占用");
                    closeBLE();
                    closeWaterDialog();
                    break;
                case 7://STATUS_NODEVICE
                    // Dismisses both the UIHelper loading dialog and the connecting progress
                    // dialog, since either may be open at this point.
                    Log.e(TAG, "handleMessage：STATUS_NODEVICE（未搜索到设备）");
                    UIHelper.showToast(HairDrierActivity.this, "未搜索到设备");
                    closeBLE();
                    UIHelper.dismissDialog();
                    closeWaterDialog();
                    break;
                case 9://STATUS_UPGRADEING
                    Log.e(TAG, "handleMessage：STATUS_UPGRADEING（升级中）");
                    // Only the connecting dialog is closed here; Bluetooth is left open.
                    currentStatus = 9;
                    closeWaterDialog();
                    break;
                case 21://STATUS_SEARCH_END
                    Log.e(TAG, "handleMessage：STATUS_SEARCH_END（搜索结束）");
                    currentStatus = 21;
                    // Search finished: swaps to the search panel and closes the searching dialog
                    // opened by status 2.
                    rl_search_device.setVisibility(View.VISIBLE);
                    ll_normal.setVisibility(View.GONE);
                    UIHelper.dismissDialog();
                    break;
                case 45://展示账户结算
                    // Shows the settlement, total spent and prepayment refunded, from the
                    // WaterOrder in msg.obj; confirming refreshes the stored balance.
                    if (msg.obj != null) {
                        WaterOrder order = (WaterOrder) msg.obj;
                        ConfirmDialog dialog=new ConfirmDialog(HairDrierActivity.this, "消费总金额："+order.getCnsm(), "退还预扣款："+order.getBal(), "确认结账");
                        dialog.setOnDialogListener(new IOnDialogListener() {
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
                        });
                        dialog.show();
                    }
                    break;
                case 60://搜索到新设备
                    if (msg.obj != null) {
                        // msg.obj carries the discovered device names as one string, forwarded to
                        // the server lookup.
                        getDevice(msg.obj.toString());
                    }
                    break;
                case 62://校验订单号
                    if (msg.obj != null) {
                        // The order code in hex is passed back to UseWaterBiz to confirm the
                        // order.
                        String currentWaterOrderCodeHex = (String) msg.obj;
                        useWaterBiz.loadConfirm(currentWaterOrderCodeHex);
                    }
                    break;
                case 44://蓝牙已经断开
                    Log.e(TAG, "蓝牙已经断开，当前状态：" + currentStatus);
                    // A disconnect is ignored when currentStatus is 1, 5, 7, 14, 15 or 16;
                    // otherwise it becomes status 8, for example a disconnect while currentStatus
                    // is 2 shows the retry toast and closes Bluetooth.
                    switch (currentStatus) {
                        case 1:
                        case 5:
                        case 7:
                        case 14:
                        case 15:
                        case 16:
                            return;
                    }
                    // A new Message is built because the Handler recycles msg after handleMessage
                    // returns, so it cannot be sent again.
                    Message msg1 = new Message();
                    msg1.what = 8;//STATUS_COMMICATION_EXCEPTION
                    msg1.obj = "蓝牙已经断开";
                    mHandler.sendMessage(msg1);
                    break;
                default:
                    Log.e(TAG, "handleMessage：（无）");
                    break;

            }
        }
    };

    /**
     * 查询账户余额
     */
    private void loadBlance() {
        // Requests the account balance and saves it in AppPreference; the Runnable is run directly
        // with run(), so the request starts on the calling thread, here the main thread from the
        // dialog confirm, and failures are only logged.
        Log.e("","正在加载账户余额");
        Runnable r=new Runnable() {
            @Override
            public void run() {
                AccountManager manager=new AccountManager();
                manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                    @Override
                    public void OnStart() {

                    }

                    @Override
                    public void OnError(String error, String msg) {
                        Log.e("","加载账户余额失败："+error);
                    }

                    @Override
                    public void OnSucceed() {

                    }

                    @Override
                    public void OnEnd(String json) {
                        SimpleModel bal = new Gson().fromJson(json,
                                new TypeToken<SimpleModel>() {
                                }.getType());
                        AppPreference.I().setBalance(bal.get());
                    }
                });
                manager.getBlance();
            }
        };
        r.run();
    }

    /**
     * 选择价格
     */
    private class PriceAdapter extends ArrayAdapter<WasherPrice>{
        private LayoutInflater inflater;
        private int mSelect = 0;

        public PriceAdapter(Context context, List<WasherPrice> cates) {
            super(context, 0,cates);
            inflater = LayoutInflater.from(context);
        }

        public void changeSelected(int positon) { // 刷新方法
            // Redraws only when the selection moves, so tapping the selected row again costs
            // nothing.
            if (positon != mSelect) {
                mSelect = positon;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WasherPrice item = getItem(position);
            ViewHolder1 holder1=null;
            // Standard view-holder reuse: child views are looked up once per inflated row and
            // cached in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_washer_price, null);
                holder1=new ViewHolder1();
                holder1.rl_bg= (RelativeLayout) convertView.findViewById(R.id.rl_bg);
                holder1.rl_tag_bg= (RelativeLayout) convertView.findViewById(R.id.rl_tag_bg);
                holder1.tv_tag= (TextView) convertView.findViewById(R.id.tv_tag);
                holder1.tv_amt= (TextView) convertView.findViewById(R.id.tv_amt);
                holder1.tv_desc= (TextView) convertView.findViewById(R.id.tv_desc);
                holder1.iv_check= (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder1);
            } else {
                holder1= (ViewHolder1) convertView.getTag();
            }
            holder1.tv_tag.setText(item.getTag());
            holder1.tv_amt.setText(item.getPay()+"元");
            holder1.tv_desc.setText(item.getDesc());
            // Both branches set every styled property, because a recycled row still carries the
            // previous row's colors and check mark.
            if (position == mSelect) {
                holder1.rl_bg.setBackgroundColor(getResources().getColor(R.color.default_color));
                holder1.rl_tag_bg.setBackground(getResources().getDrawable(R.drawable.ic_washer_price_polygon_check));
                holder1.tv_tag.setTextColor(getResources().getColor(R.color.default_color));
                holder1.tv_amt.setTextColor(getResources().getColor(R.color.white_color));
                holder1.tv_desc.setTextColor(getResources().getColor(R.color.white_color));
                holder1.iv_check.setVisibility(View.VISIBLE);
            }else{
                holder1.rl_bg.setBackgroundColor(getResources().getColor(R.color.white_color));
                holder1.rl_tag_bg.setBackground(getResources().getDrawable(R.drawable.ic_washer_price_polygon_uncheck));
                holder1.tv_tag.setTextColor(getResources().getColor(R.color.white_color));
                holder1.tv_amt.setTextColor(getResources().getColor(R.color.default_color));
                holder1.tv_desc.setTextColor(getResources().getColor(R.color.default_color));
                holder1.iv_check.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class ViewHolder1{
            private RelativeLayout rl_bg;
            private RelativeLayout rl_tag_bg;
            private TextView tv_tag;
            private TextView tv_amt;
            private TextView tv_desc;
            private ImageView iv_check;
        }
    }

    /**
     * 在设备管理器显示设备的Adapter
     */
    private class MyAdapter extends ArrayAdapter<SearchHeater.GrpsBean.MachsBean> {
        private LayoutInflater inflater;
        public MyAdapter(Context context, List<SearchHeater.GrpsBean.MachsBean> cates) {
            super(context, 0,cates);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SearchHeater.GrpsBean.MachsBean item = getItem(position);
            ViewHolder holder=null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_washer_list_by_floor, null);
                holder=new ViewHolder();
                holder.iv_image= (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_text= (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder= (ViewHolder) convertView.getTag();
            }
            if(TextUtils.isEmpty(item.getNo())){
                holder.iv_image.setImageResource(R.drawable.icon_hair_drier_uncheck);
                holder.tv_text.setText("暂无");
                holder.tv_text.setTextColor(getResources().getColor(R.color.font_default_color));
            }else{
                holder.iv_image.setImageResource(R.drawable.icon_hair_drier_check);
                holder.tv_text.setText(item.getName());
                holder.tv_text.setTextColor(getResources().getColor(R.color.font_default_color));
            }
            // The listener is cleared for placeholders because a recycled cell from an available
            // dryer would otherwise keep its old click.
            if(!TextUtils.isEmpty(item.getNo())){
                //可用时，可以点击
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkDevsBean=item;
                        showPriceDialog();
                    }
                });
            }else{
                convertView.setOnClickListener(null);
            }
            return convertView;
        }

        private class ViewHolder{
            private ImageView iv_image;
            private TextView tv_text;
        }
    }

    /**
     * One row per floor group from the nearby search, each with a horizontal strip of that floor's
     * dryers; only dryers whose sta is 1 can be tapped.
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
            final ViewHolder2 holder2;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_search_washer, null);
                holder2 = new ViewHolder2();
                holder2.tv_floor_text = (TextView) convertView.findViewById(R.id.tv_floor_text);
                holder2.ll_horizontal_layout= (LinearLayout) convertView.findViewById(R.id.ll_horizontal_layout);
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }
            holder2.tv_floor_text.setText(searchWasher.getFnm());
            final List<SearchHeater.GrpsBean.MachsBean> devs = searchWasher.getDevs();//下层数据
            // A recycled row still holds the previous row's dryer views, so the strip is emptied
            // before rebuilding to avoid duplicates.
            holder2.ll_horizontal_layout.removeAllViews();
            for(int i=0;i<devs.size();i++) {
                final SearchHeater.GrpsBean.MachsBean devsBean = devs.get(i);
                // A fresh view is inflated for each dryer, so no stale click listener survives on
                // unavailable ones.
                View view =inflater.inflate(R.layout.item_washer_list_by_search, null);
                ImageView imageView= (ImageView) view.findViewById(R.id.iv_image);
                TextView tv_text= (TextView) view.findViewById(R.id.tv_text);
                tv_text.setText(devsBean.getName());
                if(devsBean.getSta()==1){
                    imageView.setImageResource(R.drawable.icon_hair_drier_check);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击，选中设备
                            checkDevsBean=devsBean;
                            //显示价格选择弹框
                            showPriceDialog();
                        }
                    });
                }else{
                    imageView.setImageResource(R.drawable.icon_hair_drier_uncheck);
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
