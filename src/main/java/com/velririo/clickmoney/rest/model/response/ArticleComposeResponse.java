/*
 * The publish response's article_id key fills articleId, alongside the Base status fields.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

public class ArticleComposeResponse extends Base {

    @SerializedName("article_id")
    public String articleId;

}
