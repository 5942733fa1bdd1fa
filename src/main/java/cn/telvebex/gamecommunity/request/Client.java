/*
 * Each makeRequest call starts its own thread. That thread builds a GET or POST from app_key plus
 * the request's arguments, executes it, and turns either the HTTP answer or a thrown exception
 * into a status and a body. The pair is then posted to GameCommunityMain's main-thread handler, so
 * BaseRequest.onResponse and the request's callbacks run there. Exceptions reach the request as
 * status 0 with a JSON body made by ServerException, and the request's error path reads the
 * message out of that body.
 */
package cn.telvebex.gamecommunity.request;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.SyncedStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends requests to the community server (setting gc.server, else Const.BASE_SERVER_URL) on a
 * worker thread, through the cmwap proxy (setting gc.proxy, else Const.PROXY_HOST) when the
 * network needs it, and hands each answer to its request on the main thread. The session is the
 * cookie the server sets at login, kept by this client's cookie store.
 */
public class Client extends DefaultHttpClient {

    /**
     * Sent as the app_key parameter with every request.
     */
    private final String mKey;

    public Client(String key, String secret, SyncedStore prefs) {
        mKey = key;
    }

    /** Requests run on threads of their own, so they may be under way at once. */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        return new PoolingClientConnectionManager();
    }

    public void makeRequest(final BaseRequest req) {
        new Thread() {
            @Override
            public void run() {
                int status;
                byte[] body;
                try {
                    // Every failure here, whether connecting, the server answer or reading the
                    // body, lands in the catch below, so no exception escapes the thread.
                    HttpResponse rsp = execute(build(req));
                    status = rsp.getStatusLine().getStatusCode();
                    body = EntityUtils.toByteArray(rsp.getEntity());
                } catch (Exception e) {
                    ServerException se = new ServerException();
                    se.setExceptionClass(e.getClass().getSimpleName());
                    // String.valueOf turns a null exception message into the text "null", so the
                    // generated JSON always carries a message string.
                    se.setMessage(String.valueOf(e.getMessage()));
                    // Status 0 means no answer arrived, and BaseRequest treats it like any non-200
                    // status. For example, an UnknownHostException with message "x" becomes
                    // {"exceptionClass":"UnknownHostException","message":"x"}, and the request's
                    // onFailure receives "x".
                    status = 0;
                    body = se.generate().getBytes();
                }
                final int s = status;
                final byte[] b = body;
                GameCommunityMain.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        req.onResponse(s, b);
                    }
                });
            }
        }.start();
    }

    private HttpUriRequest build(BaseRequest req) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // app_key always comes first. The request's own arguments follow in the order they were
        // first put, which RequestArgs' LinkedHashMap preserves.
        params.add(new BasicNameValuePair("app_key", mKey));
        for (Map.Entry<String, String> e : req.getArgs().getValues().entrySet()) {
            params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        // The gc.server system property, when set, replaces the base URL. The request's path is
        // appended as is, e.g. base + "/achievements".
        String url = System.getProperty("gc.server", Const.BASE_SERVER_URL) + req.path();
        // The proxy is written into the client's own parameters rather than into this request, so
        // it applies to this execute and to later ones until the next build changes it.
        if (GameCommunityMain.isUseProxy()) {
            getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                HttpHost.create(System.getProperty("gc.proxy", Const.PROXY_HOST)));
        } else {
            getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        // Only an exact match of Const.METHOD_POST sends a form-encoded body. Any other method,
        // including null, becomes a GET that carries the same parameters in the query string.
        if (Const.METHOD_POST.equals(req.method())) {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, Const.DEFAULT_CHAR_CODE));
            return post;
        }
        return new HttpGet(url + "?" + URLEncodedUtils.format(params, Const.DEFAULT_CHAR_CODE));
    }
}
