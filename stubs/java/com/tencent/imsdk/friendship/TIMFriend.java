// Stand-in for the Tencent IM SDK (com.tencent.imsdk.friendship): a friend of the current user.
package com.tencent.imsdk.friendship;

public class TIMFriend {
    private final String identifier;
    private final String remark;

    public TIMFriend(String identifier, String remark) {
        this.identifier = identifier;
        this.remark = remark;
    }

    public String getIdentifier() {
        return identifier;
    }
}
