/*
 * Decodes a raw response body into the request's type argument with fastjson, but only when the
 * JSON object has no non-null "error" member; otherwise it returns null.
 */
package com.milero.sdk.request;

import com.alibaba.fastjson.JSON;
import com.milero.sdk.download.HeaderMap;
import com.milero.sdk.download.HttpMethod;
import com.milero.sdk.net.BaseRequest;
import com.milero.sdk.net.ResponseDecoder;

import java.lang.reflect.ParameterizedType;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest<T> extends BaseRequest<T> {
    public JsonRequest(String url, HttpMethod method) {
        super(url, method);
    }

    @Override
    public T decode(HeaderMap headerMap, byte[] rawData) throws JSONException {
        String response = ResponseDecoder.decodeBody(headerMap, rawData);
        T result = null;
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.isNull("error")) {
            // The type comes from the runtime class's direct generic superclass. For example,
            // StringApiRequest extends ApiRequest<String> and yields String, so the class must be
            // subclassed with a concrete argument.
            result = JSON.parseObject(response, ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        }
        return result;
    }
}
