/*
 * Response to posting a comment: the Base status plus the comment key.
 */
package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.ArticleComment;

public class CommentPostResponse extends Base {

    public ArticleComment comment;

}
