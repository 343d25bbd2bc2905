/*
 * Besides the Base status fields, the JSON key context fills newContent.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

public class ArticleEditCommentResponse extends Base {

    @SerializedName("context")
    public String newContent;

}
