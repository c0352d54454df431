/*
 * Base for the account screens hosted by UserActivity. Each constructor runs the subclass's
 * initViews and then init, and helpers resolve layouts and view ids by resource name at run time
 * through ResUtil. The class also carries the data passed through setData, a shared title view
 * looked up as "tv_login_title", and a 400 ms double-click guard.
 */
package com.milero.sdk.user;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.ui.ViewCallback;
import com.milero.sdk.ui.ViewName;

//自定义基类View
public abstract class UserBaseView extends LinearLayout {

    public Context context;
    //上一次点击时间
    public long lastClickTime = 0;
    public Object data;

    /**
     * initViews and init run inside the superclass constructor, before any subclass field
     * initializers, so subclasses still see their own fields at default values there.
     */
    public UserBaseView(Context context) {
        super(context);
        this.context=context;
        initViews(context,null);
        init();
    }

    public UserBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initViews(context,attrs);
        init();
    }

    public UserBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initViews(context,attrs);
        init();
    }

    public abstract void initViews(Context context, AttributeSet attributeSet);

    public abstract void init();

    public View inflateLayout(String name) {
        // Inflates the named layout with this view as parent and attaches it. The return value is
        // this view, not the layout's root.
        return LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, name),this);
    }

    public <T extends View> T findViewByName(String name) {
        return findViewById(ResUtil.getId(context, name));
    }

    public int getIdByName(String name){
        return ResUtil.getId(context, name);
    }
    //判断是否为快速点击（两次点击间隔小于400毫秒）
    public boolean isFastClick() {
        // lastClickTime starts at 0, so the first click is never fast. With clicks at 1000 and
        // 1300 ms, the gap of 300 is under 400 and the second click is fast. lastClickTime is
        // updated either way, so clicks arriving every 300 ms keep counting as fast.
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 400) {
            flag = true;
            LogUtil.log("快速点击了两次...");
        }
        lastClickTime = curClickTime;
        return flag;
    }

    public abstract ViewName getViewName();

     /**
      * Ignores the callback; only an override can keep it.
      */
     public void setViewCallback(ViewCallback callback) {

     }

    public void setTitle(String title){
        TextView tvTitle=findViewByName("tv_login_title");
        tvTitle.setText(title);
    }

    public void reset(){

    }

    public Intent getIntent(){
       // Casts the context to UserActivity, so this works only for views built with that activity,
       // as getOrCreateView does.
       return ((UserActivity)context).getIntent();
    }

    public TextView getTitleTextView(){
        return findViewByName("tv_login_title");
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setViewHeight(int height) {

    }
}
