/*
 * A page of full ArticleComment objects, unlike the previews in CommentPreviewListResponse.
 */
package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.rest.model.ArticleComment;

public class GetUserCommentsResponse extends ListResponse<ArticleComment> {
}
