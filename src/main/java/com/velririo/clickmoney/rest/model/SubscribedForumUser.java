/*
 * A followed forum user. sex keeps the raw user_sex code, which the three is- methods test.
 */
package com.velririo.clickmoney.rest.model;

import com.google.gson.annotations.SerializedName;

public class SubscribedForumUser {

    @SerializedName("user_id")
    public String userId;
    public String nickname;
    @SerializedName("user_sex")
    String sex;

    /**
     * The constant is compared first, so a null sex returns false instead of throwing.
     */
    public boolean isMale() {
        return "m".equals(sex);
    }

    public boolean isFemale() {
        return "f".equals(sex);
    }

    public boolean isPig() {
        return "p".equals(sex);
    }

}
