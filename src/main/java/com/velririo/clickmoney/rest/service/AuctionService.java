/*
 * Declares the market REST endpoints as a Retrofit interface, from which Retrofit builds the
 * implementation. Every call sends the caller's credentials in the Authorization header. Every
 * call returns an rx Observable that performs the request when subscribed and emits the parsed
 * response. Responses that extend Base carry status, reason and error, so callers check success()
 * before reading any other field. Items and wishes are both created through /api/auction/create
 * and are told apart by the type field. Item messages use one path, /api/auction/msg/{pno}: GET
 * reads them and POST adds one. The list calls page through results with an offset query.
 */
package com.velririo.clickmoney.rest.service;

import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.AuctionWish;
import com.velririo.clickmoney.rest.model.BlackListUser;
import com.velririo.clickmoney.rest.model.UploadResult;
import com.velririo.clickmoney.rest.model.response.AuctionDetailResponse;
import com.velririo.clickmoney.rest.model.response.AuctionPublishItemResponse;
import com.velririo.clickmoney.rest.model.response.AuctionUpdateResponse;
import com.velririo.clickmoney.rest.model.response.AuctionWishCreateResponse;
import com.velririo.clickmoney.rest.model.response.AuctionWishDetailResponse;
import com.velririo.clickmoney.rest.model.response.CancelShippingResponse;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.rest.model.response.MessageListResponse;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 拍賣(市集)相關的REST API電訪介面
 */

public interface AuctionService {
    /**
     * Market item list. A null argument leaves its query parameter out; offset is the item count already
     * shown.
     */
    @GET("/api/auction")
    Observable<Auction> getAuctionList(@Header("Authorization") String auth
            , @Query("offset") Integer offset
            , @Query("user_no") Long userNo
            , @Query("keyword") String keyword
            , @Query("filter") String filter
            , @Query("category") String category
            , @Query("type") String productType);

    /**
     * Fetches one item by its product number pno, the same path value that the ship, cancelship,
     * update and msg calls take. Call getItem only after success(), because the item stays null
     * when the JSON has no item key.
     */
    @GET("/api/auction/item/{pno}")
    Observable<AuctionDetailResponse> getItemDetail(@Header("Authorization") String auth, @Path("pno") String pno);

    /**
     * The seller marks the item as shipped.
     */
    @POST("/api/auction/ship/{pno}")
    Observable<Base> itemDelivered(@Header("Authorization") String auth, @Path("pno") String pno);

    /**
     * Reverses itemDelivered for the item pno. The response's newStatus holds the item's status
     * after the cancel, so the caller gets it without fetching the detail again.
     */
    @POST("/api/auction/cancelship/{pno}")
    Observable<CancelShippingResponse> itemCancelDelivery(@Header("Authorization") String auth, @Path("pno") String pno);

    /**
     * Edits a listed item. expire is in seconds.
     */
    @FormUrlEncoded
    @POST("/api/auction/update/{pno}")
    Observable<AuctionUpdateResponse> updateItem(@Header("Authorization") String auth
            , @Path("pno") String pno
            , @Field("title") String title
            , @Field("desc") String desc
            , @Field("points") String points
            , @Field("category") String category
            , @Field("expire") long expire);

    /**
     * Lists a non-serial item. The uploaded image links go as repeated "imgs[]" fields; expire is in
     * seconds.
     */
    @FormUrlEncoded
    @POST("/api/auction/create")
    Observable<AuctionPublishItemResponse> publishNonSerialItem(@Header("Authorization") String auth
            , @Field("title") String title
            , @Field("desc") String desc
            , @Field("points") String points
            , @Field("category") String category
            , @Field("target_user") String targetUser
            , @Field("imgs[]") List<String> imgUrls
            , @Field("type") String type
            , @Field("expire") long expire);

    /**
     * Uploads one image. The image is one multipart part named "image".
     */
    @Multipart
    @POST("/api/upload")
    Observable<UploadResult> uploadImage(@Header("Authorization") String auth, @Part("image\"; filename=\"image.jpg\"") RequestBody image);

    /**
     * Adds the user to the caller's black list.
     */
    @FormUrlEncoded
    @POST("/api/user/blacklist/{userNo}")
    Observable<Base> blackListUser(@Header("Authorization") String auth, @Path("userNo") String userNo, @Field("reason") String reason);

    /**
     * Takes the user off the caller's black list. It uses the same path as blackListUser, but with
     * DELETE instead of POST and with no reason field.
     */
    @DELETE("/api/user/blacklist/{userNo}")
    Observable<Base> removeBlackListUser(@Header("Authorization") String auth, @Path("userNo") String userNo);

    /**
     * Pages through the caller's black list. Here offset is a primitive int, so it is always sent;
     * getAuctionList's Integer offset can be left out, but this one cannot.
     */
    @GET("/api/user/blacklist")
    Observable<ListResponse<BlackListUser>> getBlackListUsers(@Header("Authorization") String auth, @Query("offset") int offset);

    /**
     * Messages left on an item, paged by offset.
     */
    @GET("/api/auction/msg/{pno}")
    Observable<MessageListResponse> getAuctionItemMessages(@Header("Authorization") String auth, @Path("pno") String pno, @Query("offset") int offset);

    /**
     * Leaves a message on an item. A null imgMsg leaves the field out; isPrivate is "1" or "0".
     */
    @FormUrlEncoded
    @POST("/api/auction/msg/{pno}")
    Observable<Base> addMessage(@Header("Authorization") String auth
            , @Path("pno") String pno
            , @Field("msg") String msg
            , @Field("img_msg") String imgMsg
            , @Field("private") String isPrivate);

    /**
     * Wish list. type is always "wish".
     */
    @GET("/api/auction/wish")
    Observable<ListResponse<AuctionWish>> getWishList(@Header("Authorization") String auth
            , @Query("category") String category
            , @Query("user_no") String userNo
            , @Query("type") String type
            , @Query("offset") int offset);

    /**
     * Fetches one wish by its number no. The wish arrives under the JSON key item and is read from
     * wishItem.
     */
    @GET("/api/auction/wish/{no}")
    Observable<AuctionWishDetailResponse> getWishDetail(@Header("Authorization") String auth, @Path("no") String no);

    /**
     * Removes a wish through the generic /api/auction/remove path, using POST rather than DELETE.
     * Only the Base status and reason come back to report the outcome.
     */
    @POST("/api/auction/remove/{no}")
    Observable<Base> deleteWish(@Header("Authorization") String auth, @Path("no") String no);

    /**
     * Reports a wish, sending the reason as a form field. The path is /api/auction/illegal rather
     * than a wish path, and the reply carries only the Base envelope.
     */
    @FormUrlEncoded
    @POST("/api/auction/illegal/{no}")
    Observable<Base> reportWishIllegal(@Header("Authorization") String auth, @Path("no") String no, @Field("reason") String reason);

    /**
     * Creates a wish. type is always "wish".
     */
    @FormUrlEncoded
    @POST("/api/auction/create")
    Observable<AuctionWishCreateResponse> createWish(@Header("Authorization") String auth
            , @Field("title") String title
            , @Field("desc") String desc
            , @Field("type") String type
            , @Field("category") String category);
}
