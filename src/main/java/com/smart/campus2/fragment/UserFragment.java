/*
 * Shows the signed-in user's profile page: mobile number, name, share text and photo read from
 * AppPreference, plus the installed version name. Taps open the user info, settings or service
 * center screens, open a social share panel, or check for an update. User info and settings are
 * both started with request code 18, and onActivityResult reloads user info from the server for
 * that code, hands it to UserHelper and repaints through init. A successful share calls
 * shareAddMoney, which reloads user info when the server reports a nonzero value. The update check
 * fetches a Version, and update compares its number with the local version code before offering a
 * download.
 */
package com.smart.campus2.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.activity.ServiceCenterActivity;
import com.smart.campus2.activity.SetActivity;
import com.smart.campus2.activity.UserInfoActivity;
import com.smart.campus2.bean.Share;
import com.smart.campus2.bean.UserInfo;
import com.smart.campus2.bean.Version;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.AppUpdateManager;
import com.smart.campus2.manager.UpdateManager;
import com.smart.campus2.manager.UserManager;
import com.smart.campus2.utils.QlUtils;
import com.smart.campus2.utils.UIHelper;
import com.smart.campus2.utils.UserHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 *用户设置显示界面
 **/
public class UserFragment extends Fragment implements View.OnClickListener{

	private ImageView iv_user_pic;
	private TextView user_name;
	private TextView user_tel, tv_updata_text;
	private TextView tv_user_share_text;
    private String shareText = "妈妈再也不用担心我的洗澡问题了！";
	private String shareTitle = "分享来自校OK";

	/**
	 * One social service keyed by "com.umeng.share" is shared by the whole fragment:
	 * configPlatforms registers handlers and share content on it, onClick opens its share panel,
	 * and onActivityResult hands single sign-on results back to it.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Receives the outcome of each share; only code 200 counts as success and leads to
	 * shareAddMoney, while any other code is shown in a toast with the number itself.
	 */
	private final SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			if (eCode == 200) {
				UIHelper.showToast(getActivity(), "分享成功");
				shareAddMoney();
			} else {
				Toast.makeText(getActivity(),
						"分享失败 : error code : " + eCode, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_user_center,container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every click target below is routed to onClick, which dispatches on the view id.
		getView().findViewById(R.id.id_rl_set).setOnClickListener(this);
		getView().findViewById(R.id.id_rl_shared).setOnClickListener(this);
		getView().findViewById(R.id.id_rl_server_center).setOnClickListener(this);
		getView().findViewById(R.id.ll_user_info).setOnClickListener(this);
		getView().findViewById(R.id.rl_check_update).setOnClickListener(this);

		iv_user_pic= (ImageView) getView().findViewById(R.id.id_iv_user_pic);
		user_name= (TextView) getView().findViewById(R.id.id_user_name);
		user_tel =  (TextView) getView().findViewById(R.id.id_user_tel);
		tv_user_share_text = (TextView) getView().findViewById(R.id.tv_user_share_text);
		tv_updata_text = (TextView) getView().findViewById(R.id.tv_updata_text);

		// Reads the installed version name for display; if the package lookup fails, the stack
		// trace is printed and the text view keeps whatever the layout gave it.
		PackageManager manager = getActivity().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			tv_updata_text.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Both calls must come after the views are bound above, because init writes into those
		// fields and the platform setup needs the activity and its resources.
		init();
        configPlatforms();
	}

	/**
	 * Repaints only from values cached in AppPreference and makes no network call; loadData calls
	 * it again after a fresh fetch.
	 */
	private void init() {
		user_tel.setText(AppPreference.I().getStarMoblie());
		user_name.setText(AppPreference.I().getCir());
		tv_user_share_text.setText(AppPreference.I().getShareTxt());

		userpic();
	}

	private void userpic()
	{
		// The photo URL comes from preferences and is loaded asynchronously with the app-wide
		// default options from AppContext.
		ImageLoader.getInstance().displayImage(AppPreference.I().getUserPhoto(), iv_user_pic,
				AppContext.defaultUserPicOptions());

	}

	/**
	 * Fetches user info from the server. A non-empty result is parsed with Gson, a non-null bean
	 * is handed to UserHelper, and the views are repainted; a null or empty result skips both
	 * steps, and a failure only shows the server message.
	 */
	private void loadData() {
		UserManager userManager = new UserManager();
		userManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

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
					UserInfo bean = new Gson().fromJson(result, UserInfo.class);
					if (bean != null) {
						UserHelper.setUserInfo(bean);
					}
					init();
				}
			}
		});
		userManager.getUserInfo();
	}

	@Override
	public void onClick(View v) {
		// User info and settings share request code 18, so returning from either one triggers the
		// reload in onActivityResult.
		switch (v.getId()) {
	
		case R.id.ll_user_info:
			Intent userInfo = new Intent(getActivity(), UserInfoActivity.class);
			startActivityForResult(userInfo, 18);
			break;
		case R.id.id_rl_server_center:
			Intent service = new Intent(getActivity(), ServiceCenterActivity.class);
			startActivity(service);
			break;
		case R.id.id_rl_shared:
            // The share panel offers QQ, QZone, WeChat and WeChat circle, in that order.
            // Unregistering before registering keeps a single registration of the listener even
            // after repeated taps.
            mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
			mController.unregisterListener(mSnsPostListener);
			mController.registerListener(mSnsPostListener);
			mController.openShare(getActivity(), false);
			break;

			case R.id.rl_check_update:
				checkUpdate();
				break;

		case R.id.id_rl_set:
			Intent set = new Intent(getActivity(), SetActivity.class);
			startActivityForResult(set, 18);
			break;

		default:
			break;
		}

	}

	/**
	 * Runs once per view creation, so the share URL and texts are captured at that point; later
	 * changes to the stored share URL only take effect when the view is created again.
	 */
	private void configPlatforms() {
		addQQQZonePlatform();
		addWXPlatform();
	}


	/**
	 * Reports a completed share to the server. A v of 0 only shows a success toast; any other
	 * value reloads user info through loadData so the page reflects the server's new data. A null
	 * result does nothing.
	 */
	private void shareAddMoney()
	{
		UserManager shareManager=new UserManager();
		shareManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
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
				if (result!=null)
				{
					Share bean=new Gson().fromJson(result,Share.class);
					if (bean!=null)
					{
						   if (bean.getV()==0)
						   {
							   UIHelper.showToast(getActivity(),"分享成功");
						   }else
						   {
							   loadData();
						   }
					}
				}
			}
		});
		shareManager.getShareMoney();
	}
	/**
	 * Registers two WeChat handlers with the same app id and secret, the second switched to circle
	 * mode, and gives each its own content built from the share text, title, stored share URL and
	 * launcher image.
	 */
	private void addWXPlatform() {

		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";

		// One decoded bitmap image is reused for both WeChat contents.
		UMImage urlImage = new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_w));

		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId, appSecret);

		wxHandler.showCompressToast(false);

		wxHandler.addToSocialSDK();

		WeiXinShareContent weixinContent = new WeiXinShareContent();

		weixinContent.setShareContent(shareText);
		weixinContent.setTargetUrl(AppPreference.I().getShareUrl());
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId, appSecret);
		wxCircleHandler.showCompressToast(false);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareText);
		// The circle title is the same literal text as shareTitle, written out directly rather
		// than read from the field.
		circleMedia.setTitle("分享来自校OK");
		circleMedia.setTargetUrl(AppPreference.I().getShareUrl());
		circleMedia.setShareImage(urlImage);
		mController.setShareMedia(circleMedia);

	}




	/**
	 * @功能描述 : QQ, QZone平台添加并设置分享内容
	 */
	private void addQQQZonePlatform() {

		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMImage urlImage = new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_w));
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), appId, appKey);
		qqSsoHandler.setTargetUrl(AppPreference.I().getShareUrl());
		qqSsoHandler.addToSocialSDK();

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setTargetUrl(AppPreference.I().getShareUrl());
		qqShareContent.setShareContent(shareText);
		qqShareContent.setShareImage(urlImage);
		mController.setShareMedia(qqShareContent);


		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(), appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareText);
		qzone.setTargetUrl(AppPreference.I().getShareUrl());
		qzone.setShareImage(urlImage);
		qzone.setTitle(shareTitle);
		mController.setShareMedia(qzone);
	}

	/**
	 * 检查更新版本
	 */
	private void checkUpdate() {
		// A loading dialog is shown when the request starts and dismissed on success, on end and
		// on error. A null Version at the end is treated as already up to date; otherwise update
		// decides whether to prompt.
		AppUpdateManager manager = new AppUpdateManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<Version>() {

			@Override
			public void OnStart() {
				UIHelper.showDialog(getActivity());
			}

			@Override
			public void OnSucceed() {
				UIHelper.dismissDialog();
			}

			@Override
			public void OnEnd(Version result) {
				UIHelper.dismissDialog();
				if (result != null) {
					Log.e("UserFragment", "发现新版本：" + result);
					update(result);
				} else {
					Log.e("UserFragment", "未发现新版本");
					
					UIHelper.showToast(getActivity(), "已经是最新版本");
				}
				
			}

			@Override
			public void OnError(String error, String msg) {
				UIHelper.dismissDialog();
				Log.e("UserFragment", "升级失败：" + error + ",msg=" + msg);
				
				UIHelper.showToast(getActivity(), msg);
			}
		});
		manager.getVersion();
	}

	/**
	 * 版本号比较
	 * @param result
	 */
	public void update(Version result) {
		// Prompts only when the remote number is strictly greater than the local version code:
		// remote 12 against local 11 opens the dialog, while 11 against 11 shows the up-to-date
		// toast.
		final int versionCode = result.getNb();
		final boolean isForceUpdate = result.isForce();
		String description = result.getDes();
		final String absoluteUrl = result.getUrl();
		Log.e("UserFragment", "APK url：" + absoluteUrl);
		
		int tVersion = QlUtils.getVersionCode(getActivity());
		Log.e("UserFragment", "Remote version is " + versionCode + ", and local version is " + tVersion);
		if (versionCode > tVersion) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.soft_updating_title);
			// The description is rendered as HTML in the dialog message.
			builder.setMessage(Html.fromHtml(description));
			builder.setPositiveButton(R.string.soft_update_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							// The download dialog gets the URL and the force flag, and cancelling
							// the download also closes this prompt through the listener.
							UpdateManager manager = new UpdateManager(getActivity());
							manager.setOnDownloadListener(new UpdateManager.OnDownloadListener() {
								@Override
								public void cancel() {
									dialog.cancel();
								}
							});
							manager.showDownloadDialog(absoluteUrl, isForceUpdate);
						}
					});
			// A forced update makes the prompt non-cancelable and offers no cancel button, so the
			// only way on is the download; otherwise a cancel button simply closes it.
			if (isForceUpdate) {
				builder.setCancelable(false);
			} else {
				builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
			}
			builder.create().show();
			
		} else {
			UIHelper.showToast(getActivity(), "已是最新版本");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The SSO handler is looked up by request code and, when one matches, receives the sign-on
		// result; this runs before the request code 18 check, for every result.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// 从用户信息或设置页返回后刷新用户信息
		switch (requestCode){
			// The result code is not checked, so the reload also happens when the user just backs
			// out of either screen.
			case 18:
				loadData();
				break;
		}
	}

}
