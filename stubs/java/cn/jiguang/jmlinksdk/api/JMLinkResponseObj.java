// Stand-in for JMLink (cn.jiguang.jmlinksdk.api): the deep link that opened the app and its parameters.
package cn.jiguang.jmlinksdk.api;

import android.net.Uri;

import java.util.Map;

public class JMLinkResponseObj {
    public Uri uri;
    public Map<String, String> paramMap;

    JMLinkResponseObj(Uri uri, Map<String, String> paramMap) {
        this.uri = uri;
        this.paramMap = paramMap;
    }
}
