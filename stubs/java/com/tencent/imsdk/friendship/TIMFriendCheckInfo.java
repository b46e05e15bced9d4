// Stand-in for the Tencent IM SDK (com.tencent.imsdk.friendship): the users to check, and how.
package com.tencent.imsdk.friendship;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendCheckInfo {
    private List<String> users = new ArrayList<>();
    /** 1 one way (did I add them), 2 both ways. */
    private int checkType = 2;

    public List<String> getUsers() {
        return users;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }
}
