/*
 * Wraps PopupWindow in a builder. Callers inflate or set a content view, then set size, animation
 * and outside-touch behaviour. showAt then builds the PopupWindow lazily and shows it at a
 * position relative to an anchor view. The config fields are read only when the window is first
 * built, so setters called after that have no effect on it. The class registers itself as the
 * dismiss listener; its onDismiss is empty, so subclasses can override it. setText and
 * setClickListener act on the content view and do nothing until one is set.
 */
package com.milero.sdk.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.ResUtil;

public class BasePopupWindow implements PopupWindow.OnDismissListener {

    /**
     * Used for resource-name lookups and for inflating layouts.
     */
    public Context context;

    public boolean outsideTouchable = false;
    public boolean focusable = false;

    public View contentView;
    public PopupWindow popupWindow;

    /**
     * Width and height default to WRAP_CONTENT and are passed straight to the PopupWindow
     * constructor.
     */
    public int height = LayoutParams.WRAP_CONTENT;
    public int width = LayoutParams.WRAP_CONTENT;
    //动画类型
    public int animationStyle = 0;

    public BasePopupWindow(Context context) {
        LogUtil.log("construtor basePopupWindow");
        this.context = context;
    }

    public int getLayoutRes(String resName) {
        return ResUtil.getLayout(context, resName);
    }

    public int getIdRes(String resName) {
        return ResUtil.getId(context, resName);
    }

    public int getStyleRes(String resName) {
        return ResUtil.getStyle(context, resName);
    }

    public BasePopupWindow inflateContent(int layoutId) {
        // A layout id of 0 is skipped, so any content view set earlier is kept.
        if (layoutId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            setContentView(inflater.inflate(layoutId, null));
        }
        return this;
    }

    public BasePopupWindow setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public BasePopupWindow setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public BasePopupWindow setSize(int realWidth, int realHeight) {
        this.width = realWidth;
        this.height = realHeight;
        return this;
    }

    public void showAt(View location, int gravity, int x, int y) {
        buildPopupWindow();
        if (popupWindow != null) {
            // Without a window token, for example before the anchor is attached, the show is
            // skipped with no error; the log below still reports a non-null window.
            if (location.getWindowToken() != null) {
                popupWindow.showAtLocation(location, gravity, x, y);
            }
            LogUtil.log("popupWindow is not null");
        } else {
            LogUtil.log("popupWindow is null");
        }
    }

    public final BasePopupWindow buildPopupWindow() {
        if (popupWindow != null) {
            LogUtil.log("already has a popupWindow");
        } else {
            if (contentView != null) {
                // The constructor's focusable true is overridden on the next lines by the
                // outsideTouchable and focusable fields, which both default to false.
                popupWindow = new PopupWindow(contentView, width, height, true);
                popupWindow.setOutsideTouchable(outsideTouchable);
                popupWindow.setFocusable(focusable);
                popupWindow.setOnDismissListener(this);
                //设置动画
                if (animationStyle != 0) {
                    popupWindow.setAnimationStyle(animationStyle);
                }
                LogUtil.log(" basePopupWindow cusView is not null");
            } else {
                LogUtil.log(" basePopupWindow cusView is null");
            }
        }
        return this;
    }

    public BasePopupWindow setClickListener(int id, View.OnClickListener clickListener) {
        View view = contentView;
        if (view != null) {
            // The id must exist inside the content view; otherwise findViewById returns null and
            // this line throws a NullPointerException.
            view.findViewById(id).setOnClickListener(clickListener);
        }
        return this;
    }

    public BasePopupWindow setText(int id, String text) {
        View view = contentView;
        if (view != null) {
            ((TextView) view.findViewById(id)).setText(text);
        }
        return this;
    }

    public BasePopupWindow setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    @Override
    public void onDismiss() {
    }

    public void dismiss() {
        // Does nothing if the window was never built.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
