package com.velririo.clickmoney.rest.service;

import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.model.response.FeatureMissionDetailResponse;
import com.velririo.clickmoney.rest.model.response.GetOfferListResponse;
import com.velririo.clickmoney.rest.model.response.OfferOperationResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 任務相關的REST API電訪介面
 */

public interface MissionService {
    /**
     * 取廣告列表
     *
     * @param auth   AuthorizationKey
     * @param offset 起始筆數
     * @param sa     篩選參數
     * @return RX Observable
     */
    @GET("/api/task/offer")
    Observable<GetOfferListResponse> getFeatureList(@Header("Authorization") String auth
            , @Query("offset") Integer offset
            , @Query("sa") Integer sa);

    /**
     * Paths start with "/", so Retrofit resolves them from the host root and drops any path in the
     * base URL. Unlike getFeatureList, this list takes no "sa" filter. A null offset leaves the
     * query parameter out.
     */
    @GET("/api/task/afteroffer")
    Observable<GetOfferListResponse> getFeatureExtraList(@Header("Authorization") String auth, @Query("offset") Integer offset);

    /**
     * offerNo is URL-encoded into the path. The paid variant uses /offerpay instead.
     */
    @GET("/api/task/offeract/{offerNo}")
    Observable<FeatureMissionDetailResponse> getFeatureDetail(@Header("Authorization") String auth, @Path("offerNo") String offerNo);

    /**
     * Uses the same offerNo as getFeatureDetail. Paid offers go through takeFeaturePayOffer
     * instead.
     */
    @GET("/api/task/offertake/{offerNo}")
    Observable<OfferOperationResponse> takeFeatureOffer(@Header("Authorization") String auth, @Path("offerNo") String offerNo);

    /**
     * Offer Wall(廣告牆)任務完成API
     *
     * @param auth    AuthorizationKey
     * @param offerNo 廣告編號
     * @return RX Observable
     */
    @POST("/api/mixoffer/complete/{offerNo}")
    Observable<Base> completeMixOffer(@Header("Authorization") String auth, @Path("offerNo") String offerNo);

    /**
     * 直交(付費)廣告任務詳細資料API
     *
     * @param auth    AuthorizationKey
     * @param offerNo 廣告編號
     * @return RX Observable
     */
    @GET("/api/task/offerpay/{offerNo}")
    Observable<FeatureMissionDetailResponse> getFeaturePayDetail(@Header("Authorization") String auth, @Path("offerNo") String offerNo);

    /**
     * 接受直交(付費)廣告API
     *
     * @param auth    AuthorizationKey
     * @param offerNo 廣告編號
     * @return RX Observable
     */
    @GET("/api/task/payoffertake/{offerNo}")
    Observable<OfferOperationResponse> takeFeaturePayOffer(@Header("Authorization") String auth, @Path("offerNo") String offerNo);
}
