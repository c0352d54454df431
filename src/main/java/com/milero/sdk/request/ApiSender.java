/*
 * Builds and immediately sends string-typed API requests, with one static helper per endpoint,
 * each taking its url from UrlConfig. Every helper funnels into sendRequest. That method wraps the
 * caller's ResponseCallback in a ResponseHandler holding the activity, cancel and loading flags,
 * then builds and executes a StringApiRequest. Helpers with no activity pass null, and the log
 * helpers also pass an empty tag.
 */
package com.milero.sdk.request;

import android.app.Activity;

import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.callback.ResponseHandler;
import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.download.HttpMethod;
import com.milero.sdk.net.Callback;

import java.util.Map;

public class ApiSender {
    public static ApiRequest<String> postBindPhone(Activity activity, Map<String, Object> params, String tag, ResponseCallback<String> callback) {
        // Binding a phone posts to the user update url rather than to an endpoint of its own.
        return postToUrl(UrlConfig.getUserUpdateUrl(), params, tag, activity, callback);
    }

    public static ApiRequest<String> postLogin(Activity activity, Map<String, Object> params, String tag, ResponseCallback<String> callback) {
        return postToUrl(UrlConfig.getLoginUrl(), params, tag, activity, callback);
    }

    /**
     * Sends with the wait dialog on (shown only when an activity is given) and not cancelable; the
     * HTTP method is chosen by shouldUseGet.
     */
    public static ApiRequest<String> postToUrl(String path, Map<String, Object> params, String tag, Activity activity, ResponseCallback<String> callback) {
        return sendRequest(path, params, tag, activity, callback, false, true);
    }

    /**
     * Fixes the type argument to String; JsonRequest.decode reads that argument from the direct
     * superclass, so requests are built as this class rather than as a bare ApiRequest.
     */
    public static class StringApiRequest extends ApiRequest<String> {
        public StringApiRequest(String url, Map<String, Object> params, HttpMethod method, Callback<String> requestCallback) {
            super(url, params, method, requestCallback);
        }
    }

    /**
     * Every helper in this class passes cancelable as false; showLoading is true for all of them
     * except postRefreshToken.
     */
    public static ApiRequest<String> sendRequest(String path, Map<String, Object> params, String tag, Activity activity, ResponseCallback<String> callback, boolean cancelable, boolean showLoading) {
        ResponseHandler<String> responseHandler = new ResponseHandler<>(activity, callback, cancelable, showLoading);

        ApiRequest<String> request = new StringApiRequest(path, params, shouldUseGet(path) ? HttpMethod.GET : HttpMethod.POST, responseHandler);

        // Set after construction so the caller's tag overrides the url the constructor stored as
        // tag; an empty tag, as from the log helpers, also overrides it.
        request.setTag(tag);
        request.execute();
        return request;
    }

    /**
     * Returns false for every url, so every request built here is sent as POST.
     */
    public static boolean shouldUseGet(String url) {
        return false;
    }

    public static ApiRequest<String> postEventLog(Map<String, Object> params) {
        // Fire-and-forget: no activity, so no wait dialog, and a null callback is handed to
        // ResponseHandler.
        return postToUrl(UrlConfig.getLogEventUrl(), params, "", null, null);
    }

    public static ApiRequest<String> postRefreshToken(Activity context, Map<String, Object> params, String tag, ResponseCallback<String> callback) {

        // The only helper that turns the wait dialog off.
        return sendRequest(UrlConfig.getRefreshTokenUrl(), params, tag, context, callback, false, false);

    }

    public static ApiRequest<String> postAliveLog(Map<String, Object> params, ResponseCallback<String> callback) {
        // Sent on a schedule by GameTimeService; without an activity no dialog appears, even
        // though postToUrl asks for one.
        return postToUrl(UrlConfig.getLogAliveUrl(), params, "", null, callback);
    }

    public static ApiRequest<String> postUserCollection(Map<String, Object> params, String tag, ResponseCallback<String> callback) {
        // Used by IdAuthReporter with an empty tag and no activity.
        return postToUrl(UrlConfig.getUserCollectionUrl(), params, tag, null, callback);
    }

    public static ApiRequest<String> postCheckIndulge(Activity context, Map<String, Object> params, String tag, ResponseCallback<String> callback) {
        return postToUrl(UrlConfig.getCheckIndulgeUrl(), params, tag, context, callback);
    }

    public static ApiRequest<String> postSdkConfig(Activity context, Map<String, Object> params, String tag, ResponseCallback<String> callback) {
        return postToUrl(UrlConfig.getSdkConfigUrl(), params, tag, context, callback);
    }

    public static ApiRequest<String> postPhoneRegister(Activity context, Map<String, Object> params, String tag, ResponseCallback<String> callback) {
        return postToUrl(UrlConfig.getRegisterUrl(), params, tag, context, callback);
    }

    public static ApiRequest<String> postIdAuth(Activity context, Map<String, Object> params, String tag, ResponseCallback<String> callback) {
        return postToUrl(UrlConfig.getIdAuthUrl(), params, tag, context, callback);
    }

    /**
     * Hits the same register url as postPhoneRegister.
     */
    public static ApiRequest<String> postQuickRegister(Activity context, Map<String, Object> params, String tag, ResponseCallback<String> callback) {
        return postToUrl(UrlConfig.getRegisterUrl(), params, tag, context, callback);
    }

    public static ApiRequest<String> postResetPassword(Activity context, Map<String, Object> params, String tag, ResponseCallback<String> callback) {
        // Goes to the user-info update url, which differs from the user update url used by
        // postBindPhone and the profile update url used by postUnbindPhone.
        return postToUrl(UrlConfig.getUserInfoUpdateUrl(), params, tag, context, callback);
    }


    public static ApiRequest<String> postSendCode(Activity context, Map<String, Object> params, String tag, ResponseCallback<String> callback) {
        return postToUrl(UrlConfig.getSendCodeUrl(), params, tag, context, callback);
    }

    public static ApiRequest<String> postUnbindPhone(Activity context, Map<String, Object> params, String tag, ResponseCallback<String> callback) {
        return postToUrl(UrlConfig.getProfileUpdateUrl(), params, tag, context, callback);
    }

}
