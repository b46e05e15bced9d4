// Stand-in for JMLink (cn.jiguang.jmlinksdk.api): deep-link routing without the remote service; the parameters are the
// query parameters of the Uri that opened the app.
package cn.jiguang.jmlinksdk.api;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class JMLinkAPI {
    private static final JMLinkAPI INSTANCE = new JMLinkAPI();
    private JMLinkResponse response;

    public static JMLinkAPI getInstance() {
        return INSTANCE;
    }

    public void register(JMLinkResponse response) {
        this.response = response;
    }

    /** Hands the Uri's query parameters to the registered response; a Uri without any hands nothing. */
    public void routerV2(Uri uri) {
        if (uri == null || response == null || uri.isOpaque() || uri.getQueryParameterNames().isEmpty()) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        response.response(new JMLinkResponseObj(uri, params));
    }
}
