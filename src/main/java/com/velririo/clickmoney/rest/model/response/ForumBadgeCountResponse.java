/*
 * Unread forum notification count from unread_count; it is 0 when the key is missing.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

public class ForumBadgeCountResponse extends Base {

    @SerializedName("unread_count")
    public int unreadCount;

}
