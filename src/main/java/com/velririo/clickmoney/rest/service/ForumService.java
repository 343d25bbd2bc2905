package com.velririo.clickmoney.rest.service;

import com.velririo.clickmoney.Constants;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.rest.model.ForumNotification;
import com.velririo.clickmoney.rest.model.SubscribedForumUser;
import com.velririo.clickmoney.rest.model.body.ArticleComposeBody;
import com.velririo.clickmoney.rest.model.body.CommentBody;
import com.velririo.clickmoney.rest.model.body.ForumLoginBody;
import com.velririo.clickmoney.rest.model.body.ReportBody;
import com.velririo.clickmoney.rest.model.response.ArticleComposeResponse;
import com.velririo.clickmoney.rest.model.response.ArticleDetailResponse;
import com.velririo.clickmoney.rest.model.response.ArticleEditCommentResponse;
import com.velririo.clickmoney.rest.model.response.ArticleEditResponse;
import com.velririo.clickmoney.rest.model.response.ArticleLikeResponse;
import com.velririo.clickmoney.rest.model.response.ArticleListResponse;
import com.velririo.clickmoney.rest.model.response.CommentPostResponse;
import com.velririo.clickmoney.rest.model.response.CommentPreviewListResponse;
import com.velririo.clickmoney.rest.model.response.ForumBadgeCountResponse;
import com.velririo.clickmoney.rest.model.response.ForumLoginResponse;
import com.velririo.clickmoney.rest.model.response.ForumUserProfileResponse;
import com.velririo.clickmoney.rest.model.response.GetCommentResponse;
import com.velririo.clickmoney.rest.model.response.GetUserCommentsResponse;
import com.velririo.clickmoney.rest.model.response.LinkPreviewResponse;
import com.velririo.clickmoney.rest.model.response.ListResponse;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 論壇相關的REST API電訪介面
 *
 * The forum host takes JSON request bodies and the forum token in the X-Authorization header. A
 * null token leaves the header out, so calls made before the forum login go out anonymous.
 */

public interface ForumService {

    @POST("/api/login")
    Observable<ForumLoginResponse> login(@Body ForumLoginBody body);

    @GET("/api/boards")
    Observable<ListResponse<ForumBoard>> getBoardList();

    @GET("/api/notifications/unread_count")
    Observable<ForumBadgeCountResponse> getForumNotificationCount(@Header(Constants.HEADER_FORUM_AUTH) String token);

    /**
     * The article with its first page of comments and the caller's preference (liked, followed,
     * bookmarked). sort is "floor" or "hot".
     */
    @GET("/api/articles/{id}")
    Observable<ArticleDetailResponse> getArticleDetail(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id, @Query("sort") String sort);

    /**
     * limit comments of the article from offset on; only the items of the response are read.
     */
    @GET("/api/articles/{id}/comments")
    Observable<ArticleDetailResponse> getArticleComments(@Path("id") String id
            , @Query("sort") String sort
            , @Query("offset") int offset
            , @Query("limit") int limit);

    /**
     * The author's reply to the comment commentId.
     */
    @POST("/api/comments/{id}/reply")
    Observable<CommentPostResponse> postAuthorReplyComment(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String commentId, @Body CommentBody body);

    /**
     * The article id travels inside the body, as comment.article_id.
     */
    @POST("/api/comments")
    Observable<CommentPostResponse> postComment(@Header(Constants.HEADER_FORUM_AUTH) String token, @Body CommentBody body);

    /**
     * The comment on floor floor of the article. Note the floor comes first.
     */
    @GET("/api/articles/{id}/comments/{floor}")
    Observable<GetCommentResponse> getComment(@Path("floor") int floor, @Path("id") String articleId);

    /**
     * Comments one user left on the article.
     */
    @GET("/api/articles/{id}/users/{userId}/comments")
    Observable<GetUserCommentsResponse> getComments(@Path("id") String articleId, @Path("userId") String userId, @Query("offset") int offset);

    @POST("/api/articles/{id}/like")
    Observable<ArticleLikeResponse> likeArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id);

    @DELETE("/api/articles/{id}/like")
    Observable<Base> unlikeArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id);

    @POST("/api/articles/{id}/bookmark")
    Observable<Base> bookmarkArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id);

    @DELETE("/api/articles/{id}/bookmark")
    Observable<Base> unBookmarkArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id);

    @POST("/api/articles/{id}/follow")
    Observable<Base> followArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id);

    @DELETE("/api/articles/{id}/follow")
    Observable<Base> unfollowArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id);

    @POST("/api/comments/{id}/like")
    Observable<Base> likeComment(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String commentId);

    @DELETE("/api/comments/{id}/like")
    Observable<Base> unlikeComment(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String commentId);

    @POST("/api/articles/{id}/report")
    Observable<Base> reportArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id, @Body ReportBody body);

    @POST("/api/comments/{id}/report")
    Observable<Base> reportComment(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id, @Body ReportBody body);

    /**
     * The author removes the own article.
     */
    @DELETE("/api/articles/{id}")
    Observable<Base> removeArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id);

    @FormUrlEncoded
    @POST("/api/admin/articles/{id}/delete")
    Observable<Base> adminDeleteArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id, @Field("reason") String reason);

    @DELETE("/api/admin/articles/{articleId}/comments/{commentId}")
    Observable<Base> adminDeleteComment(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("articleId") String articleId, @Path("commentId") String commentId);

    @POST("/api/admin/articles/{id}/feature")
    Observable<Base> adminFeatureArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id);

    /**
     * The author removes the own comment.
     */
    @DELETE("/api/comments/{id}")
    Observable<Base> removeComment(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id);

    @POST("/api/articles")
    Observable<ArticleComposeResponse> postArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Body ArticleComposeBody body);

    @PUT("/api/articles/{id}")
    Observable<ArticleEditResponse> editArticle(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id, @Body ArticleComposeBody body);

    @PUT("/api/comments/{id}")
    Observable<ArticleEditCommentResponse> editComment(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id, @Body CommentBody body);

    /**
     * Checks the password that locks the caller's article list.
     */
    @FormUrlEncoded
    @POST("/api/me/article_lock/verify")
    Observable<Base> verifyMyArticlePassword(@Header(Constants.HEADER_FORUM_AUTH) String token, @Field("password") String password);

    /**
     * Sets (or replaces) the password that locks the caller's article list.
     */
    @FormUrlEncoded
    @POST("/api/me/article_lock")
    Observable<Base> setMyArticlePassword(@Header(Constants.HEADER_FORUM_AUTH) String token, @Field("password") String password);

    @DELETE("/api/me/article_lock")
    Observable<Base> disableArticleLock(@Header(Constants.HEADER_FORUM_AUTH) String token);

    /**
     * Nicknames the caller follows.
     */
    @GET("/api/me/subscriptions")
    Observable<ListResponse<SubscribedForumUser>> getSubscribers(@Header(Constants.HEADER_FORUM_AUTH) String token, @Query("offset") int offset);

    @POST("/api/users/{id}/follow")
    Observable<Base> followNickname(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String userId);

    @DELETE("/api/users/{id}/follow")
    Observable<Base> unfollowNickname(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String userId);

    /**
     * appId is the Facebook app id.
     */
    @GET("/api/users/{id}")
    Observable<ForumUserProfileResponse> getProfile(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String userId, @Query("app_id") String appId);

    @GET("/api/me/bookmarks")
    Observable<ArticleListResponse> getBookmarkArticleList(@Header(Constants.HEADER_FORUM_AUTH) String token, @Query("offset") int offset);

    @GET("/api/users/{id}/comments")
    Observable<CommentPreviewListResponse> getAnonymousCommentList(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String userId, @Query("offset") int offset);

    @GET("/api/users/{id}/nickname_comments")
    Observable<CommentPreviewListResponse> getNicknameCommentList(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String userId, @Query("offset") int offset);

    @GET("/api/notifications")
    Observable<ListResponse<ForumNotification>> getNotificationList(@Header(Constants.HEADER_FORUM_AUTH) String token, @Query("offset") int offset);

    @POST("/api/notifications/{id}/read")
    Observable<Base> setNotificationRead(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String id);

    @POST("/api/notifications/read_all")
    Observable<Base> setNotificationAllRead(@Header(Constants.HEADER_FORUM_AUTH) String token);

    /**
     * Title, description and image of the page at url, for the editor's link preview.
     */
    @GET("/api/link_preview")
    Observable<LinkPreviewResponse> getLinkPreview(@Query("url") String url);

    /**
     * A page of articles of one type ("rank", "latest" or "feature"), in the board boardId or in
     * every board when it is null. The first page also carries the pinned articles.
     */
    @GET("/api/articles")
    Observable<ArticleListResponse> getArticleList(@Header(Constants.HEADER_FORUM_AUTH) String token, @Query("type") String type, @Query("board_id") String boardId, @Query("offset") int offset);

    @GET("/api/search")
    Observable<ArticleListResponse> searchArticles(@Header(Constants.HEADER_FORUM_AUTH) String token, @Query("q") String query, @Query("offset") int offset);

    /**
     * The user's articles posted under the nickname, or the caller's own anonymous articles when
     * nickname is null.
     */
    @GET("/api/users/{id}/articles")
    Observable<ArticleListResponse> getUserArticleList(@Header(Constants.HEADER_FORUM_AUTH) String token, @Path("id") String userId, @Query("nickname") String nickname, @Query("offset") int offset);

    /**
     * Gives the caller the nickname; the answer holds the updated user.
     */
    @FormUrlEncoded
    @POST("/api/me/nickname")
    Observable<ForumUserProfileResponse> createNickname(@Header(Constants.HEADER_FORUM_AUTH) String token, @Field("nickname") String nickname);
}
