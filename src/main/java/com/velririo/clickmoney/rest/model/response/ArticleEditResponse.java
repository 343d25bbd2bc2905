/*
 * The preview key fills newPreview, the kind of value ForumArticleUpdated carries.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

public class ArticleEditResponse extends Base {

    @SerializedName("preview")
    public String newPreview;

}
