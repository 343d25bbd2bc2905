package com.velririo.clickmoney.event;

/**
 * Posted when a friend request or friendship changed. userNo is the other user, or null when it
 * is not known (a push message).
 */
public class FriendOperationMsg {
    public final int type;
    public final String userNo;

    public FriendOperationMsg(int type, String userNo) {
        this.type = type;
        this.userNo = userNo;
    }
}
