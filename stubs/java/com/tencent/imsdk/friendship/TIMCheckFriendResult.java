// Stand-in for the Tencent IM SDK (com.tencent.imsdk.friendship): one user's relation to the current user.
package com.tencent.imsdk.friendship;

public class TIMCheckFriendResult {
    private final String identifier;
    private final int resultType;

    public TIMCheckFriendResult(String identifier, int resultType) {
        this.identifier = identifier;
        this.resultType = resultType;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** 0 no relation, 1 in my list, 2 I am in theirs, 3 both. */
    public int getResultType() {
        return resultType;
    }
}
