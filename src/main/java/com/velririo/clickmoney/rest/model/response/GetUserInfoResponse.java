/*
 * User info response: the Base status plus the User under the JSON key user.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.User;

public class GetUserInfoResponse extends Base {

    @SerializedName("user")
    public User user;

}
