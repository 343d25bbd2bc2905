/*
 * A page of CommentPreview rows, read from items through ListResponse.
 */
package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.rest.model.CommentPreview;

public class CommentPreviewListResponse extends ListResponse<CommentPreview> {
}
