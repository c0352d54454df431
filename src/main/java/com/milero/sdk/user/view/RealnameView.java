/*
 * Collects a user's real name, ID number and phone number and posts them to the identity-check
 * endpoint for the current session user. The name field accepts only characters in the CJK
 * ideograph range. The three values are checked in order before a signed parameter map is sent. A
 * successful result marks the cached user info as verified, and every outcome is only logged, so
 * the view stays open until the close icon closes the host UserActivity. init does nothing; all
 * setup happens in initViews.
 */
package com.milero.sdk.user.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.SdkUtils;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.CommonParams;
import com.milero.sdk.request.ApiSender;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserBaseView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实名认证界面
 */
public class RealnameView extends UserBaseView {

    public EditText idInput;
    public EditText nameInput;
    public EditText phoneInput;
    public Button submitButton;
    public ImageView closeButton;


    public RealnameView(Context context) {
        super(context);
    }

    public RealnameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealnameView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void init() {
    }


    @Override
    public void initViews(Context context, AttributeSet attrs) {
        inflateLayout("ppa_user_realname");
        idInput = (EditText) findViewByName("idcard");
        nameInput = (EditText) findViewByName("reanname");
        phoneInput = (EditText) findViewByName("realphone");
        submitButton = (Button) findViewByName("submit");
        closeButton = (ImageView) findViewByName("close");

        //限制姓名只能输入汉字
        InputFilter chineseNameFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning an empty string drops the typed or pasted text and returning source
                // keeps it; the length read here is the field's length before this edit.
                if (getNameInput().getText().length() > 5) {//姓名超过5个字后不再接受输入
                    source = "";
                } else {
                    // The whole inserted text must match, so "张a" is refused in full. A deletion
                    // arrives as an empty source, fails the match and returns "", which still
                    // removes the characters.
                    Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]+");
                    Matcher matcher = pattern.matcher(source.toString());
                    if (!matcher.matches()) {
                        source = "";
                    }
                }
                return source;
            }
        };
        nameInput.setFilters(new InputFilter[]{chineseNameFilter});

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idcard = getIdInput().getText().toString();
                String name = getNameInput().getText().toString();
                String phone = getPhoneInput().getText().toString();
                // Checks run name, then ID number, then phone, and the first failure returns
                // before any request is built.
                if (!SdkUtils.checkRealName(getCheckNameContext(), name)) {
                    return;
                }
                if (!SdkUtils.checkIdCard(getCheckIdContext(), idcard)) {
                    return;
                }
                if (!SdkUtils.checkPhone(getCheckPhoneContext(), phone)) {
                    return;
                }

                Map<String, Object> params = new HashMap<>();
                params.put("app_id", YPSdk.get().getAppInfo().getAppId());
                params.put("user_id", SessionManager.getInstance().getUserId());
                // is_idauth is always sent as 0 from this form.
                params.put("is_idauth", 0);
                params.put("id_number", idcard);
                params.put("real_name", name);
                params.put("phone", phone);
                // Unix time in whole seconds: 1234567 ms becomes 1234.
                params.put("time", System.currentTimeMillis() / 1000);
                // signParams runs before "sign" is put, so the signature covers the six entries
                // above and not itself; an entry added after this line would not be covered.
                params.put("sign", CommonParams.signParams(params));

                // The first argument is null rather than the host Activity, unlike the other
                // requests in these views.
                ApiSender.postIdAuth(null, params, "",
                        new ResponseCallback<String>() {
                            @Override
                            public void onFailed(int action, Response<String> resp) {
                                LogUtil.info("实名验证失败,请求异常");
                            }

                            @Override
                            public void onSucceed(int action, Response<String> resp) {
                                JSONObject obj = JSON.parseObject(resp.getResult());
                                if (obj.getInteger("ret") == 0) {
                                    // Only the cached flag changes on success; the view is neither
                                    // closed nor refreshed, and the user sees no message.
                                    SessionManager.getInstance().getUserInfo().setIs_idauth(1);
                                    LogUtil.info("实名验证成功");
                                } else {
                                    LogUtil.info("实名验证失败:" + obj.getString("msg"));
                                }
                            }
                        }
                );
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((UserActivity) getCloseContext()).close();
            }
        });
    }

    @Override
    public ViewName getViewName() {
        return ViewName.RealNameView;
    }

    /**
     * 获取身份证号码输入框
     *
     * @return
     */
    private EditText getIdInput() {
        return idInput;
    }

    /**
     * 获取姓名输入框
     *
     * @return
     */
    private EditText getNameInput() {
        return nameInput;
    }

    /**
     * 获取手机号码输入框
     *
     * @return
     */
    private EditText getPhoneInput() {
        return phoneInput;
    }

    /**
     * 获取上下文对象
     *
     * @return
     */
    private Context getCheckNameContext() {
        return context;
    }

    private Context getCheckIdContext() {
        return context;
    }

    private Context getCheckPhoneContext() {
        return context;
    }

    private Context getCloseContext() {
        return context;
    }
}
