package com.velririo.clickmoney.rest.service;

import com.velririo.clickmoney.Constants;
import com.velririo.clickmoney.rest.model.response.ImgUrResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * imgur (through Mashape) 圖片上傳介面
 *
 * The base URL ends in "/3/", so paths here are relative. The imgur client has no interceptor, so
 * the key header is set on the method.
 */

public interface ImgUrService {

    @Multipart
    @Headers("X-Mashape-Key: " + Constants.KEY)
    @POST("image")
    Observable<ImgUrResponse> uploadImage(@Part MultipartBody.Part image);
}
