/*
 * Shows the campus home screen: account figures (balance, points, coupons), an image banner, a
 * rotating carousel of school functions and a horizontally scrolling line of announcement titles.
 * Each onResume fetches the user record through getUserData. Its first successful result also
 * calls loadData, which starts the three independent network loads for banner, carousel and
 * marquee. A registered broadcast receiver can show the coupon and points badges or force a full
 * reload. The marquee is moved by a Timer whose task updates shared offset fields and posts to a
 * Handler that re-lays out the line. The host activity must implement FragmentInteraction, since
 * onAttach rejects any other.
 */
package com.smart.campus2.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.me.mystatic.carousel.Carousel;
import com.me.mystatic.carousel.CarouselAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.activity.AccountHistoryActivity;
import com.smart.campus2.activity.BathActivity;
import com.smart.campus2.activity.HairDrierActivity;
import com.smart.campus2.activity.HeaterActivity;
import com.smart.campus2.activity.LostAndFoundActivity;
import com.smart.campus2.activity.MessageActivity;
import com.smart.campus2.activity.MyIntegralActivity;
import com.smart.campus2.activity.ProblemDetailsActivity;
import com.smart.campus2.activity.RechargeActivity;
import com.smart.campus2.activity.RepairStateActivity;
import com.smart.campus2.activity.UserAccountActivity;
import com.smart.campus2.activity.UserCouponActivity;
import com.smart.campus2.activity.WasherActivity;
import com.smart.campus2.adapter.MyCarouselAdapter;
import com.smart.campus2.bean.Annoucement;
import com.smart.campus2.bean.SchoolFunction;
import com.smart.campus2.bean.UserInfo;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.BannerManager;
import com.smart.campus2.manager.SchoolManager;
import com.smart.campus2.manager.UserManager;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.utils.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks on the message icon and the three account tiles itself through onClick; the
 * carousel, banner and marquee titles get their own listeners.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private Dialog initDialog;
    protected static final String TAG = "HomeFragment";
    private Carousel carousel;
    private AbSlidingPlayView mAbSlidingPlayView;
    private ImageView iv_message;
    private TextView tv_balance;
    private FrameLayout f_integral;
    private TextView tv_integral;
    private TextView tv_coupon;
    private LinearLayout ll_marquee;
    /**
     * Carousel entries in the reversed order built by carouselLoadData, so a carousel position
     * indexes straight into this list when an item is clicked.
     */
    List<SchoolFunction.FucsBean> fucs = new ArrayList<>();
    private ImageView iv_balance_hint;
    private ImageView iv_integral_hint;
    private ImageView iv_coupon_hint;
    /**
     * Timer period in milliseconds; with moveSpeed of 1 pixel per tick the marquee moves about 50
     * pixels per second.
     */
    private static final int SPEED = 20;
    private int moveSpeed = 1;
    /**
     * Current left edge of the marquee line in pixels; it starts at the screen width, is decreased
     * by the timer thread and is read by marqueeHandler.
     */
    private int moveSum = 0;
    private int displayWidth = 0;
    private int lineWidth = 0;
    private int lineHeight = 0;
    /**
     * Left-edge position at which the line has fully left the screen; reaching it resets moveSum
     * to displayWidth.
     */
    private int moveEnd = 0;
    private MyCarouselAdapter adapter;
    private Timer timer;
    private MyTask task;
    private List<Annoucement> bannerList;
    /**
     * Stays true until the first non-null user record arrives, so the host callback, the
     * points-tile visibility and the initial loadData run only once per fragment instance.
     */
    private boolean isFristGetUserInfo = true;
    private HorizontalScrollView hsl_scrollView;
    /**
     * The host activity, captured in onAttach and told whether the mall-related hint should be
     * shown.
     */
    private FragmentInteraction listterner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up and wired before the receiver is registered, because a
        // reload broadcast touches those views.
        init();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smart.campus2.updatehomefragment");
        filter.addAction("com.smart.campus2.home.reload");
        // Registered on the activity here and unregistered in onDestroy, so each registration has
        // a matching removal.
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Looks up every view, attaches click listeners, and configures the carousel and banner
     * listeners; it loads no data itself.
     */
    private void init() {
        iv_message = (ImageView) getView().findViewById(R.id.iv_message);
        iv_message.setOnClickListener(this);

        mAbSlidingPlayView = (AbSlidingPlayView) getView()
                .findViewById(R.id.mAbSlidingPlayView);

        getView().findViewById(R.id.ll_balance).setOnClickListener(this);
        f_integral = (FrameLayout)getView().findViewById(R.id.f_integral);
        f_integral.setOnClickListener(this);
        getView().findViewById(R.id.ll_coupon).setOnClickListener(this);

        tv_balance = (TextView) getView().findViewById(R.id.tv_balance);
        tv_integral = (TextView) getView().findViewById(R.id.tv_integral);
        tv_coupon = (TextView) getView().findViewById(R.id.tv_coupon);
        ll_marquee = (LinearLayout) getView().findViewById(R.id.ll_marquee);
        iv_balance_hint = (ImageView) getView().findViewById(
                R.id.iv_balance_hint);
        iv_integral_hint = (ImageView) getView().findViewById(
                R.id.iv_integral_hint);
        iv_coupon_hint = (ImageView) getView().findViewById(
                R.id.iv_coupon_hint);
        hsl_scrollView = (HorizontalScrollView) getView().findViewById(R.id.hsl_scrollView);
        // 禁止手动滑动跑马灯
        hsl_scrollView.setOnTouchListener(new View.OnTouchListener() {
            
            // Consuming every touch stops the user from scrolling the marquee, whose position is
            // driven only by the timer.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        carousel = (Carousel) getView().findViewById(R.id.carousel);
        // Kept hidden until onItemSelected first runs, so the carousel is not shown before
        // selection tinting has been applied.
        carousel.setVisibility(View.INVISIBLE);
        carousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(CarouselAdapter<?> parent, View view,
                    int position, long id) {
                // Position indexes fucs directly, so it relies on the adapter having been built
                // from this same reversed list.
                if (fucs != null && fucs.size() > 0) {
                    SchoolFunction.FucsBean fucsBean = fucs.get(position);
                    // Each key from 1 to 9 opens its own activity only when getElb() is 1; any
                    // other elb value shows the not-open toast, and keys outside 1 to 9 do
                    // nothing.
                    switch (fucsBean.getKey()) {

                    case 1://浴室洗澡
                    	
                    	if (fucsBean.getElb() == 1) {
                            getActivity().startActivity(new Intent(getActivity(), BathActivity.class));
						}else {
							setFunctinNoOpen();
						}
                        break;
                    case 2://开水器
                    	if (fucsBean.getElb() == 1) {
                    		getActivity().startActivity(new Intent(getActivity(), HeaterActivity.class));
                    	}else {
                    		setFunctinNoOpen();
                    	}
                        break;
                    case 3://失物招领
                    	if (fucsBean.getElb() == 1) {
                    		getActivity().startActivity(new Intent(getActivity(),LostAndFoundActivity.class));
                    	}else {
                    		setFunctinNoOpen();
                    	}
                        break;
                    case 4://优惠券
                    	if (fucsBean.getElb() == 1) {
                    		getActivity().startActivity(new Intent(getActivity(),UserCouponActivity.class));
                    	}else {
                    		setFunctinNoOpen();
                    	}
                        break;
                    case 5://报修申请
                    	if (fucsBean.getElb() == 1) {
                    		getActivity().startActivity(new Intent(getActivity(),RepairStateActivity.class));
                    	}else {
                    		setFunctinNoOpen();
                    	}
                        break;
                    case 6://充值
                    	if (fucsBean.getElb() == 1) {
                    		getActivity().startActivity(new Intent(getActivity(),RechargeActivity.class));
                    	}else {
                    		setFunctinNoOpen();
                    	}
                        break;
                    case 7://洗衣
                    	if (fucsBean.getElb() == 1) {
                    		getActivity().startActivity(new Intent(getActivity(), WasherActivity.class));
                    	}else {
                    		setFunctinNoOpen();
                    	}
                        break;
                    case 8://账户历史
                    	if (fucsBean.getElb() == 1) {
                    		getActivity().startActivity(new Intent(getActivity(),AccountHistoryActivity.class));
                    	}else {
                    		setFunctinNoOpen();
                    	}
                        break;
                    case 9://吹风机
                    	if (fucsBean.getElb() == 1) {
                    		getActivity().startActivity(new Intent(getActivity(),HairDrierActivity.class));
                    	}else {
                    		setFunctinNoOpen();
                    	}
                        break;
                    }
                }
            }
        });
        carousel.setOnItemSelectedListener(new CarouselAdapter.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(CarouselAdapter<?> parent) {

            }

            // Tints every visible child except the selected one gray and clears the tint on the
            // selected one, so the selected function looks highlighted.
            @Override
            public void onItemSelected(CarouselAdapter<?> parent, View view,
                    int position, long id) {
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = parent.getChildAt(i);
                    RelativeLayout rl_bg = (RelativeLayout) childAt
                            .findViewById(R.id.rl_bg);
                    ImageView imageView = (ImageView) childAt
                            .findViewById(R.id.iv_image);
                    TextView tv_title = (TextView) childAt
                            .findViewById(R.id.tv_title);
                    TextView tv_name = (TextView) childAt
                            .findViewById(R.id.tv_name);
                    TextView tv_hint = (TextView) childAt
                            .findViewById(R.id.tv_hint);

                    Drawable drawable = rl_bg.getBackground();
                    Drawable drawable2 = imageView.getDrawable();

                    // Children missing either drawable are left untouched.
                    if (drawable != null && drawable2 != null) {
                        if (childAt == view) {

                            drawable.clearColorFilter();
                            drawable2.clearColorFilter();
                            tv_title.setTextColor(getResources().getColor(
                                    R.color.white_color));
                            tv_name.setTextColor(getResources().getColor(
                                    R.color.white_color));
                            tv_hint.setTextColor(getResources().getColor(
                                    R.color.white_color));

                        } else {

                            // MULTIPLY with gray darkens the existing colours rather than
                            // replacing them; clearColorFilter on the selected item restores them.
                            drawable.setColorFilter(Color.GRAY,
                                    PorterDuff.Mode.MULTIPLY);
                            drawable2.setColorFilter(Color.GRAY,
                                    PorterDuff.Mode.MULTIPLY);
                            tv_title.setTextColor(getResources()
                                    .getColor(
                                            R.color.homefragment_Schoolfuction_text));
                            tv_name.setTextColor(getResources()
                                    .getColor(
                                            R.color.homefragment_Schoolfuction_text));
                            tv_hint.setTextColor(getResources()
                                    .getColor(
                                            R.color.homefragment_Schoolfuction_text));

                        }
                        // The modified drawables are set back on the views so the new colour
                        // filter is applied to what is drawn.
                        rl_bg.setBackground(drawable);
                        imageView.setImageDrawable(drawable2);
                    }
                }
                carousel.setVisibility(View.VISIBLE);
            }
        });
        mAbSlidingPlayView
                .setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {

                    @Override
                    public void onClick(int position) {
                        // The index comes from the slideshow, whose pages were added in bannerList
                        // order by bannerLoadData.
                        if (bannerList != null) {
                            Annoucement annoucement = bannerList.get(position);
                            Intent intent = new Intent(getActivity(),
                                    ProblemDetailsActivity.class);
                            intent.putExtra("title", "活动详情");
                            intent.putExtra("url", annoucement.getUrl());
                            startActivity(intent);
                        }
                    }
                });
        
    }
    /**
     * Shared toast for carousel functions whose elb flag is not 1.
     */
    private void setFunctinNoOpen() {
		Toast.makeText(getActivity(), "该功能暂未开放", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Listens for two app actions: the update action reveals the coupon or points badge named by
	 * the type extra, and the reload action refetches all screen data plus the user record.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.smart.campus2.updatehomefragment")) {
                String type = intent.getStringExtra("type");
                // Types other than coupon and integral fall through without changing anything.
                switch (type) {
                case "coupon":
                    iv_coupon_hint.setVisibility(View.VISIBLE);
                    break;
                case "integral":
                    iv_integral_hint.setVisibility(View.VISIBLE);
                    break;
                }
            } else if (intent.getAction().equals("com.smart.campus2.home.reload")) {
                // A reload re-runs the three content loads directly, because getUserData only
                // calls loadData on the first user record.
                loadData();
                getUserData();
            }
        }

    };

    /**
     * Fetches the user record, stores it through UserHelper and refreshes the account tiles. A
     * failed request or an unparsable or empty body broadcasts the exit-login action limited to
     * this app's package. A loading dialog is shown at start and dismissed on error or success.
     */
    private void getUserData() {
        UserManager manager = new UserManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                UIHelper.showDialog(getActivity(), "正在加载...");
            }

            @Override
            public void OnError(String error, String msg) {
                Log.e("", "加载用户信息失败：" + error);
                UIHelper.dismissDialog();
                getActivity().sendBroadcast(
                        new Intent("com.smart.campus2.exitlogin").setPackage(getActivity().getPackageName()));
            }

            @Override
            public void OnSucceed() {
                UIHelper.dismissDialog();
            }

            @Override
            public void OnEnd(String json) {
                UserInfo userInfo = new Gson().fromJson(json,
                        new TypeToken<UserInfo>() {
                        }.getType());
                if (userInfo == null) {
                    getActivity().sendBroadcast(
                            new Intent("com.smart.campus2.exitlogin").setPackage(getActivity().getPackageName()));
                } else {
                    UserHelper.setUserInfo(userInfo);
                    initDatas();
                    if (isFristGetUserInfo) {
                        isFristGetUserInfo = false;
                        // showAutherHint is true when getEn_mall() is anything other than 1, and
                        // in that same case the points tile is hidden.
                        listterner.process(userInfo.getEn_mall()!=1);
                        f_integral.setVisibility(userInfo.getEn_mall()!=1 ? View.GONE: View.VISIBLE);
                        // The first content load waits for the user record, so the banner,
                        // carousel and marquee are fetched after the user data is stored.
                        loadData();
                    }
                }
            }
        });
        manager.getUserInfo();
    }

    /**
     * Starts three independent requests; their results may arrive in any order and each updates
     * only its own view.
     */
    private void loadData() {
        bannerLoadData();
        carouselLoadData();
        marqueeLoadData();
    }

    /**
     * Rebuilds the scrolling announcement line from the response and restarts its timer. The
     * request asks with arguments 0, 5, the school id and 2, while the banner uses 0, 10, the
     * school id and 1.
     */
    private void marqueeLoadData() {
        BannerManager bannerManager = new BannerManager();
        bannerManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.showToast(getActivity(), msg);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                
                if(!TextUtils.isEmpty(result)){
                    final List<Annoucement> adlist = new Gson().fromJson(result, new TypeToken<List<Annoucement>>(){}.getType());
                    if(adlist!=null&&adlist.size()>=0){
                        // Cancelling the old timer before rebuilding keeps only one task moving
                        // the line.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // Children are cleared so a reload replaces the titles instead of
                        // appending to them.
                        ll_marquee.removeAllViews();
                        for (int i = 0; i < adlist.size(); i++) {
                            TextView textView = new TextView(getActivity());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Titles after the first get a 1000 px left margin, which spaces them
                            // out along the single line.
                            if (i != 0) {
                                //修改文字之间的距离
                                params.setMargins(1000, 0, 0, 0);
                            }
                            textView.setTextColor(getResources().getColor(
                                    R.color.white_color));
                            textView.setText(adlist.get(i).getTitle());
                            ll_marquee.addView(textView, i, params);
                            setTextListener(textView,adlist,i);
                        }
                        // The line is measured after all titles are added, and its measured size
                        // gives lineWidth and lineHeight for the layout calls in marqueeHandler.
                        ll_marquee.measure(ll_marquee.getMeasuredWidth(),
                                ll_marquee.getMeasuredHeight());
                        displayWidth = getActivity().getWindowManager()
                                .getDefaultDisplay().getWidth();
                        lineWidth = ll_marquee.getMeasuredWidth();
                        lineHeight = ll_marquee.getMeasuredHeight();
                        moveSum = displayWidth;
                        // Example: a 1080 px screen and a 2000 px line give moveEnd of -3080, so
                        // the line starts at x 1080 and moves 4160 px, about 83 seconds at 1 px
                        // every 20 ms, before restarting.
                        moveEnd = -(displayWidth + lineWidth);
                        
                        task = new MyTask();
                        timer = new Timer();
                        // Starts at once and repeats every SPEED ms. Each successful marquee load
                        // cancels the previous Timer before creating another, and the current one
                        // is kept in the timer field for cancelling in onDestroy.
                        timer.schedule(task, new Date(), SPEED);
                        
                    }
                }
            }

        });
        bannerManager.getBanner(0, 5,AppPreference.I().getSchoolId(),2);
    }

    /**
     * Captures the list and index so each title opens its own announcement URL in
     * ProblemDetailsActivity with an empty title.
     */
    private void setTextListener(TextView textView, final List<Annoucement> adlist,final int i) {
        textView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProblemDetailsActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", adlist.get(i).getUrl());
                getActivity().startActivity(intent);
            }
        });
        
    }

    /**
     * The timer thread only changes moveSum and posts a message; this handler applies the new
     * position by laying out the line from moveSum to moveSum plus lineWidth, keeping the line's
     * measured height.
     */
    private Handler marqueeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ll_marquee.layout(moveSum, 0, moveSum + lineWidth, lineHeight);
        }

    };

    /**
     * Runs every SPEED ms on the Timer thread and shares moveSum, moveEnd and displayWidth with
     * the handler.
     */
    private class MyTask extends TimerTask {
        @Override
        public void run() {
            moveSum = moveSum - moveSpeed;
            // Once the right edge has passed the left of the screen, the line jumps back to start
            // just off the right edge, and the next tick moves it again.
            if (moveSum < moveEnd){
                moveSum = displayWidth;
            } else {
                marqueeHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Fetches the school's function list and rebuilds the carousel from it, selecting the item the
     * server marks as current.
     */
    private void carouselLoadData() {
        SchoolManager manager = new SchoolManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.showToast(getActivity(), msg);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                if (!TextUtils.isEmpty(result)) {
                    SchoolFunction function = new Gson().fromJson(result,
                            SchoolFunction.class);
                    if (function != null) {
                        int cur_idx = function.getCur_idx();

                        // This replaces the existing list, so items from earlier loads are dropped.
                        fucs.clear();
                        fucs.addAll(function.getFucs());
                        // Reversing changes the display order, so cur_idx is mirrored to stay on
                        // the same item: with 5 items and a server index of 1, the new index is 5
                        // - 1 - 1 = 3.
                        if (fucs != null && fucs.size() > 0) {
                            // 数据反转
                            Collections.reverse(fucs);
                            cur_idx = fucs.size() - 1 - cur_idx;
                            carousel.setGravity(Gravity.TOP);
                            adapter = new MyCarouselAdapter(fucs, getActivity());
                            // A new adapter is built for each load, after which the carousel is
                            // laid out, redrawn and moved to the mirrored index.
                            carousel.setAdapter(adapter);
                            carousel.setLayout();
                            carousel.invalidate();
                            carousel.setSelectedPositionInt(cur_idx);
                        }
                    }
                }

            }

        });
        manager.getSchoolFuction();
    }

    /**
     * Replaces bannerList and rebuilds the slideshow with one inflated page per entry, loading
     * each image through ImageLoader, then starts automatic play.
     */
    private void bannerLoadData() {
        BannerManager bannerManager = new BannerManager();
        bannerManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, String msg) {
                UIHelper.showToast(getActivity(), msg);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(String result) {
                if (!TextUtils.isEmpty(result)) {

                    bannerList = new Gson().fromJson(result,
                            new TypeToken<List<Annoucement>>() {
                            }.getType());
                    // An empty or unparsable response leaves the existing pages in place.
                    if (bannerList != null && bannerList.size() > 0) {
                        mAbSlidingPlayView.setNavPageResources(
                                R.drawable.pressed_dot, R.drawable.normal_dot);
                        mAbSlidingPlayView
                                .setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                        LayoutInflater inflater = LayoutInflater
                                .from(getActivity());
                        // Old pages are removed first so a reload does not duplicate them.
                        mAbSlidingPlayView.removeAllViews();
                        for (int i = 0; i < bannerList.size(); i++) {
                            View mPlayView = inflater.inflate(
                                    R.layout.play_view_item, null);
                            ImageView mPlayImage = (ImageView) mPlayView
                                    .findViewById(R.id.mPlayImage);
                            ImageLoader.getInstance().displayImage(
                                    bannerList.get(i).getImg(), mPlayImage,
                                    AppContext.defaultUserPicOptions());
                            mAbSlidingPlayView.addView(mPlayView);
                        }
                        mAbSlidingPlayView.startPlay();

                    }

                }
            }

        });
        bannerManager.getBanner(0, 10,AppPreference.I().getSchoolId(),1); 
    }

    /**
     * Copies the account figures from AppPreference into the tiles. An empty balance is shown and
     * compared as "0". The low-balance badge appears when the balance is at most 10, so "9.5" and
     * "" show it and "10.01" hides it. A non-empty balance must be a numeric string for
     * parseDouble.
     */
    private void initDatas() {
        iv_message
                .setImageResource(AppPreference.I().getHasMsg() == 1 ? R.drawable.icon_user_msg_active
                        : R.drawable.icon_user_msg_none);

        tv_balance.setText(!TextUtils.isEmpty(AppPreference.I().getBalance()) ? AppPreference
                .I().getBalance() : "0");
        tv_integral.setText(AppPreference.I().getIntegral() + "");
        tv_coupon.setText(AppPreference.I().getUseableCpnCt() + "个");
        iv_balance_hint.setVisibility(Double.parseDouble(!TextUtils.isEmpty(AppPreference.I()
                .getBalance()) ? AppPreference.I().getBalance() : "0") <= 10 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so balance, points and coupon count are refreshed
        // each time.
        getUserData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_message:
            startActivity(new Intent(getActivity(), MessageActivity.class));
            break;
        case R.id.ll_balance:
            startActivity(new Intent(getActivity(), UserAccountActivity.class));
            break;
        case R.id.f_integral:
            // Opening the points or coupon page hides the badge that the update broadcast turned
            // on.
            iv_integral_hint.setVisibility(View.GONE);
            startActivity(new Intent(getActivity(), MyIntegralActivity.class));
            break;
        case R.id.ll_coupon:
            iv_coupon_hint.setVisibility(View.GONE);
            startActivity(new Intent(getActivity(), UserCouponActivity.class));
            break;
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onViewCreated; the timer is cancelled so its task stops
        // posting marquee moves.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        task = null;
        super.onDestroy();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FragmentInteraction because getUserData calls process on it; any
        // other activity throws at attach time.
        if (!(activity instanceof FragmentInteraction)) {
            throw new IllegalArgumentException(
                    "activity must implements FragmentInteraction");
        }
        listterner = (FragmentInteraction) activity;
    }

    /**
     * Host callback; the flag passed is true when the user record's getEn_mall() is not 1.
     */
    public interface FragmentInteraction {
        public void process(boolean showAutherHint);
    }
}
