/*
 * Hosts the app's five bottom tabs and handles the work around them: an update check at start,
 * location permission on each resume, login and binding before the camera tab and the last tab,
 * and a two-press exit. onCreate builds the tabs and registers a logout receiver, and onDestroy
 * unregisters it. Login and phone binding are started for a result; onActivityResult resumes the
 * flow by request code 7001, 7002 or 7003. currentIndicator records the tab to fall back to. The
 * tab listener, the logout receiver and the login check all read or write it.
 */
package com.selnotra.godargo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.isif.alibs.utils.ToastUtils;

import com.selnotra.godargo.bean.VersionInfoBean;
import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.BindMobileActivity;
import com.selnotra.godargo.ui.MyFragmentTabHost;
import com.selnotra.godargo.ui.adjacent.AdjacentFragment;
import com.selnotra.godargo.ui.ask.AskFragment;
import com.selnotra.godargo.ui.center.CenterFragment;
import com.selnotra.godargo.ui.center.ui.LoginActivity;
import com.selnotra.godargo.ui.town.TownFragment;
import com.selnotra.godargo.ui.town.ui.CropsActivity;
import com.selnotra.godargo.view.UpgradeDialog;

import java.util.List;

public class MainActivity extends BaseActivity {


	private static final int TRICE_MESSAGE_WHAT = 0;
	/**
	 * Only clears mIsExit when the delayed message from exit() arrives. That closes the window for
	 * the second back press.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TRICE_MESSAGE_WHAT) {
				mIsExit = false;
			}
		}
	};
	private boolean mIsExit; // 再次返回键退出
	/**
	 * Set only in onRequestPermissionsResult. It is an instance field, so a new activity instance
	 * asks for location again.
	 */
	private boolean mLocationDenied; // 定位权限已被拒绝，不再自动申请

	private LayoutInflater layoutInflater;
	private MyFragmentTabHost mTabHost;
	public int currentIndicator;
	private String[] bottomStr = {"市集", "乡邻", "识别", "问询", "我的"};
	private int[] icons = {
			R.drawable.selector_home_tab_town,
			R.drawable.selector_home_tab_adjacent,
			R.mipmap.toolbar_camera,
			R.drawable.selector_home_tab_ask,
			R.drawable.selector_home_tab_center
	};


	public static final int REQUEST_CODE = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initView();
		chackVersion();
	}

	private void chackVersion() {
		Api.checkUpload(new ServiceCallBack<VersionInfoBean>() {

			@Override
			public void success(RespBean bean, Response<VersionInfoBean> response) {
				checkUpdate(response.body());
			}

			@Override
			public void failed(int code, String msg, String debug) {

			}
		});

	}

	/**
	 * needUpload is compared as "1".equals(...), so a null or any other value shows no dialog. The
	 * OK button passes the bean's link to goDownLoadApk.
	 */
	public void checkUpdate(final VersionInfoBean versionInfoBean) {
		if ("1".equals(versionInfoBean.needUpload)) {
			UpgradeDialog.Builder builder = new UpgradeDialog.Builder(this);
			builder.setMessage(versionInfoBean.content)
					.setOkButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							goDownLoadApk(versionInfoBean.link);
						}
					})
					.createDialog(versionInfoBean.version, versionInfoBean.filesize, true, false).show();
		}

	}

	public void goDownLoadApk(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		PackageManager packageManager = getPackageManager();
		// Resolving the intent first avoids calling startActivity with no matching app, which
		// would throw ActivityNotFoundException. In that case the user gets a toast instead.
		List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
		boolean resolved = apps.size() > 0;
		if (resolved) {
			startActivity(intent);
		} else {
			ToastUtils.showShort("无法找到对应的下载器");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. If the rationale flag is set, only a toast is shown and no request
		// is made; otherwise the permission is requested again, unless the user refused it here.
		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ToastUtils.showShort("定位权限被拒绝无法！！！");
			} else if (!mLocationDenied) {
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
				// 无需解释; 可以直接申请权限.
			}
		}
	}

	private void initView() {

		layoutInflater = LayoutInflater.from(this);

		mTabHost = findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.content);

		mTabHost.addTab(mTabHost.newTabSpec(bottomStr[0]).setIndicator(getTabItemView(0)),
				TownFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(bottomStr[1]).setIndicator(getTabItemView(1)),
				AdjacentFragment.class, null);
		// The middle "识别" tab gets its own inflated view rather than the icon-and-text view from
		// getTabItemView.
		View view = layoutInflater.inflate(R.layout.imb_home_center, null);
		mTabHost.setNoTabChangedTag(bottomStr[2]);
		mTabHost.addTab(mTabHost.newTabSpec(bottomStr[2]).setIndicator(view),
				AdjacentFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(bottomStr[3]).setIndicator(getTabItemView(3)),
				AskFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(bottomStr[4]).setIndicator(getTabItemView(4)),
				CenterFragment.class, null);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// For the "我的" tab, a null from checkLogin starts login (7001) and switches
				// straight back to currentIndicator. Otherwise the tab is recorded as the one to
				// fall back to. For example, currentIndicator starts at 0 although tab 1 is shown
				// first. Tapping "我的" while logged out therefore starts login and selects tab 0.
				if (bottomStr[4] == tabId) {

					if (null == AccountHandler.checkLogin()) {
						LoginActivity.startLoginActivity(MainActivity.this, 7001);
						mTabHost.setCurrentTab(currentIndicator);
					} else {

						currentIndicator = mTabHost.getCurrentTab();
					}

				}

			}

		});
		mTabHost.setCurrentTab(1);
		// The receiver is registered here and unregistered in onDestroy, so it lives as long as
		// this activity.
		mBroadcastReceiver = new LogoutBroadcastReceiver();
		IntentFilter filters = new IntentFilter();
		filters.addAction("action.LOGOUT");
		registerReceiver(mBroadcastReceiver, filters);

	}

	/**
	 * index picks the icon and the label from the parallel arrays icons and bottomStr, so both
	 * must stay the same length and order.
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.view_tab_item, null);

		ImageView imageView = view.findViewById(R.id.imageview);
		imageView.setImageResource(icons[index]);

		TextView textView = view.findViewById(R.id.textview);
		textView.setText(bottomStr[index]);
		textView.setVisibility(View.VISIBLE);

		return view;
	}


	/**
	 * Login started here uses 7002. On RESULT_OK, onActivityResult calls toRecognition, so the
	 * user goes on to recognition after logging in.
	 */
	public void onCameraClick(View view) {

		if (null == AccountHandler.checkLogin()) {
			LoginActivity.startLoginActivity(this, 7002);
		} else {
			toRecognition();
		}
	}

	/**
	 * 进入识别操作
	 */
	private void toRecognition() {
		// NOBODY does nothing. A third-party login must bind a phone number first (7003), and only
		// a MOBILE login opens CropsActivity directly.
		if (AccountHandler.LOGIN_TYPE.NOBODY != AccountHandler.getUserState()) {
			if (AccountHandler.LOGIN_TYPE.THIRD == AccountHandler.getUserState()) {  //第三方登录
				ToastUtils.showShort("请先绑定手机号");
				BindMobileActivity.startBindMobileActivityForResult(this, AccountHandler.getUser().openId, AccountHandler.getUser().nickname, AccountHandler.getUser().typeId, 7003);
			} else if (AccountHandler.LOGIN_TYPE.MOBILE == AccountHandler.getUserState()) {  //手机登录
				Intent intent = new Intent(this, CropsActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for all three codes. 7001 only returns to this
		// screen, and the tab was already reset when login started.
		if (resultCode == RESULT_OK) {
			if (requestCode == 7001) {  //登录

			} else if (requestCode == 7002) { //登录之后进入识别
				toRecognition();
			} else if (requestCode == 7003) { //绑定手机号
				// After binding, the state is checked again, and CropsActivity opens only if the
				// account is now MOBILE.
				if (AccountHandler.LOGIN_TYPE.MOBILE == AccountHandler.getUserState()) {  //手机登录
					Intent intent = new Intent(this, CropsActivity.class);
					startActivity(intent);
				}
			}

		}
	}

	LogoutBroadcastReceiver mBroadcastReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabHost = null;
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				// A refusal or an empty result (a cancelled dialog) sets mLocationDenied. That
				// stops onResume from asking again.
				mLocationDenied = true;
				ToastUtils.showShort("定位被拒绝");
			}
			break;

		default:
			return;
		}
	}

	/**
	 * On "action.LOGOUT" it selects tab 0 and resets the fallback index. A later logged-out tap on
	 * "我的" then returns to tab 0.
	 */
	public class LogoutBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.LOGOUT".equals(intent.getAction())) {
				mTabHost.setCurrentTab(0);
				currentIndicator = 0;
			}
		}

	}

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * The first press shows a toast and schedules message 0 after 2000 ms to clear mIsExit. A
	 * second press before then exits the app. For example, presses at 0 s and 1.5 s exit; presses
	 * at 0 s and 3 s only show the toast twice.
	 */
	public void exit() {
		if (!mIsExit) {
			mIsExit = true;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.trice_exit),
					Toast.LENGTH_SHORT).show();

			mHandler.sendEmptyMessageDelayed(TRICE_MESSAGE_WHAT, 2000);
		} else {
			GadArgoApplication.getInstance().exit();
			finish();
		}
	}
}
