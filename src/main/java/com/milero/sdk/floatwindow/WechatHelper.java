/*
 * Static helpers that show a full-screen popup with an account name, copy that name to the
 * clipboard when its button is pressed, and then offer a confirm dialog that launches another app
 * by package name. The popup casts its Context to an Activity, so callers must pass one.
 */
package com.milero.sdk.floatwindow;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milero.sdk.config.DialogStyle;
import com.milero.sdk.dialog.ConfirmDialog;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.helper.SdkUtils;

public class WechatHelper {
	
	public static void copyText(Activity activity, String text) {
			copyToClipboard(activity, text);
	}
	
	public static void showCopyReminder(Context context) {
		showCopyReminderDialog(context);
	}
	
	public static void copyToClipboard(Activity activity, String text) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument is only the clip's label; the copied text is the second.
        ClipData clip = ClipData.newPlainText("拷贝微信公众号", text);
        clipboard.setPrimaryClip(clip);
	}
	
	// 显示微信弹窗
	public static void showWechatPopup(final Context context) {
		String wxAccountName;
		// An empty configured name falls back to a fixed default.
		if ("".equals(SdkUtils.getWxAccountName())) {
			wxAccountName = "SampleStudio";
		} else {
			wxAccountName = SdkUtils.getWxAccountName();
		}
		
		LayoutInflater inflater = LayoutInflater.from(context);
		int layout = ResUtil.getLayout(context, "ppa_floatwindow_select_wx");
		View contentView = inflater.inflate(layout, null);
		
		// Fills the screen and takes focus, so touches and keys go to the popup rather than the
		// activity below.
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		final View popupwindowContentView = popupWindow.getContentView();
		
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(false);
        final Activity activity = (Activity) context;
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		TextView textView = popupwindowContentView.findViewById(ResUtil.getId(context, "text2"));
		// With redTheme the label and the copied text both use fixed values instead of the account
		// name, so they stay in step.
		if (DialogStyle.redTheme) {
			textView.setText("示例公众号");
		} else {
			textView.setText(wxAccountName);
		}

		// 点击复制按钮，进行复制操作
		Button copyButton = popupwindowContentView
				.findViewById(ResUtil.getId(context, "btn_copy"));

		copyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DialogStyle.redTheme) {
					copyText(activity, "sample_account");
				} else {
					copyText(activity, wxAccountName);
				}


				// The reminder opens after every copy, whatever the theme.
				showCopyReminder(activity);
			}
		});

		ImageView closeImg = popupwindowContentView
				.findViewById(ResUtil.getId(context, "close"));

		closeImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close icon is the only control here that dismisses the popup; copying leaves
				// it open.
				popupWindow.dismiss();
			}
		});
	}
	
	// 显示复制成功提示对话框
	public static void showCopyReminderDialog(final Context context) {
		ConfirmDialog confirmDialog = new ConfirmDialog(context, "复制提醒",
				"已经复制公众号，是否打开微信公众号去领取！");
		confirmDialog.setLeftText("取消");
		confirmDialog.setLeftListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		confirmDialog.setRightText("去领取");
		confirmDialog.setRightListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before the launch so it is not left behind the app being
				// opened.
				dialog.cancel();						
	        	try {
	                // Any exception from looking up or starting the launch intent is caught and
	                // printed, so an app that is not installed does not crash the caller.
	                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
	                context.startActivity(intent);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }						
			}
		});

		confirmDialog.show();
	}
}
