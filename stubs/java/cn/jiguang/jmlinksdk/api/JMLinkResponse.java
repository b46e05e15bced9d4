// Stand-in for JMLink (cn.jiguang.jmlinksdk.api): receiver of deep-link parameters.
package cn.jiguang.jmlinksdk.api;

public interface JMLinkResponse {
    void response(JMLinkResponseObj obj);
}
