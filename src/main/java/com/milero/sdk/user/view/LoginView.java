/*
 * Shows the login form. It pre-fills the first saved account and its stored password from
 * SessionManager, offers a drop-down of all saved accounts, and hands validated credentials to
 * LoginManager. Buttons switch the host UserActivity to the phone-registration or password-reset
 * views. After a successful login it asks RealNameDialog to show the real-name prompt, if needed,
 * for the game activity, and then closes the host activity. initViews must run before init or
 * onClick, because it binds the fields they read.
 */
package com.milero.sdk.user.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.milero.sdk.account.LoginManager;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.DensityUtil;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.helper.ScreenUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.login.LoginAccountAdapter;
import com.milero.sdk.ui.RealNameDialog;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserBaseView;

import java.util.List;

public class LoginView extends UserBaseView implements View.OnClickListener {

	public EditText accountInput;
	public EditText passwordInput;
	public ImageView pulldownIcon;
	public Button loginButton;
	public Button registerButton;
	public Button findAccountButton;
	public LoginAccountAdapter accountAdapter;

	public LoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		// Only the first entry of the saved list is used; with an empty list both fields keep
		// whatever text they already hold.
		List<String> accounts = SessionManager.getInstance().getAccountList();
		if (accounts.size() > 0) {
			String theAccount = accounts.get(0);
			String thePassword = SessionManager.getInstance().getPassword(theAccount);
			accountInput.setText(theAccount);
			passwordInput.setText(thePassword);
		}
	}

	@Override
	public void initViews(Context context, AttributeSet attrs) {
		inflateLayout("ppa_user_login_view");

		setTitle("用户登录");

		accountInput = (EditText) findViewByName("et_account");
		passwordInput = (EditText) findViewByName("et_password");
		loginButton = (Button) findViewByName("btn_enter");
		
		registerButton = (Button) findViewByName("btn_register");
		
		findAccountButton = (Button) findViewByName("btn_find_account_pas");
		pulldownIcon = (ImageView) findViewByName("iv_pulldown_icon");

		// Combining the text class with the password variation makes the field mask what is typed.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		loginButton.setOnClickListener(this);
		findAccountButton.setOnClickListener(this);
		
		pulldownIcon.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
	}
	/**
	 * 显示下拉列表框
	 * @param anchor 下拉列表的锚点视图
	 */
	public final void showAccountDropdown(View anchor){
		
		View layout = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "ppa_login_more_account_popouwindow"), null);
		final PopupWindow popupWindow = new PopupWindow(layout);
		final List<String> accounts = SessionManager.getInstance().getAccountList();
		// The popup takes the anchor's width; onClick passes the account field as the anchor, so
		// the list matches that field.
		popupWindow.setWidth(anchor.getWidth());
		// With more than five accounts, the height is fixed to the space between the bottom of the
		// account field and the bottom of this view. For example, a 900 px view with the field
		// ending at 300 px gives a 600 px popup. Otherwise the popup wraps its rows.
		if (accounts.size()>5) {//账户超过5个时限制弹窗高度
			popupWindow.setHeight(getHeight()-accountInput.getBottom());
		}else {
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(context, "ppa_dialog_bg")));
		popupWindow.setFocusable(true);
		// The popup is shown before its list is filled and is dismissed right after when there are
		// no saved accounts, so an empty list does not stay on screen.
		popupWindow.showAsDropDown(anchor);
		
		
		ListView accountListView = layout.findViewById(ResUtil.getId(context, "lv_account_list"));
		accountAdapter = new LoginAccountAdapter(context);
		accountListView.setAdapter(accountAdapter);
		accountAdapter.setAccounts(accounts);
		
		if (accounts.size() <= 0) {
			popupWindow.dismiss();
		}
		
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				popupWindow.dismiss();
				// The position indexes the same list handed to the adapter, and the stored
				// password for that name replaces the password field's text.
				String userName = accounts.get(position);
				String userPassword = SessionManager.getInstance().getPassword(userName);
				getAccountInput().setText(userName);
				getPasswordInput().setText(userPassword);
			}
		});
	}

	@Override
	public ViewName getViewName() {
		return ViewName.LoginView;
	}

	@Override
	public void onClick(View v) {
		if (isFastClick()) {
			return;
		}
		
		int viewId = v.getId();

		if (viewId == getIdByName("btn_enter")) {
			String account = accountInput.getText().toString();
			String password = passwordInput.getText().toString();
			// A login request is sent only when both the account check and the password check
			// pass; the password check is skipped if the account check fails.
			if (SdkUtils.checkAccount(context, account)
					&& SdkUtils.checkPassword(context, password)) {
				LoginManager.getInstance().login((Activity) context, account, password,
						new LoginManager.LoginCallback() {

							@Override
							public void onComplete(boolean success) {
								// A failed login leaves this view open, with nothing further done
								// here.
								if (success) {
									//判断是否是实名验证用户
									RealNameDialog.showRealNameIfNeeded(YPSdk.get().getGameActivity());
									((UserActivity) getHostContext()).close();
								}
							}
						});
			}
		}else if (viewId == getIdByName("tv_quick_register")) {
			((UserActivity) context).show(ViewName.RegisterQuickView, null);
		}
		else if (viewId == getIdByName("btn_register")) {
			((UserActivity) context).show(ViewName.RegisterPhoneView, null);
		}
		else if (viewId == getIdByName("btn_find_account_pas")) {
			((UserActivity) context).show(ViewName.FindPasswordView, null);
			
		}else if (viewId == getIdByName("iv_pulldown_icon")) {
			showAccountDropdown(accountInput);
		}
		
	}
	
	/**
	 * 获取上下文对象
	 * @return
	 */
    private Context getHostContext() {
		return context;
	}

	/**
	 * 获取账户输入框
	 * @return
	 */
	private EditText getAccountInput() {
		return accountInput;
	}

	/**
	 * 获取密码输入框
	 * @return
	 */
	private EditText getPasswordInput() {
		return passwordInput;
	}

	@Override
	public void setData(Object data) {
		super.setData(data);
		// After the base class takes the data, the view height is set to 320 dp converted to
		// pixels for this view.
		setViewHeight(DensityUtil.dpToPx(320, this));
	}

	private void setInCenter(View ll) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,ResUtil.getId(getContext(), "layout2"));
		params.bottomMargin = DensityUtil.dpToPx(13, ll);
		params.topMargin = DensityUtil.dpToPx(7, ll);
		ll.setLayoutParams(params);
	}
}
