/*
 * The accounts under the JSON key users. The list stays null, not empty, when that key is absent.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.UserAccount;

import java.util.List;

public class FBBindAccountListResponse extends Base {

    @SerializedName("users")
    public List<UserAccount> listAccounts;

}
