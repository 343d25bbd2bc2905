package com.velririo.clickmoney.rest.service;

import com.velririo.clickmoney.rest.model.response.MessageListResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 投票任務相關的REST API電訪介面
 */

public interface VoteService {
    /**
     * Messages left on a vote. A null userNo or offset leaves its query parameter out.
     */
    @GET("/api/task/msg/{voteNo}")
    Observable<MessageListResponse> getMessageList(@Header("Authorization") String auth
            , @Path("voteNo") String voteNo
            , @Query("user_no") Long userNo
            , @Query("offset") Integer offset);
}
