/*
 * Builds HttpURLConnection objects backed by OkHttp, with a shared factory that wraps one default
 * OkHttpClient. Each openConnection derives a new client from the base one through newBuilder, so
 * the base client's settings carry over while the given proxy applies only to that connection.
 * Only http and https URLs are accepted.
 */
package com.milero.sdk.download;

import okhttp3.OkHttpClient;
import okhttp3.internal.huc.OkHttpURLConnection;
import okhttp3.internal.huc.OkHttpsURLConnection;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * okhttp,connection工厂,用以创建OkHttpConnection OkHttpSConnection
 */
public class ConnectionFactory implements Cloneable{
    public OkHttpClient client;
    public static ConnectionFactory instance;

    public ConnectionFactory(OkHttpClient client){
        this.client = client;
    }

    /**
     * Creates the shared factory lazily on the first call. The second null check inside the
     * synchronized block stops two racing callers from both creating one.
     */
    public static ConnectionFactory getInstance(){
        if (instance == null) {
            synchronized (ConnectionFactory.class) {
                if (instance == null) {
                    instance = new ConnectionFactory(new OkHttpClient());
                }
            }
        }
        return instance;
    }

    public HttpURLConnection openConnection(URL url, Proxy proxy) {
        OkHttpClient copy = client.newBuilder().proxy(proxy).build();
        String protocol = url.getProtocol();
        HttpURLConnection connection = null;
        // Any scheme other than these two, for example ftp, raises IllegalArgumentException
        // instead of returning null.
        if (protocol.equals("http"))
            connection = new OkHttpURLConnection(url, copy);
        else if (protocol.equals("https"))
            connection = new OkHttpsURLConnection(url, copy);
        else
            throw new IllegalArgumentException("Unexpected protocol: " + protocol);
        return connection;
    }

    @Override
    public ConnectionFactory clone() {
        // The clone shares the same client instance rather than building a new one.
        return new ConnectionFactory(client);
    }
}
