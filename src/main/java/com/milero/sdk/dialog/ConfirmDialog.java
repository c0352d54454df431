/*
 * Builds a two-button confirmation dialog from a layout resource. Each button forwards its click
 * to a DialogInterface.OnClickListener kept in a public field. Listeners are read at click time,
 * so they may be set after construction. The buttons never dismiss the dialog themselves; that is
 * left to the listener. The setters return this so callers can chain them.
 */
package com.milero.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milero.sdk.helper.ResUtil;

public class ConfirmDialog extends Dialog {
    public TextView titleView;
    public TextView contentView;
    public Button leftButton;
    public Button rightButton;

    public DialogInterface.OnClickListener leftListener;
    public DialogInterface.OnClickListener rightListener;

    public ConfirmDialog(Context context, String title, String content) {
        super(context, ResUtil.getStyle(context, "ppa_waite_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog, but cancelable keeps the Dialog default, so
        // the back key still can.
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "ppa_common_dialog"), null);
        setContentView(view);

        titleView = view.findViewById(ResUtil.getId(context, "title"));
        contentView = view.findViewById(ResUtil.getId(context, "content"));
        leftButton = view.findViewById(ResUtil.getId(context, "left"));
        rightButton = view.findViewById(ResUtil.getId(context, "right"));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing and the dialog stays open.
                if (leftListener != null){
                    // Both buttons pass 0 as the which argument, so a single listener shared by
                    // both buttons cannot tell them apart through it.
                    leftListener.onClick(ConfirmDialog.this, 0);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onClick(ConfirmDialog.this, 0);
                }
            }
        });

        titleView.setText(title);
        contentView.setText(content);
    }

    public ConfirmDialog setLeftListener(DialogInterface.OnClickListener leftListener) {
        this.leftListener = leftListener;
        return this;
    }

    /**
     * Button texts come from the layout until these setters override them; the buttons exist as
     * soon as the constructor returns.
     */
    public ConfirmDialog setLeftText(String text)  {
        leftButton.setText(text);
        return this;
    }

    public ConfirmDialog setRightListener(DialogInterface.OnClickListener rightListener) {
        this.rightListener = rightListener;
        return this;
    }

    public ConfirmDialog setRightText(String text)  {
        rightButton.setText(text);
        return this;
    }
}
