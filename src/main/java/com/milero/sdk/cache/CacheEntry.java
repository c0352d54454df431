/*
 * Plain record for one cached response: a row id, the stored key, response headers, body bytes and
 * a local expiry value. Headers go to and from storage as JSON through getHeadJson and
 * setHeadJson. The body starts as an empty array, so a fresh entry has a non-null body.
 */
package com.milero.sdk.cache;

import com.milero.sdk.db.Identifiable;
import com.milero.sdk.download.DebugConfig;
import com.milero.sdk.download.HeaderMap;

import org.json.JSONException;

/**
 * 缓存实体
 */
public class CacheEntry implements Identifiable {
    public long id;
    public String key;
    public HeaderMap head = new HeaderMap();
    public byte[] data = new byte[]{};
    public long localExpires;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public HeaderMap getHead() {
        return head;
    }

    public String getHeadJson() {
        return head.toJson();
    }

    public void setHead(HeaderMap head) {
        this.head = head;
    }

    /**
     * Parse errors are only logged. The entry stays usable with whatever its head map holds, so a
     * read does not fail.
     */
    public void setHeadJson(String headJson) {
        try {
            head.parseJson(headJson);
        } catch (JSONException e) {
            DebugConfig.logException(e);
        }
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public long getLocalExpires() {
        return localExpires;
    }

    public void setLocalExpires(long localExpires) {
        this.localExpires = localExpires;
    }
}
