package com.velririo.clickmoney.rest.service;

import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.CreditRecord;
import com.velririo.clickmoney.rest.model.Friend;
import com.velririo.clickmoney.rest.model.GiftItem;
import com.velririo.clickmoney.rest.model.LoginInfo;
import com.velririo.clickmoney.rest.model.Notification;
import com.velririo.clickmoney.rest.model.response.BindAccountResponse;
import com.velririo.clickmoney.rest.model.response.FBBindAccountListResponse;
import com.velririo.clickmoney.rest.model.response.FriendListResponse;
import com.velririo.clickmoney.rest.model.response.GetCouponDetailResponse;
import com.velririo.clickmoney.rest.model.response.GetUserInfoResponse;
import com.velririo.clickmoney.rest.model.response.GiftDescriptionResponse;
import com.velririo.clickmoney.rest.model.response.GiftRedeemResponse;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.rest.model.response.RecordDetailResponse;
import com.velririo.clickmoney.rest.model.response.RedeemCouponResponse;

import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 會員相關的REST API電訪介面
 */

public interface UserService {
    /**
     * 登入API
     *
     * @param params HTTP form-data
     * @return RX Observable
     */
    @FormUrlEncoded
    @POST("/api/login")
    Observable<LoginInfo> login(@FieldMap Map<String, String> params);

    /**
     * 綁定FB帳號
     *
     * @param code     Facebook Access Token
     * @param deviceId Android ID
     * @param hash     雜湊值
     * @param email    非必填
     * @return RX Observable
     */
    @FormUrlEncoded
    @POST("/api/bind/fb")
    Observable<BindAccountResponse> bindFbAccount(
            @Field("code") String code,
            @Field("device_id") String deviceId,
            @Field("hash") String hash,
            @Field("email") String email);

    /**
     * 會員登入裝置的識別碼
     *
     * @param auth    AuthorizationKey
     * @param gcmCode Google Cloud Messaging ID
     * @return RX Observable
     */
    @FormUrlEncoded
    @POST("/api/user/gcm")
    Observable<Base> uploadGcmId(@Header("Authorization") String auth, @Field("id") String gcmCode);

    /**
     * 送出使用者轉換資料
     *
     * @param auth       AuthorizationKey
     * @param reffer     分析 Adjust 歸因所需
     * @param parameters 分析所需資料
     * @return RX Observable
     */
    @FormUrlEncoded
    @POST("/api/user/from")
    Observable<Base> sendUserConversionData(@Header("Authorization") String auth, @Field("referrer") String reffer, @Field("json") String parameters);

    /**
     * 取得會員貯豬桶(點數)
     *
     * @param auth AuthorizationKey
     * @return RX Observable
     */
    @GET("/api/user?cols=points")
    Observable<GetUserInfoResponse> getUserPoints(@Header("Authorization") String auth);

    /**
     * 點數紀錄清單
     *
     * @param auth   AuthorizationKey
     * @param offset 起始筆數
     * @param type   類別
     * @param userNo 使用者編號
     * @return RX Observable
     */
    @GET("/api/activity/records")
    Observable<ListResponse<CreditRecord>> getCreditRecordList(
            @Header("Authorization") String auth
            , @Query("offset") int offset
            , @Query("type") String type
            , @Query("user_no") String userNo
    );

    /**
     * 禮物詳細內容
     *
     * @param auth   AuthorizationKey
     * @param giftNo 禮物編號
     * @return RX Observable
     */
    @GET("/api/gift/desc")
    Observable<GiftDescriptionResponse> getGiftDescription(@Header("Authorization") String auth, @Query("gno") String giftNo);

    /**
     * 禮物兌換API
     *
     * @param auth   AuthorizationKey
     * @param giftNo 禮物編號
     * @return RX Observable
     */
    @FormUrlEncoded
    @POST("/api/gift/exchange")
    Observable<GiftRedeemResponse> redeemGift(@Header("Authorization") String auth, @Field("gno") String giftNo);

    /**
     * 禮物總覽
     *
     * @param auth AuthorizationKey
     * @return RX Observable
     */
    @GET("/api/gift")
    Observable<ListResponse<GiftItem>> getGiftList(@Header("Authorization") String auth);

    /**
     * 禮物兌換後詳細資料
     *
     * @param auth   AuthorizationKey
     * @param giftNo 禮物編號
     * @return RX Observable
     */
    @GET("/api/gift")
    Observable<RecordDetailResponse> getGiftRecordDetail(@Header("Authorization") String auth, @Query("no") String giftNo);

    /**
     * 標記禮物已使用
     *
     * @param auth      AuthorizationKey
     * @param itemNo    禮物編號
     * @param isRedeem  兌換旗標
     * @return RX Observable
     */
    @FormUrlEncoded
    @POST("/api/record/tagexchange/{itemNo}")
    Observable<Base> setGiftUsed(@Header("Authorization") String auth, @Path("itemNo") String itemNo, @Field("redeem") int isRedeem);

    /**
     * 優惠券詳細資料
     *
     * @param auth    AuthorizationKey
     * @param couponNo 優惠券編號
     * @return RX Observable
     */
    @GET("/api/coupon")
    Observable<GetCouponDetailResponse> getCouponDetail(@Header("Authorization") String auth, @Query("no") String couponNo);

    /**
     * 優惠券兌換API
     *
     * @param auth       AuthorizationKey
     * @param code       優惠券編號
     * @param password   優惠券密碼
     * @param type       類別
     * @return RX Observable
     */
    @FormUrlEncoded
    @POST("/api/coupon/redeem")
    Observable<RedeemCouponResponse> redeemCoupon(@Header("Authorization") String auth, @Field("code") String code, @Field("password") String password, @Field("type") String type);

    /**
     * 發送手機號碼驗證簡訊API
     *
     * @param auth  AuthorizationKey
     * @param phone 手機號碼
     * @return RX Observable
     */
    @GET("/api/user/verifyphone")
    Observable<Base> sendSmsVerifyPhone(@Header("Authorization") String auth, @Query("phone") String phone);

    /**
     * 手機號碼驗證碼API
     *
     * @param auth AuthorizationKey
     * @param code 驗證碼
     * @return RX Observable
     */
    @FormUrlEncoded
    @POST("/api/user/verifyphone")
    Observable<Base> verifySmsCode(@Header("Authorization") String auth, @Field("code") String code);

    /**
     * 取設備登入紀錄API
     *
     * @param auth AuthorizationKey
     * @return RX Observable
     */
    @GET("/api/user/bind")
    Observable<FBBindAccountListResponse> getDeviceBoundAccountList(@Header("Authorization") String auth);

    /**
     * 取FB帳號ID合併紀錄API
     *
     * @param auth AuthorizationKey
     * @param fbId FB帳號
     * @return RX Observable
     */
    @GET("/api/user/fbbind")
    Observable<FBBindAccountListResponse> getFacebookBindAccountList(@Header("Authorization") String auth, @Query("fb_id") String fbId);

    /**
     * 取好友列表
     *
     * @param auth   AuthorizationKey
     * @param offset 起始筆數
     * @return RX Observable
     */
    @GET("/api/user/friendlist")
    Observable<FriendListResponse> getFriendList(@Header("Authorization") String auth, @Query("offset") int offset);

    /**
     * 取好友邀請列表
     *
     * @param auth   AuthorizationKey
     * @param offset 起始筆數
     * @return RX Observable
     */
    @GET("/api/user/friendrequest")
    Observable<ListResponse<Friend>> getFriendRequestList(@Header("Authorization") String auth, @Query("offset") int offset);

    /**
     * 送出好友邀請
     *
     * @param auth   AuthorizationKey
     * @param userNo 使用者編號(邀請的對象)
     * @return RX Observable
     */
    @POST("/api/user/friend/{userNo}")
    Observable<Base> sendFriendRequest(@Header("Authorization") String auth, @Path("userNo") String userNo);

    /**
     * 處理好友邀請(可拒絕或允許)
     *
     * @param auth   AuthorizationKey
     * @param userNo 使用者編號(邀請的對象)
     * @param type   邀請(同意或拒絕)
     * @return RX Observable
     */
    @FormUrlEncoded
    @POST("/api/user/friendrequest/{userNo}")
    Observable<Base> answerFriendRequest(@Header("Authorization") String auth, @Path("userNo") String userNo, @Field("type") String type);

    /**
     * 刪除好友
     *
     * @param auth   AuthorizationKey
     * @param userNo 使用者編號
     * @return RX Observable
     */
    @DELETE("/api/user/friend/{userNo}")
    Observable<Base> deleteFriend(@Header("Authorization") String auth, @Path("userNo") String userNo);
    /**
     * 檢查會員是否允許付款
     *
     * @param auth   AuthorizationKey
     * @return RX Observable
     */
    @GET("/api/billing/allowpay")
    Observable<Base> checkPaymentAllowment(@Header("Authorization") String auth);

    /**
     * 取得通知列表
     *
     * @param auth AuthorizationKey
     * @param offset 起始筆數
     * @return RX Observable
     */
    @GET("/api/notify")
    Observable<ListResponse<Notification>> getNotificationList(
            @Header("Authorization") String auth,
            @Query("offset") int offset);
}
