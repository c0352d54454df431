/*
 * Offers an app update. onStart reads update_url from the config, then either says the app is
 * current or offers the download. The download button starts DownloadService with the url. The
 * service's progress and success broadcasts move the bar and, on success, pass the file path to
 * InstallHelper. initView must run before the dialog shows, because onStart uses the views it
 * finds. The receiver is registered in onStart and removed in onStop.
 */
package com.milero.sdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milero.sdk.account.InstallHelper;
import com.milero.sdk.bean.AppConfigInfo;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.services.DownloadService;

import java.util.Map;

/**
 * Downloads the APK named by the config's update_url through DownloadService and asks to install
 * it. The receiver for the service's broadcasts lives while the dialog is showing.
 */
public class UpdateDialog extends Dialog {
    public Activity activity;
    public TextView messageView;
    public ProgressBar progressBar;
    public Button downloadButton;
    public Button closeButton;
    public String url;

    /**
     * Handles the two actions that onStart's filter lets through. A missing progress extra counts
     * as 0.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ppa_download_progress".equals(intent.getAction())) {
                progressBar.setProgress(intent.getIntExtra("progress", 0));
            } else if ("ppa_download_success".equals(intent.getAction())) {
                // On success the bar is filled, whatever progress arrived last.
                progressBar.setProgress(progressBar.getMax());
                messageView.setText("下载完成");
                InstallHelper.getInstance().requestInstall(intent.getStringExtra("filePath"));
            }
        }
    };

    public UpdateDialog(Activity activity) {
        // The window style is looked up at run time from the resource named ppa_waite_dialog.
        super(activity, ResUtil.getStyle(activity, "ppa_waite_dialog"));
        this.activity = activity;
    }

    /**
     * Must run before show: onStart reads the view fields set here.
     */
    public void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // It is inflated with a null parent, so the root's layout params are dropped before the
        // view becomes the content.
        View view = LayoutInflater.from(activity).inflate(ResUtil.getLayout(activity, "ppa_update_dialog"), null);
        setContentView(view);
        messageView = view.findViewById(ResUtil.getId(activity, "update_message"));
        progressBar = view.findViewById(ResUtil.getId(activity, "update_progress"));
        downloadButton = view.findViewById(ResUtil.getId(activity, "update_download"));
        closeButton = view.findViewById(ResUtil.getId(activity, "update_close"));

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled for the dialog's life, which blocks a second service
                // start. onStart relies on this to keep the downloading message.
                downloadButton.setEnabled(false);
                messageView.setText("正在下载...");
                Intent intent = new Intent(activity, DownloadService.class);
                intent.putExtra("url", url);
                activity.startService(intent);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The config's update_url, or "" when the config has none.
     */
    public static String readUpdateUrl() {
        AppConfigInfo configInfo = SdkUtils.getAppConfig();
        Map<String, Object> config = configInfo == null ? null : configInfo.getConfig();
        // No config, a config with no map, or a null entry all give the empty text, which onStart
        // shows as no update.
        if (config == null || config.get("update_url") == null) {
            return "";
        }
        // Concatenation turns a non-text entry into text, e.g. a number gives its digits.
        return config.get("update_url") + "";
    }

    @Override
    protected void onStart() {
        super.onStart();
        url = readUpdateUrl();
        if (TextUtils.isEmpty(url)) {
            messageView.setText("当前已是最新版本");
            downloadButton.setVisibility(View.GONE);
        } else if (downloadButton.isEnabled()) {
            messageView.setText("发现新版本，是否下载更新？");
            downloadButton.setVisibility(View.VISIBLE);
        }
        IntentFilter filter = new IntentFilter("ppa_download_progress");
        filter.addAction("ppa_download_success");
        // Apps targeting Android 14 must pass an export flag (API 33+) when registering at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Not exported, so only this app's broadcasts reach the receiver.
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register call in onStart. Unregistering a receiver that is not registered
        // throws, so this relies on onStart having run.
        activity.unregisterReceiver(receiver);
    }
}
