/*
 * Central SDK object that a game activity drives through its lifecycle and calls for login, role
 * reporting, payment and quitting. initSdk binds the activity, reads app id and key from manifest
 * meta-data into AppInfo, reports the result to the listener, then fetches remote config
 * asynchronously and starts checking cached orders. login needs both a successful init and the
 * fetched config. It then either auto-logs in with a stored account or opens a login or register
 * screen. UI work and delayed order re-checks are posted as integer-coded messages to one
 * main-looper handler, and a bound play-time service is started, stopped and rebound around role
 * changes and activity start/stop.
 */
package com.milero.sdk.cp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.milero.sdk.YPApp;
import com.milero.sdk.account.InstallHelper;
import com.milero.sdk.account.LoginManager;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.bean.AppConfigInfo;
import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.db.AccountDao;
import com.milero.sdk.db.OrderCache;
import com.milero.sdk.dialog.AntiAddictionDialog;
import com.milero.sdk.dialog.ConfirmDialog;
import com.milero.sdk.floatview.MyFloatView;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.helper.ScreenUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.helper.SpUtil;
import com.milero.sdk.helper.ToastUtil;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.CommonParams;
import com.milero.sdk.params.DeviceParams;
import com.milero.sdk.params.RechargeParams;
import com.milero.sdk.params.ReportLog;
import com.milero.sdk.pay.PayActivity;
import com.milero.sdk.request.ApiSender;
import com.milero.sdk.request.IdAuthReporter;
import com.milero.sdk.services.GameTimeService;
import com.milero.sdk.ui.RealNameDialog;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.view.dialog.UpdateDialog;
import com.yp.mutil.MutilSdk;
import com.yp.mutilbase.PayReportInfo;
import com.yp.mutilbase.RoleReportInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton reached through get(); most methods read mActivity and the handler, so
 * onCreate or initSdk must have run before them.
 */
public class YPSdk {

	// loginsuccess
	public static int HANDLER_CODE_SHOW_SUCCESS_VIEW = 4097;

	// anti-addiction dialog
	public static int HANDLER_CODE_SHOW_ANTI_ADDICTION = 4098;

	//request permission
	public static int HANDLER_CODE_REQUEST_PERMISSION = 4099;

	// showtoast
	public static int HANDLER_CODE_SHOW_TOAST = 4100;

	// guest real-name tip
	public static int HANDLER_CODE_SHOW_GUEST_TIP = 4101;

	/**
	 * Posted by checkPayDelay so a delayed order re-check runs checkOrder on the main thread.
	 */
	public static int HANDLER_CODE_SHOW_CHECK_ORDER = 4102;

	/**
	 * Runs checkOrderImmediately, which skips the one-day expiry and does not mark the order as
	 * requested.
	 */
	public static int HANDLER_CODE_SHOW_CHECK_ORDER_IMMEDIATELY = 4103;

	//check idauth
	public static int HANDLER_CODE_SHOW_IDAUTH = 4104;

	/**
	 * Created lazily under a class lock in get().
	 */
	public static YPSdk instance;

	/**
	 * Set by onCreate; used for dialogs, intents, service binding and the handler.
	 */
	public Activity mActivity;

	public AppInfo appInfo;

	public Payinfo mPayinfo;

	public RoleInfo mRoleInfo;

	/**
	 * Created lazily by getHandler; showToast and checkPayDelay use the field directly, so
	 * getHandler (called from initSdk) must run before them.
	 */
	public YPSdkHandler mGaldenixSdkHandler;

	/**
	 * Only changed through setLogin; nothing in this class sets it.
	 */
	public boolean isLogin = false;

	/**
	 * Set by setRole and cleared by logout, so the id-auth report with 0 is sent only after a role
	 * entered a server.
	 */
	public boolean isEnterServer = false;

	public ConfirmDialog mPermissionDialog;

	/**
	 * Set once READ_PHONE_STATE is granted; while SdkUtils.isDisabled() is true, login waits for
	 * it.
	 */
	public boolean isDevicePermission = false;

	public YPSdkListener mYPSdkListener;

	public MyFloatView mMyFloatView;

	/**
	 * Guards logStart so the start event is posted at most once per instance, whether it is
	 * triggered by login or by the OAID callback.
	 */
	public boolean isLogStart = false;

	/**
	 * True only when initSdk found a non-empty app id and app key.
	 */
	public boolean isInitSuccess;

	//using for java-handler
	public class YPSdkHandler extends Handler{
		/**
		 * Captured at construction and used only for toasts; the other branches use the outer
		 * mActivity.
		 */
		public Activity activity;

		public YPSdkHandler(Activity activity){
			// Bound to the main looper so messages sent from network callbacks or other threads
			// run on the UI thread.
			super(Looper.getMainLooper());
			this.activity = activity;
		}
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if(message.what == HANDLER_CODE_SHOW_SUCCESS_VIEW){
				LogUtil.debug("show login success view");
				LoginManager.getInstance().showSuccessTip(mActivity);
			}else if(message.what == HANDLER_CODE_SHOW_ANTI_ADDICTION){
				// message.obj carries the tip text for this code and for the guest tip and toast
				// codes.
				String tipsmessage = (String) message.obj;
				new AntiAddictionDialog(mActivity, "防沉迷提醒", tipsmessage, 2).show();
				// Marked after the dialog is shown, so RealNameDialog can tell the tip has already
				// appeared.
				RealNameDialog.markTipShown();
			}else if(message.what == HANDLER_CODE_SHOW_GUEST_TIP){
				String tipsmessage = (String) message.obj;
				RealNameDialog.showGuestTip(mActivity, tipsmessage);
			}else if(message.what == HANDLER_CODE_REQUEST_PERMISSION){
				// no action
			}else if(message.what == HANDLER_CODE_SHOW_IDAUTH){
				RealNameDialog.showRealNameIfNeeded(mActivity);
			}else if(message.what == HANDLER_CODE_SHOW_TOAST){
				String tipsmessage = (String) message.obj;
				ToastUtil.show(activity, tipsmessage);
			}else if(message.what == HANDLER_CODE_SHOW_CHECK_ORDER){
				// Each delayed re-check takes the first cached order again rather than a specific
				// one.
				checkOrder();
			}else if(message.what == HANDLER_CODE_SHOW_CHECK_ORDER_IMMEDIATELY){
				checkOrderImmediately();
			}
		}
	}

	/**
	 * Null until onServiceConnected runs and again after unbinding or disconnect; start and stop
	 * calls are skipped while null.
	 */
	public GameTimeService.ServiceControl gameTimeService;

	public GameTimeServiceConnection mGameTimeServiceConnection;

	private boolean isFloatViewCanuse(){
		// The float view is used only when the recommend-game flag is on and the view is still
		// attached to a window.
		return SdkUtils.isRecommendGame() && mMyFloatView != null && mMyFloatView.isAttachedToWindow();
	}

	public UpdateDialog updateDialog;

	/**
	 * The whole check-and-create runs under the class lock, so concurrent first calls share one
	 * instance.
	 */
	public static YPSdk get() {
		synchronized (YPSdk.class){
			if (instance == null) {
				instance = new YPSdk();
			}
			return instance;
		}

	}

	public void updateRoleLevel(int level) {
		// mRoleInfo must be set by setRole first; login clears it to null.
		mRoleInfo.setRoleLevel(level);
		MutilSdk.get().levelup(level);
	}

	public void setRole(RoleInfo roleInfo) {
		mRoleInfo = roleInfo;

		// Unbinding then rebinding gives each role a fresh service connection; counting starts
		// when onServiceConnected fires.
		destroyTimeService(mActivity);

		createTimeService(mActivity);

		/*
		 * 上报角色数据
		 */

		RoleReportInfo roleReportInfo = new RoleReportInfo();
		roleReportInfo.setRoleLevel(roleInfo.getRoleLevel());
		roleReportInfo.setRoleId(roleInfo.getRoleId());
		roleReportInfo.setRoleName(roleInfo.getRoleName());
		roleReportInfo.setUserId(SessionManager.getInstance().getUserId());
		roleReportInfo.setServerId(roleInfo.getServerId());
		roleReportInfo.setServerName(roleInfo.getServerName());
		MutilSdk.get().enterServer(roleReportInfo);

		// Reports id-auth state 1 for an authenticated user entering a server; logout sends 0 for
		// the same condition.
		if (SessionManager.getInstance().getUserInfo() != null
				&& SessionManager.getInstance().getUserInfo().getIs_idauth() == 1) {
			IdAuthReporter.reportIdAuth(mActivity, 1);
		}

		isEnterServer = true;

	}


	public YPSdkListener getYPSdkListener() {
		return mYPSdkListener;
	}

	public void setYPSdkListener(YPSdkListener mYPSdkListener) {
		this.mYPSdkListener = mYPSdkListener;
	}

	private void getPermission(Activity activity) {
		try{
			// Request code 17 is the one onRequestPermissionsResult and the permission dialog also
			// use.
			if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
				ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.READ_PHONE_STATE }, 17);
			} else {
				isDevicePermission = true;
				// With the flag now set, login passes its permission gate instead of coming back
				// here.
				login();
			}
		}catch (Exception e){
			// If the check throws, the permission is requested anyway, through the activity
			// argument.
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_PHONE_STATE }, 17);
		}
	}

	/**
	 * 设置游戏数据
	 */
	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/**
	 * 设置支付信息
	 *
	 * @param pay 支付信息
	 */
	public void pay(Payinfo pay) {
		// mPayinfo is stored before validation because startPayActivity builds the intent from the field.
		// It is cleared only after the activity has been started.
		mPayinfo = pay;
		// pay and mPayinfo are the same object here, so either reference reads the just-stored
		// info.
		if (TextUtils.isEmpty(pay.getRoleId())) {
			showToast("请在Payinfo设置角色id");
			return;
		}
		if (TextUtils.isEmpty(mPayinfo.getServerId())) {
			showToast("请在Payinfo设置服务器id");
			return;
		}

		// Payment proceeds only through the indulge check below, which runs when checkRealName
		// returns false.
		if (!RealNameDialog.checkRealName(mActivity)) {
			Map<String, Object> params = RechargeParams.buildRechargeParams(mActivity, mPayinfo.getAmount());
			ApiSender.postCheckIndulge(mActivity, params, "", new ResponseCallback<String>() {
				@Override
				public void onSucceed(int what, Response<String> response) {
					JSONObject json = JSON.parseObject(response.getBody());
					// ret -4001 shows the blocking anti-addiction dialog and leaves mPayinfo set;
					// any other ret, or a network failure, opens the payment screen.
					if (json.getInteger("ret") == -4001) {
						new AntiAddictionDialog(mActivity, "防沉迷提醒", json.getString("msg"), 1).show();
					} else {
						startPayActivity();
						mPayinfo = null;
					}
				}

				@Override
				public void onFailed(int what, Response<String> response) {
					startPayActivity();
					mPayinfo = null;
				}
			});
		}

	}

	private void startPayActivity() {
		// Reads mPayinfo, so it must be called before the field is cleared.
		Intent intent = PayActivity.createIntent(mActivity, mPayinfo);
		mActivity.startActivity(intent);
		// Enter and exit animations are looked up by resource name at run time.
		mActivity.overridePendingTransition(ResUtil.getAnimId(mActivity, "ppa_activity_enter_anim"), ResUtil.getAnimId(mActivity, "ppa_activity_exit_anim"));
	}

	/**
	 * 登录
	 */
	public void login() {
		// Each login unbinds the time service and drops the role, so setRole must be called again
		// to rebind and report.
		destroyTimeService(mActivity);
		mRoleInfo = null;
		if(UrlConfig.isDebug()){
			showToast("YP正在使用测试服");
		}
		// When SdkUtils.isDisabled() is true and the phone-state permission is not yet held, login
		// stops here and resumes from getPermission or onRequestPermissionsResult.
		if (SdkUtils.isDisabled() && !isDevicePermission){
			getPermission(mActivity);
			return ;
		}
		if (!isInitSuccess) {
			showToast("未初始化成功");
			return;
		}

		// Config arrives asynchronously from postSdkConfig in initSdk, so a login before that
		// response shows this toast and returns.
		if (get().getAppInfo().getAppConfigInfo() == null) {
			showToast("未初始化成功,请检查配置");
			return;
		}
		// Called on every login; logStart inside it ensures the start event is sent only once.
		initMutilSdk();

		List<String> accountList = SessionManager.getInstance().getAccountList();
		if (accountList.size() > 0) {
			// Stored accounts after an explicit logout open the login screen instead of
			// auto-login.
			if (SessionManager.getInstance().isLoggedOut()) {
				Intent i = UserActivity.newIntent(mActivity, ViewName.LoginView);
				mActivity.startActivity(i);
			} else {
				// Auto login always uses the first stored account and the password stored for it.
				String account = accountList.get(0);
				String password = SessionManager.getInstance().getPassword(account);

				LoginManager.getInstance().login(mActivity, account, password, new LoginManager.LoginCallback() {
					@Override
					public void onComplete(boolean success) {
						// 自动登录显示登录状态框
						List<String> accountList = SessionManager.getInstance().getAccountList();
						// The success view is posted whatever success is, with the first stored
						// account as obj.
						Message message = Message.obtain();
						message.what = HANDLER_CODE_SHOW_SUCCESS_VIEW;
						message.obj = accountList.get(0);
						getHandler().sendMessage(message);

						Message ridMessage = Message.obtain();
						ridMessage.what = HANDLER_CODE_SHOW_IDAUTH;
						// The real-name check is queued 10000 ms (10 s) after the login completes.
						getHandler().sendMessageDelayed(ridMessage, 10000);

					}
				});
			}
		} else {
			Intent i;
			// With no stored account, the quick register screen opens if supported, otherwise
			// phone registration.
			if(SdkUtils.isQuickRegisterSupported()){
				i = UserActivity.newIntent(mActivity, ViewName.RegisterQuickView);
			}else{
				i = UserActivity.newIntent(mActivity, ViewName.RegisterPhoneView);
			}
			mActivity.startActivity(i);
		}
	}

	/**
	 * 登出
	 */
	public void logout() {

		// The id-auth 0 report is sent only if a server was entered since the last logout.
		if (isEnterServer) {
			if (SessionManager.getInstance().getUserInfo() != null
					&& SessionManager.getInstance().getUserInfo().getIs_idauth() == 1) {
				IdAuthReporter.reportIdAuth(mActivity, 0);
			}
			isEnterServer = false;
		}
		// Session data is cleared before LoginManager logs out, then the float view is hidden.
		SessionManager.getInstance().logout();
		LoginManager.getInstance().logout(mActivity);
		hideFloatView();
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setIsDebug(boolean isDebug) {
		UrlConfig.setDebug(isDebug);
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public Activity getGameActivity() {
		return mActivity;
	}

	public void showToast(String tipMessage) {
		Message messageshow = Message.obtain();
		messageshow.what = HANDLER_CODE_SHOW_TOAST;
		messageshow.obj = tipMessage;
		// Posted to the main-looper handler so the toast is safe from any thread; the handler must
		// already exist.
		mGaldenixSdkHandler.sendMessage(messageshow);
	}

	public void showToast(String tipMessage,int timeDelay) {
		Message messageshow = Message.obtain();
		messageshow.what = HANDLER_CODE_SHOW_TOAST;
		messageshow.obj = tipMessage;
		// timeDelay is in milliseconds.
		mGaldenixSdkHandler.sendMessageDelayed(messageshow,timeDelay);
	}

	//using for java-activity
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// InstallHelper receives every permission result, before the disabled check below.
		InstallHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		// When SdkUtils.isDisabled() is false the phone-state flow is off and only InstallHelper
		// handles the result.
		if (!SdkUtils.isDisabled()) {
			return;
		}
		if (requestCode == 17) {
			// On grant, the dialog is closed, the flag set and login retried; on denial, the
			// permission dialog explains and offers to ask again.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showToast("授权成功");
				if (mPermissionDialog != null){
					mPermissionDialog.dismiss();
					mPermissionDialog = null;
				}
				isDevicePermission = true;
				login();
				return;
			} else {
				showToast("授权失败,请点击授权");
				showPermissionDialog();
				return;
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		InstallHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	//using for java-activity
	public void onCreate(Activity activity) {
		mActivity = activity;
	}

	//using for java-activity
	public void onStart() {

		// Only resumes counting when the service is already connected.
		startTimeService();
	}

	//using for java-activity
	public void onResume() {
		MutilSdk.get().onResume(mActivity);
	}

	//using for java-activity
	public void onPause() {
		MutilSdk.get().onPause(mActivity);
	}

	//using for java-activity
	public void onStop() {
		stopTimeService();
	}

	//using for java-activity
	public void onDestroy() {
		// Resets session state and removes an attached float view before releasing the time
		// service.
		SessionManager.getInstance().init();
		if (mMyFloatView != null && mMyFloatView.isAttachedToWindow()) {
			mMyFloatView.remove();
		}
		destroyTimeService(mActivity);
	}

	//using for java-activity
	public void onNewIntent(Intent intent) {

	}

	@TargetApi(28)
	private void setUserNontchArea(Activity activity) {
		// From API 28 the window may draw into the display cutout on the short edges.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			LogUtil.debug("允许页面延伸到刘海区域");
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			activity.getWindow().setAttributes(lp);
		}
	}

	public void createTimeService(Activity activity) {
		// Binds once per connection; destroyTimeService releases it, pending or connected.
		if (mGameTimeServiceConnection == null) {
			Intent intent = new Intent(activity, GameTimeService.class);
			mGameTimeServiceConnection = new GameTimeServiceConnection();
			// BIND_AUTO_CREATE creates the service if it is not running; gameTimeService stays
			// null until the connection callback.
			activity.bindService(intent, mGameTimeServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public void destroyTimeService(Activity activity) {
		// A binding still pending is unbound too; stopTimeService skips a service not yet connected.
		if (mGameTimeServiceConnection != null) {
			stopTimeService();
			// Unbinds through the given activity, so it should be the one that bound the service.
			activity.unbindService(mGameTimeServiceConnection);
			gameTimeService = null;
			mGameTimeServiceConnection = null;
		}
	}

	public void startTimeService() {
		if (gameTimeService != null) {
			// Safe to call before connection: nothing happens until gameTimeService is set.
			gameTimeService.start();
		}
	}

	public void stopTimeService() {
		if (gameTimeService != null) {
			gameTimeService.stop();
		}

	}


	/**
	 * The activity given to the handler is the one current on first call; later activities do not
	 * replace it.
	 */
	public YPSdkHandler getHandler() {
		if (mGaldenixSdkHandler == null) {
			mGaldenixSdkHandler = new YPSdkHandler(mActivity);
		}
		return mGaldenixSdkHandler;
	}

	public RoleInfo getRole() {
		return mRoleInfo;
	}

	private void showPermissionDialog() {
		// Shown at most once at a time: the field stays set until the grant path dismisses and
		// clears it.
		if (!isDevicePermission && mPermissionDialog == null) {
			mPermissionDialog = new ConfirmDialog(mActivity, "授权","为了更好的游戏体验，请点击授权");
			mPermissionDialog.setLeftText("关闭游戏");
			mPermissionDialog.setRightText("授权");

			mPermissionDialog.setLeftListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closing the game notifies the listener, finishes the activity and ends the
					// process.
					mYPSdkListener.onQuit(YPCode.CODE_SUCCESS, "exit");
					mActivity.finish();
					System.exit(0);
				}
			});
			mPermissionDialog.setRightListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Uses request code 17 again, so the result loops back to
					// onRequestPermissionsResult.
					ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.READ_PHONE_STATE },17);
				}
			});

			mPermissionDialog.show();
		}
	}

	public void hideFloatView(){
		if(isFloatViewCanuse()){
			mMyFloatView.hide();
		}
	}

	public void showFloatView(){
		if(isFloatViewCanuse()){
			mMyFloatView.show();
		}

	}

	public void addMyFloatViewToWindow(){
		if(mMyFloatView == null){
			// Placed at x 0 and half the screen height on first creation, then reused.
			mMyFloatView = new MyFloatView(mActivity, 0, ScreenUtil.getScreenHeight(mActivity)/2, null);
		}
		mMyFloatView.attach();
	}

	public void removeFloatView(){
		if(isFloatViewCanuse()){
			// The field is cleared only when the view could be removed, so a later add recreates
			// it.
			mMyFloatView.remove();
			mMyFloatView = null;
		}

	}

	// 退出游戏时，弹窗确认
	public void quit(Activity activity) {
		showQuitDialog(activity);
	}

	private void showQuitDialog(Activity activity) {

		// Left button keeps playing; right button tears down SDK UI and reports quit.
		ConfirmDialog quitDialog = new ConfirmDialog(activity, "退出游戏","是否确认退出游戏？");

		quitDialog.setLeftListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		quitDialog.setRightListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This method itself does not finish the activity; it only removes SDK views and
				// notifies the listener.
				removeFloatView();
				LoginManager.getInstance().releaseSuccessTip();
				dialog.dismiss();
				mYPSdkListener.onQuit(YPCode.CODE_SUCCESS, "退出游戏成功");
			}
		});

		quitDialog.setLeftText("再玩一会");
		quitDialog.setRightText("结束游戏");

		quitDialog.show();

	}


	public void initSdk(Activity activity,boolean isLandscape){

		// Binds mActivity first, since getHandler and later steps depend on it.
		this.onCreate(activity);

		setUserNontchArea(activity);

		// The time argument is absolute uptime in milliseconds, not a delay; this code's handler
		// branch does nothing.
		getHandler().sendEmptyMessageAtTime(HANDLER_CODE_REQUEST_PERMISSION,2000);
		
		isInitSuccess = false;

		// Account storage is attached before any session or login call reads it.
		SessionManager.getInstance().setSessionStorage(new AccountDao(activity));

		try{
			PackageManager pm = activity.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

			String appId = SdkUtils.getMetaData(activity, "s_appid");
			String appKey = SdkUtils.getMetaData(activity, "s_appkey");
			String adId = SdkUtils.getMetaData(activity, "s_adid");

			// In debug mode the meta-data id and key are replaced by test values.
			if(UrlConfig.isDebug()){
				appId = "YOUR_TEST_APP_ID";
				appKey = "YOUR_TEST_APP_KEY";
			}
			// Both id and key must be non-empty; otherwise init fails and appInfo is not built.
			if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)){
				get().showToast("未配置gameid，或者gamekey");
				isInitSuccess = false;
			}else{
				isInitSuccess = true;
				// A NameNotFoundException skips this, leaving isInitSuccess false.
				appInfo = new AppInfo(appId, appKey, isLandscape, "1.0.6", adId, "2.0.5");
			}

		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}

		setOaid();

		// Resets the stored game start time to 0 at each init.
		SpUtil.putLong("key_start_game_time", 0L);

		// mYPSdkListener must be set before initSdk, since onInit is called here.
		if (isInitSuccess) {
			mYPSdkListener.onInit(YPCode.CODE_SUCCESS);
		} else {
			mYPSdkListener.onInit(YPCode.CODE_FAIL);
		}

		// The init result is reported before this config request finishes; login later checks that
		// config was stored.
		ApiSender.postSdkConfig(activity, DeviceParams.build(activity), "", new ResponseCallback<String>() {

			@Override
			public void onSucceed(int what, Response<String> response) {
				JSONObject json = JSON.parseObject(response.getBody());
				Map config = json.getJSONObject("data");
				// Missing or empty data, or any ret other than 0, leaves the config unset and only
				// logs a warning.
				if(config == null || config.isEmpty() || json.getInteger("ret") != 0){
					LogUtil.warn("获取配置失败:" + response.toString());
				}else{
					AppConfigInfo appConfigInfo = new AppConfigInfo();
					appConfigInfo.setConfig(config);
					appInfo.setAppConfigInfo(appConfigInfo);
					LogUtil.verbose("获取配置成功");
				}
			}

			@Override
			public void onFailed(int what, Response<String> response) {
				get().showToast("初始化失败，请检查配置！");
			}
		});
		// Starts the order check chain at init, for any order left cached from before.
		checkOrder();

		MutilSdk.get().onCreateActivity(activity);

	}

	private void initMutilSdk(){
		MutilSdk.get().initMutilSdk(mActivity);
		// logStart sends the start event only if the OAID callback has not already done so.
		logStart();
	}

	private void logStart(){
		if(!isLogStart){
			Map<String, Object> params = new HashMap<>();
			params.put("ver", 1);
			params.put("data", ReportLog.buildStartLog(mActivity));
			ApiSender.postEventLog(params);
			isLogStart = true;
		}
	}


	//OaidCallback
	private void setOaid(){
		// The supplier callback may arrive later and from another thread; it only writes the OAID
		// and calls logStart.
		MdidSdkHelper.InitSdk(mActivity, true, new IIdentifierListener() {
			@Override
			public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
				// The start log is triggered only when a supplier is returned. The OAID is stored
				// only when isSupport is true.
				if (idSupplier != null) {
					if (isSupport) {
						YPApp.moaid = idSupplier.getOAID();
					}
					logStart();
				} 
			}
		});
	}


	/**
	 * Unlike checkOrder, this skips the one-day expiry, does not mark the order requested and does
	 * not retry on network failure.
	 */
	private void checkOrderImmediately() {
		if(SdkUtils.isAvailable()){
			final OrderCache.Order order = OrderCache.getInstance().firstOrder();
			do {
				if (order == null) {
					LogUtil.info("没有要上报的订单");
					break;
				}
				LogUtil.warn("start request:" + order.toString());
				Map<String, Object> params = new HashMap<>();
				params.put("app_id", get().getAppInfo().getAppId());
				// The order id is also passed as the request tag, so the callback finds the order
				// from response.getTag().
				params.put("game_order_id", order.getOrderId());
				params.put("time", System.currentTimeMillis()/1000);
				params.put("sign", CommonParams.sign(params));
				ApiSender.postToUrl(UrlConfig.getPayCheckUrl(), params, order.getOrderId(), null, new ResponseCallback<String>() {

					@Override
					public void onSucceed(int responseCode, Response<String> response) {

						JSONObject json = JSON.parseObject(response.getBody());
						if (json.containsKey("ret") && json.getInteger("ret") == 0) {
							LogUtil.info("请求成功");
							// The payment is reported before finishOrder, since reportToJrtt reads
							// the order from the cache.
							reportToJrtt(response.getTag() + "");
							OrderCache.getInstance().finishOrder(response.getTag() + "");
						} else if (json.containsKey("ret") && json.getInteger("ret") == 1) {
							LogUtil.warn("retry");
							OrderCache.Order mOrder = OrderCache.getInstance().getOrder(response.getTag() + "");
							// Backoff grows with the square of requestCount minus 1: count 3 gives
							// times 2 and a delay of 2*2*60 = 240 s; count 1 gives times 0 and
							// falls back to 60 s.
							int times = mOrder.getRequestCount()- 1;
							if(times > 0){
								checkPayDelay(times * (times * 60));
							}else{
								checkPayDelay(60);
							}
						}
						else if (json.containsKey("ret") && json.getInteger("ret") != 0) {
							LogUtil.warn("请求失败");
							OrderCache.getInstance().dropOrder(response.getTag() + "");
						}
					}

					@Override
					public void onFailed(int responseCode, Response<String> response) {
						LogUtil.warn("检查订单失败");
					}

				});
			} while (false);
		}
	}

	/**
	 * time is in seconds and is converted to milliseconds; the message re-enters checkOrder
	 * through the handler.
	 */
	public void checkPayDelay(int time) {
		Message message = Message.obtain();
		message.what = HANDLER_CODE_SHOW_CHECK_ORDER;
		mGaldenixSdkHandler.sendMessageDelayed(message, time * 1000);
	}

	public void checkOrder() {
		if(SdkUtils.isAvailable()){
			// Each pass handles only the first cached order; the do-while(false) lets break exit
			// early.
			final OrderCache.Order order = OrderCache.getInstance().firstOrder();
			do {
				if (order == null) {
					LogUtil.info("没有要上报的订单");
					break;
				}

				final int now = (int) (System.currentTimeMillis() / 1000);

				// now and the creation time are compared in seconds: orders older than 24*60*60 =
				// 86400 s are dropped unsent.
				if (now - order.getCreateTime() > 24 * 60 * 60) {
					OrderCache.getInstance().dropOrder(order.getOrderId() + "");
					break;
				}

				LogUtil.warn("start request:" + order.toString());
				Map<String, Object> params = new HashMap<>();
				params.put("app_id", get().getAppInfo().getAppId());
				params.put("game_order_id", order.getOrderId());
				params.put("time", System.currentTimeMillis()/1000);
				params.put("sign", CommonParams.sign(params));
				// Marked before the request is sent, so the retry backoff below sees the updated
				// request count.
				OrderCache.getInstance().markRequested(order.getOrderId() + "");
				ApiSender.postToUrl(UrlConfig.getPayCheckUrl(), params, order.getOrderId(), null, new ResponseCallback<String>() {

					@Override
					public void onSucceed(int responseCode, Response<String> response) {

						JSONObject json = JSON.parseObject(response.getBody());
						if (json.containsKey("ret") && json.getInteger("ret") == 0) {
							LogUtil.info("请求成功");
							reportToJrtt(response.getTag() + "");

							OrderCache.getInstance().finishOrder(response.getTag() + "");
						} else if (json.containsKey("ret") && json.getInteger("ret") == 1) {
							LogUtil.warn("retry");
							OrderCache.Order mOrder = OrderCache.getInstance().getOrder(response.getTag() + "");
							int times = mOrder.getRequestCount()- 1;
							if(times > 0){
								checkPayDelay(times * (times * 60));
							}else{
								checkPayDelay(60);
							}
						}
						else if (json.containsKey("ret") && json.getInteger("ret") != 0) {
							LogUtil.warn("请求失败");
							OrderCache.getInstance().dropOrder(response.getTag() + "");
						}
					}

					@Override
					public void onFailed(int responseCode, Response<String> response) {
						LogUtil.warn("检查订单失败");
						// A network failure retries the check after 60*2 = 120 s.
						checkPayDelay(60 * 2);
					}

				});
			} while (false);
		}
	}

	/**
	 * The private constructor means only createTimeService creates connections.
	 */
	public class GameTimeServiceConnection implements ServiceConnection{

		private GameTimeServiceConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast directly to ServiceControl, and counting starts as soon as the
			// connection is made.
			gameTimeService = (GameTimeService.ServiceControl) service;
			gameTimeService.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes start and stop no-ops until the service reconnects.
			gameTimeService = null;
		}

	}

	public void reportToJrtt(String channeOrderId){

		// Reads amount and product data from the cached order, so this must run before finishOrder
		// removes it.
		OrderCache.Order order = OrderCache.getInstance().getOrder(channeOrderId);
		PayReportInfo mPayReportInfo = new PayReportInfo();
		mPayReportInfo.setMoney(order.getMoney());
		mPayReportInfo.setProductId(order.getProductId());
		mPayReportInfo.setProductName(order.getProductName());
		mPayReportInfo.setPayType(order.getPayType());
		mPayReportInfo.setProducType(order.getProductType());
		MutilSdk.get().payReport(mPayReportInfo);

	}

	public void update() {
		// The dialog is created and initialised once, then reused on later calls.
		if(updateDialog == null){
			updateDialog = new UpdateDialog(mActivity);
			updateDialog.initView();
		}
		updateDialog.show();

	}
}
