/*
 * Shows a modal that cannot be closed by touching outside or by the back key, with a title, body
 * text and one button. The button's behaviour is chosen by type. With 1 it only closes the dialog.
 * With 2 it closes the dialog and then reports a successful logout to the SDK listener.
 */
package com.milero.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milero.sdk.cp.YPCode;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.cp.listener.YPSdkListener;
import com.milero.sdk.helper.ResUtil;

public class AntiAddictionDialog extends Dialog {
    public TextView titleView;
    public TextView contentView;
    public Button okButton;

    public AntiAddictionDialog(Context context, String title, String content, int type) {
        super(context, ResUtil.getStyle(context, "ppa_waite_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // The only way out is the button, so a type other than 1 or 2 leaves the dialog with no
        // way to close it.
        setCancelable(false);//创建一个不能点击消失的dialog
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "ppa_fangchenmi_dialog"), null);
        setContentView(view);

        titleView = view.findViewById(ResUtil.getId(context, "title"));
        contentView = view.findViewById(ResUtil.getId(context, "content"));
        okButton = view.findViewById(ResUtil.getId(context, "ok"));

        titleView.setText(title);
        contentView.setText(content);
        if (type == 1){
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
        //关闭后回调登出
        if (type == 2){
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The listener is looked up at click time, not at construction, so a listener
                    // registered after the dialog is built is still notified; if none is set, the
                    // dialog just closes.
                    YPSdkListener listener = YPSdk.get().getYPSdkListener();
                    if (listener != null) {
                        listener.onLogout(YPCode.CODE_SUCCESS);
                    }
                }
            });

        }
    }



}
