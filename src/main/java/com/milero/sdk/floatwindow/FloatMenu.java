/*
 * Builds the floating-window menu: a sized popup with a user header and a grid of items, where
 * each item key picks both its icon and its click action. All methods share the static adapter.
 * show creates it empty, loadMenuItems fills it, and setupMenuGrid binds it to the grid and routes
 * clicks. A checkbox swaps the adapter's arrays between the main items and the service items, then
 * refreshes the grid. The red-packet item builds a signed query string and opens it in a web
 * activity.
 */
package com.milero.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milero.sdk.account.SessionManager;
import com.milero.sdk.config.DialogStyle;
import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.dialog.ConfirmDialog;
import com.milero.sdk.floatview.FloatWebViewActivity;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.helper.ScreenUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.params.CommonParams;
import com.milero.sdk.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatMenu {

    /**
     * Shared by the load methods and the grid click listener. It must be created by show before
     * either load method runs, and each call to show replaces it.
     */
    public static MenuAdapter adapter;

    public static MenuAdapter getAdapter() {
        return adapter;
    }



    /*** custom adapter for grid GridView of the float window main menu*/
    public static class MenuAdapter extends BaseAdapter {

        /**
         * The keys are drawable resource names and also the values the click handler matches on.
         * itemLabels must be at least as long, because getCount uses only the keys.
         */
        public String[] itemKeys;    //make key label for images, item key
        public String[] itemLabels;  //display text of menu item
        public LayoutInflater inflater;
        public Context context;

        public MenuAdapter(Context context, String[] itemKeys, String[] itemLabels) {
            this.itemKeys = itemKeys;
            this.itemLabels = itemLabels;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return itemKeys.length;
        }

        @Override
        public String getItem(int position) {
            return itemKeys[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so rows are never
            // reused.
            convertView = inflater.inflate(ResUtil.getLayout(context, "ppa_grid_item"), null);
            ImageView imageView = convertView.findViewById(ResUtil.getId(context, "activity_image"));
            TextView textView = convertView.findViewById(ResUtil.getId(context, "activity_text"));
            imageView.setImageResource(ResUtil.getDrawable(context, itemKeys[position]));
            textView.setText(itemLabels[position]);
            return convertView;
        }

        /**
         * These setters swap the arrays without notifying the grid; callers that change a grid
         * already on screen must call notifyDataSetChanged.
         */
        public static String[] setItemKeys(MenuAdapter adapter, String[] itemKeys) {
            adapter.itemKeys = itemKeys;
            return itemKeys;
        }

        public static String[] setItemLabels(MenuAdapter adapter, String[] itemLabels) {
            adapter.itemLabels = itemLabels;
            return itemLabels;
        }

    }


    /**
     * 切换至客服菜单
     */
    public static void showServiceMenu(final Context context) {
        loadServiceItems(context);
    }
    /**
     * The grid reads the static adapter, so it must already be filled; show runs loadMenuItems
     * first for this reason.
     */
    public static void setupMenuGrid(final Context context, View rootView, final PopupWindow popupWindow) {
        GridView gridView = rootView.findViewById(ResUtil.getId(context, "activity_grid"));
        gridView.setAdapter(adapter);
        //grid item click
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The menu closes before any action runs, whatever item was tapped.
                popupWindow.dismiss();
                LogUtil.log("===="+getAdapter().getItemId(position));
                String item = getAdapter().getItem(position);
                 if ("ppa_floatview_icon_activity".equals(item)) {
                    openActivityPage(context);
                } else if ("ppa_floatview_icon_person".equals(item)) {
                    // 个人中心点击
                } else if ("ppa_floatview_icon_pwd".equals(item)) {
                    //修改密码点击
                    if (SessionManager.getInstance().getUserInfo().getIs_bindphone() != 1) {
                        final ConfirmDialog dialog = new ConfirmDialog(context, "确认跳转绑定手机？", "您未绑定手机，不能修改密码，请先绑定手机，是否跳转绑定手机页面");
                        dialog.setLeftText("取消");
                        dialog.setRightText("确认");
                        dialog.setLeftListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.setRightListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                //跳转绑定手机页面
                                popupWindow.dismiss();
                                new PersonBindDialog(context);
                            }
                        });
                        dialog.show();
                    } else {
                        popupWindow.dismiss();
                        new PersonPasswordDialog(context);
                    }

                } else if ("ppa_floatview_icon_unbind".equals(item)) {

                    //解绑手机点击
                    new UnbindPhoneWindow(context);
                } else if ("ppa_floatview_icon_bind".equals(item)) {

                    //绑定手机点击
                    new PersonBindDialog(context);

                } else if ("ppa_floatview_icon_realname".equals(item)) {
                    //实名认证点击
                    new RealNameDialog(context);
                } else if ("ppa_floatview_icon_customer".equals(item)) {
                    String qq_num = SdkUtils.getQqCustomer();
                    // An empty or missing number shows a toast and opens nothing.
                    if (TextUtils.isEmpty(qq_num)) {
                        YPSdk.get().showToast("未配置qq客服号码！");
                        return;
                    }
                    if (qq_num.startsWith("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qq_num));
                        context.startActivity(intent);
                    } else {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq_num;
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    }

                } else if ("ppa_floatview_icon_gzh".equals(item)) {
                    WechatHelper.showWechatPopup(context);
                }
            }
        });

    }




    /**
     * 显示悬浮窗主菜单
     */
    public static void show(final Context context, boolean isLeft) {
        // Everything below reads the session user, so the menu is not shown at all without one.
        if (SessionManager.getInstance().getUserInfo() == null) {
            LogUtil.log("show floatwindow error: user is null");
            return;
        }
        View rootView = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "ppa_floatwindow_select"), null);
        int width = 0, height = 0;
        Activity activity = (Activity) context;
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        int screenHeight = ScreenUtil.getScreenHeight(activity);

        // Integer division happens before multiplying. For 1920x1080 landscape: width =
        // 5*(1920/14) = 5*137 = 685 and height = 7*(1080/12) = 630. For 1080x1920 portrait: width
        // = 8*90 = 720 and height = 4*160 = 640.
        if (screenWidth > screenHeight) {
            width = 5 * (screenWidth / 14);
            height = 7 * (screenHeight / 12);
        } else {
            width = 8 * (screenWidth / 12);
            height = 4 * (screenHeight / 12);
        }
        //创建PopupWindow

        final PopupWindow popupWindow = new PopupWindow(rootView, width, height);
        View contentView = popupWindow.getContentView();

        // A background drawable is set together with outside-touchable so that a touch outside the
        // menu closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);

        //指定窗体显示的位置
        if (isLeft) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.START, 10, 0);
        } else {
            // On the right side, x = screen width minus popup width minus 10; for example 1920 -
            // 685 - 10 = 1225.
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.START, ScreenUtil.getScreenWidth(activity) - width - 10, 30);
        }

        //设置版本号等
        //标题背景色
        contentView.findViewById(ResUtil.getId(context, "strategy_layout")).setBackgroundResource(ResUtil.getDrawable(context, DialogStyle.dialogTitleBg));

        ((TextView) contentView.findViewById(ResUtil.getId(context, "version"))).setText("v2.0.5");

        //隐藏认证标识
        TextView tv_auth = contentView.findViewById(ResUtil.getId(context, "auth"));
        // INVISIBLE keeps the label's space, so the header layout does not shift for verified
        // users.
        if (SessionManager.getInstance().getUserInfo().getIs_idauth() == 1) {
            tv_auth.setVisibility(View.INVISIBLE);
        }
        //显示用户名
        TextView tvAccount = contentView.findViewById(ResUtil.getId(context, "account"));
        tvAccount.setText(SessionManager.getInstance().getUserInfo().getUser_name());
        //显示悬浮窗主菜单的网格
        adapter = new FloatMenu.MenuAdapter(context, new String[0], new String[0]);
        loadMenuItems(context);
        setupMenuGrid(context, rootView, popupWindow);
        final CheckBox check_view = contentView.findViewById(ResUtil.getId(context, "check_view"));

        check_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The condition reads the checkbox itself, which gives the same value as
                // isChecked. Checked shows the service items; unchecked rebuilds the main items.
                // Both branches then notify the grid, because the load methods do not.
                if (check_view.isChecked()) {
                    showServiceMenu(context);
                    FloatMenu.getAdapter().notifyDataSetChanged();
                } else {
                    refreshMenuItems(context);
                    FloatMenu.getAdapter().notifyDataSetChanged();
                }


            }
        });
    }

    //切换至悬浮窗菜单
    public static void refreshMenuItems(Context context) {
        loadMenuItems(context);
    }

    //打开活动界面
    public static void openActivityPage(Context context) {
        openRedPacketPage(context);
    }

    /**
     * Requires a non-null current role; openRedPacketPage checks this before calling. Only the
     * server name and role name are URL-encoded, and the other values are appended as they are.
     * Because the map is a HashMap, the pair order in the result is not fixed.
     */
    public static String buildSignedParams(Context context) throws UnsupportedEncodingException {
        Map<String, Object> params = new HashMap<>();
        //请求参数
        params.put("app_id", YPSdk.get().getAppInfo().getAppId());
        params.put("device", DeviceUtil.getSystemId(context));
        params.put("server_id", YPSdk.get().getRole().getServerId());//角色所在区服id
        params.put("server_name", URLEncoder.encode(YPSdk.get().getRole().getServerName(), "utf-8"));//角色所在区服名称
        params.put("role_id", YPSdk.get().getRole().getRoleId());//游戏角色ID
        params.put("role_name", URLEncoder.encode(YPSdk.get().getRole().getRoleName(), "utf-8"));//角色名称
        params.put("role_level", YPSdk.get().getRole().getRoleLevel());//角色等级
        params.put("tag1", SdkUtils.getChannel(context));
        params.put("tag2", SdkUtils.getAppId(context));
        params.put("tag3", SdkUtils.getChannelMonth(context));
        params.put("tag4", SdkUtils.getEmptyValue(context));

        // The timestamp is in seconds, not milliseconds.
        params.put("time", System.currentTimeMillis() / 1000);
        params.put("user_id", SessionManager.getInstance().getUserId());
        // The signature is computed before "sign" is added, so it covers every other parameter but
        // not itself.
        String sign = CommonParams.signParams(params);
        params.put("sign", sign);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder
                    .append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append("&");
        }
        // This drops the trailing "&". The map is never empty, so the builder always has at least
        // one character.
        return builder.substring(0, builder.length() - 1);
    }

    //拼接url,打开红包页面
    public static void openRedPacketPage(Context context) {

        // A role with an empty id counts as not logged in to a server and only shows a toast.
        if (YPSdk.get().getRole() == null || TextUtils.isEmpty(YPSdk.get().getRole().getRoleId())) {
            YPSdk.get().showToast("未登录服务器不能打开红包页面");
            return;
        }

        try {
            String params = buildSignedParams(context);
            // The query string is appended directly to the configured URL; no separator is added
            // here.
            String url = UrlConfig.getActivityUrl() + params;
            context.startActivity(FloatWebViewActivity.newIntent(context,
                    url,
                    "活动奖励"));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the stack trace is printed and the page is not opened.
            e.printStackTrace();
        }

    }


    //悬浮窗客服菜单
    public static void loadServiceItems(Context context) {
        // The service menu always has the official-account item. The customer item is added only
        // when the float-view customer setting is on, so the menu holds one or two items.
        List<String> itemKeys = new ArrayList<>();
        List<String> itemLabels = new ArrayList<>();

        if (SdkUtils.isFloatViewCustomer()) {
            itemKeys.add("ppa_floatview_icon_customer");
            itemLabels.add("在线客服");
        }
        itemKeys.add("ppa_floatview_icon_gzh");
        itemLabels.add("公众号");
        String[] itemKeyArr = new String[itemKeys.size()];
        itemKeys.toArray(itemKeyArr);
        String[] itemLabelArr = new String[itemLabels.size()];
        itemLabels.toArray(itemLabelArr);
        MenuAdapter.setItemKeys(adapter, itemKeyArr);//按逻辑添加首页列表项
        MenuAdapter.setItemLabels(adapter, itemLabelArr);
    }

    //主菜单悬浮窗菜单栏
    public static void loadMenuItems(Context context) {
        // Main menu rules: the activity item appears only in the red theme and the password item
        // always appears. Exactly one of bind or unbind appears, and real-name appears when
        // is_idauth is 0 or 2. For example, no red theme, a bound phone and is_idauth 1 give [pwd,
        // unbind].
        List<String> itemKeys = new ArrayList<>();
        List<String> itemLabels = new ArrayList<>();
        if (DialogStyle.redTheme) {
            itemKeys.add("ppa_floatview_icon_activity");
            itemLabels.add("活动红包");
        }
        itemKeys.add("ppa_floatview_icon_pwd");
        itemLabels.add("修改密码");
        // Reads the session user without a null check; show has already returned early when it is
        // null.
        if (SessionManager.getInstance().getUserInfo().getIs_bindphone() == 1) {
            itemKeys.add("ppa_floatview_icon_unbind");
            itemLabels.add("解绑手机");
        } else {

            itemKeys.add("ppa_floatview_icon_bind");
            itemLabels.add("绑定手机");
        }
        if (SessionManager.getInstance().getUserInfo().getIs_idauth() == 0 || SessionManager.getInstance().getUserInfo().getIs_idauth() == 2) {
            itemKeys.add("ppa_floatview_icon_realname");
            itemLabels.add("实名认证");
        }
        String[] itemKeyArr = new String[itemKeys.size()];
        itemKeys.toArray(itemKeyArr);
        String[] itemLabelArr = new String[itemLabels.size()];
        itemLabels.toArray(itemLabelArr);
        MenuAdapter.setItemKeys(adapter, itemKeyArr);//按逻辑添加首页列表项
        MenuAdapter.setItemLabels(adapter, itemLabelArr);


    }
}
