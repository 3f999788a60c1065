/*
 * Lets the user pick a school from a server list that is paged, searchable and sent the device's
 * coordinates. Startup either looks up a location straight away or first asks to open the GPS
 * settings; in both paths setView wires the search box, list, pull-to-refresh and load-more
 * callbacks and fires the first load. Every load goes through LoadSchool, which shares the page
 * offset, the isRefresh flag and a sequence counter with the callbacks, so late replies from an
 * older search are dropped. Picking a row returns it to the caller as a "school" extra when the
 * screen was opened from registration or user info.
 */
package com.smart.campus2.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.R;
import com.smart.campus2.adapter.SchoolAdapter;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.School;
import com.smart.campus2.dialog.GPSDialog;
import com.smart.campus2.dialog.IOnDialogListener;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.SchoolManager;
import com.smart.campus2.manager.UserManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校activity
 * 
 */
public class SchoolChooseActivity extends BaseActivity {

    private LoadMoreListView lmlv_school;
    /**
     * Rows currently shown; a fresh search replaces this list and load-more appends to it.
     */
    private List<School> schools;
    private SchoolAdapter adapter;
    private ImageButton btn_search;
    private EditText et_search;
    private RelativeLayout loading_dialog;

    // 分页
    private int page = 0;
    /**
     * Page size and also the step of the offset: page goes 0, 20, 40 on load-more, and a reply
     * with fewer than 20 rows ends paging.
     */
    private final int SIZE = 20;
    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * When true, the next load shows no full-screen overlay because the swipe spinner or the list
     * footer already shows progress; OnEnd sets it back to false.
     */
    private boolean isRefresh = false;
    
    /**
     * Trimmed search text, reused by load-more and pull-to-refresh so they stay within the current
     * search.
     */
    private String searchname=null;
    /**
     * Counts fresh (non-append) loads; each reply compares its own number with this to tell
     * whether it is still the newest.
     */
    private int loadSeq = 0;
    /**
     * Runs the location timeout; its pending callbacks are cleared in onDestroy.
     */
    private final Handler gpsHandler = new Handler();

    /**
     * Read from the launching Intent in setView; when either is set, a picked school is handed
     * back with setResult.
     */
    private boolean is_from_register;
    private boolean is_from_userinfo;
    
    private UserManager userManager = new UserManager();
    
    /**
     * Coordinates sent with each school query; 0.0 means no fix was obtained.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    private LocationManager alm;

    private GPSDialog gpsDialog;
    /**
     * Request code for the location settings screen; onActivityResult matches it to retry
     * getLocation.
     */
    private final static int OPEN_GPS=0;
    private int REQUEST_RESULT_CODE=100; //  请求码，返回结果码
    
    /**
     * Set once a fix is stored; the update listener and the timeout both check it, so only the
     * first outcome counts.
     */
    private boolean isgetted=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitleVisable(View.VISIBLE);
        setSystemBarBgColor(getResources().getColor(R.color.default_color));
        getTopTitle().setComTitle(R.string.sc_chooseschool);
        getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
        getTopTitle().setRightVisable(View.VISIBLE);
        setContentView(R.layout.activity_school_choose);

        init();
    }
    
	/** 初始化 */
	private void init() {
		// If the GPS provider is on, the lookup starts at once (getLocation also builds the
		// views); otherwise a dialog asks to open the settings, and the views are built only after
		// the user answers.
		alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			getLocation();
		} else {
			gpsDialog = new GPSDialog(SchoolChooseActivity.this, "是否允许打开GPS?", "允许", "拒绝");
			gpsDialog.setOnDialogListener(new IOnDialogListener() {

				@Override
				public void OnConfirm() {
					// Opened for a result so that coming back from the settings screen lands in
					// onActivityResult, which runs getLocation whether or not GPS was turned on.
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, OPEN_GPS);
				}

				@Override 
				public void OnCosle() {

				}

				@Override
				public void OnCancel() {
					// Declining skips the lookup: the list is built and loaded with the
					// coordinates still at 0.0.
					gpsDialog.cancel();
					setView();
				}
			}).show();
		}
	}

    /**
     * Binds views and listeners, reads the caller flags, then runs the first unfiltered load;
     * LoadSchool's callbacks use loading_dialog, lmlv_school and swipeRefreshLayout, so this must
     * run before any load.
     */
    private void setView(){
        btn_search = (ImageButton) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                searchname=et_search.getText().toString().trim();
                // Assigning page = 0 inside the call both resets the shared offset and passes 0,
                // so a new search starts at the first page and replaces the list.
                LoadSchool(page = 0,SIZE,searchname,false);
            }
        });
        
        et_search=(EditText)findViewById(R.id.et_search);
        searchname=et_search.getText().toString().trim();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isKeyDown=false;
                // Only the keyboard's search action is consumed; other actions return false so
                // their default handling still runs.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    // peekDecorView can return null, in which case hiding the keyboard is skipped
                    // but the search still runs.
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    searchname=et_search.getText().toString().trim();
                    LoadSchool(page = 0,SIZE,searchname,false);
                    isKeyDown=true;
                }
                return isKeyDown;
            }
        });
        
        //输入的时候就查询
        et_search.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a fresh first-page search, so typing "ab" sends two requests;
                // the sequence check in LoadSchool keeps the reply for "a" from overwriting the
                // one for "ab".
                searchname=et_search.getText().toString().trim();
                LoadSchool(page = 0,SIZE,searchname,false);
            }
        });
        
        loading_dialog = (RelativeLayout) findViewById(R.id.loading_dialog);
        lmlv_school = (LoadMoreListView) findViewById(R.id.lmlv_school);
        lmlv_school.setEmptyView(findViewById(R.id.tv_empty));
        lmlv_school.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Append mode: page moves to the next offset (0 to 20 on the first scroll), and
                // isScaled=true keeps the current sequence number so the reply adds rows instead
                // of replacing them.
                isRefresh=true;
                page += SIZE;
                LoadSchool(page, SIZE,searchname,true);
            }
        });
        
        lmlv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                School school=(School)parent.getAdapter().getItem(position);
                // Without either caller flag no result is set and the screen just closes.
                if (is_from_register||is_from_userinfo) {
                    Intent back_register_intent = new Intent();
                    back_register_intent.putExtra("school", school);
                    setResult(REQUEST_RESULT_CODE, back_register_intent);
                }
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        //下拉刷新
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swip_refresh);
        // Shows the pull spinner for the first load; OnEnd turns it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                isRefresh=true;
                // A pull resets the offset to 0 and reloads the current search as a replacement,
                // with isRefresh keeping the overlay hidden behind the spinner.
                page=0;
                LoadSchool(page, SIZE,searchname,false);
            }
        });
        
        Intent intent = getIntent();
        is_from_register=intent.getBooleanExtra("fromRegister", false);
        is_from_userinfo=intent.getBooleanExtra("fromUserInfo", false);

        // First load with no name filter; when reached from getLocation it runs before the lookup,
        // so it sends whatever coordinates are stored at that moment.
        LoadSchool(page, SIZE,null,false);
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Stops location updates whenever the screen leaves the foreground.
		alm.removeUpdates(onLocationChange);
	}
    
	/**
	 * 获取定位，使用最佳可用的定位方式
	 */
	private void getLocation() {
		// Views and the first load are set up before the lookup, so the list does not wait for a
		// fix.
		setView();
		isgetted=false;
		// The progress dialog stays up until the last known location is used, a fix arrives, or
		// the timeout fires.
		UIHelper.showDialog(SchoolChooseActivity.this);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		// enabledOnly=true limits the choice to providers that are switched on, asking for fine
		// accuracy at medium power.
		String provider = alm.getBestProvider(criteria, true); // 获取最佳定位方式
		Location location = alm.getLastKnownLocation(provider); // 获取最近一次的位置
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			isgetted=true;
			UIHelper.dismissDialog();
		} else {
			// Updates come at most every 10000 ms and 1000 m; the listener keeps the first fix and
			// unregisters itself.
			alm.requestLocationUpdates(provider, 10000, 1000, onLocationChange);
			// 5秒内未获取到位置则放弃定位
			// After 5000 ms without a fix, coordinates drop to 0.0 and the listener is removed.
			gpsHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Skipped once a fix has arrived, so a real position is not overwritten.
					if(!isgetted){
						latitude = 0.0;
						longitude = 0.0;
						alm.removeUpdates(onLocationChange);
						UIHelper.dismissDialog();
					}
				}
			}, 5000);
		}
	}
    
	/**
	 * Receives the updates requested in getLocation; the status callbacks only log.
	 */
	private LocationListener onLocationChange = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.e("SchoolChooseActivity", "onStatusChanged:arg0=" + provider + ",arg1:" + status);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.e("SchoolChooseActivity", "onProviderEnabled");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.e("SchoolChooseActivity", "onProviderDisabled");
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.e("SchoolChooseActivity", location.getLatitude() + "," + location.getLongitude());
			// Only the first fix is kept; calls that arrive before removal takes effect are
			// ignored.
			if(!isgetted){
				alm.removeUpdates(onLocationChange);
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				isgetted=true;
				UIHelper.dismissDialog();
			}
		}
	};

	// Not registered: from Android 11 (target 30+) the GpsStatus listener calls throw.
	private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		// 卫星状态改变
		@Override
		public void onGpsStatusChanged(int event) {
			// 获取当前状态
			GpsStatus gpsStatus = alm.getGpsStatus(null);
			switch (event) {
			default:
				Log.e("SchoolChooseActivity", "onGpsStatusChanged：" + gpsStatus);
				break;
			}
		}
	};
    
    /**
     * Sends one query with offset page, size, optional name filter and coordinates; isScaled=true
     * appends, false replaces and takes a new sequence number. Example: typing "a" gives seq 1,
     * then "ab" gives seq 2; if the "a" reply arrives last, 1 != loadSeq 2 and it is dropped. A
     * load-more started during seq 2 reuses 2 and is accepted unless a newer search begins first.
     */
    private void LoadSchool(int page, int size, String school_name, final boolean isScaled) {
        final int seq = isScaled ? loadSeq : ++loadSeq;
        SchoolManager schoolmcs = new SchoolManager();
        schoolmcs
                .setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

                    @Override
                    public void OnStart() {
                        // The overlay shows only for loads not started by a pull or a scroll.
                        if (!isRefresh) {
                            loading_dialog.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void OnError(String errorCode, String msg) {
                        loading_dialog.setVisibility(View.GONE);
                        // A toast appears only when the manager gives an error code, mapped to
                        // text by UIHelper.paserError.
                        if (!TextUtils.isEmpty(errorCode)) {
                            UIHelper.showToast(getBaseContext(), UIHelper.paserError(errorCode));
                        }
                    }

                    @Override
                    public void OnSucceed() {
                        loading_dialog.setVisibility(View.GONE);
                    }

                    @Override
                    public void OnEnd(String result) {
                        // Cleanup runs for every reply, stale or not, so the overlay, spinner and
                        // footer are always reset.
                        loading_dialog.setVisibility(View.GONE);
                        isRefresh=false;
                        swipeRefreshLayout.setRefreshing(false);
                        if (isScaled) {
                            lmlv_school.onLoadMoreComplete();
                        }
                        if (seq != loadSeq) {
                            return;
                        }
                       
                        if (result!=null) {
                            // The reply is a JSON array of School parsed with Gson.
                            List<School> temp = new Gson().fromJson(result, new TypeToken<List<School>>() {}.getType());
                            if (isScaled) {
                                schools.addAll(temp);
                                adapter.notifyDataSetChanged();
                            } else {
                                schools = temp;
                                adapter = new SchoolAdapter(SchoolChooseActivity.this,
                                        schools);
                                lmlv_school.setAdapter(adapter);
                            }

                            // A short page means the end: 13 rows with SIZE 20 turns load-more
                            // off, while exactly 20 keeps it on.
                            if (temp.size() < SIZE) {
                                lmlv_school.setHasMore(false);
                            } else {
                                lmlv_school.setHasMore(true);
                            }
                        }else if (isScaled) {
                            // A null reply to an append ends paging.
                            lmlv_school.setHasMore(false);
                        }else{
                            //没搜到学校，清空数据
                            SchoolAdapter adapter = new SchoolAdapter(SchoolChooseActivity.this, new ArrayList<School>());
                            // A null reply to a fresh search shows an empty list, so the empty
                            // view replaces the old rows.
                            lmlv_school.setAdapter(adapter);
                        }
                    }
                });
        // Coordinates are read at call time, so a fix that arrives later is used by the searches
        // after it.
        schoolmcs.getSchool(school_name, page, size,longitude,latitude);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending location timeout so it cannot run after the screen is gone.
        gpsHandler.removeCallbacksAndMessages(null);
        if (alm != null) {
            // 注销掉监听事件
            alm.removeUpdates(onLocationChange);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the settings request is handled; returning from it retries the lookup, which also
		// rebuilds the views.
		switch (requestCode) {
		case (OPEN_GPS):
			getLocation();
			break;
		}
	}
}
