/*
 * Forum login result: the token from access_token and the forum user from user. Each stays null
 * when its key is absent.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.ForumUser;

public class ForumLoginResponse extends Base {

    @SerializedName("access_token")
    public String accessToken;
    public ForumUser user;

}
