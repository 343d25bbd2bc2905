package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.ForumUser;

/**
 * subscribed tells whether the viewer follows this user.
 */
public class ForumUserProfileResponse extends Base {

    public boolean subscribed;
    public ForumUser user;

}
