/*
 * A page of Friend rows under items, used for both friends and friend requests.
 */
package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.rest.model.Friend;

public class FriendListResponse extends ListResponse<Friend> {
}
