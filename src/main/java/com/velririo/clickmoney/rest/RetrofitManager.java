/*
 * Builds up to three Retrofit clients, one per base URL from Constants.host, the first time a
 * service is asked for, then hands out one cached proxy per service interface. Each getter first
 * makes sure its client exists and then creates the proxy once, returning that same instance on
 * later calls. The auction, user, mission and vote services share the main client, while the forum
 * and image services each get their own. Every client uses 10-second read and connect timeouts,
 * Gson for bodies, RxJava call adapters and a cached thread pool for callbacks.
 */
package com.velririo.clickmoney.rest;

import com.velririo.clickmoney.Constants;

import com.velririo.clickmoney.rest.service.AuctionService;
import com.velririo.clickmoney.rest.service.ForumService;
import com.velririo.clickmoney.rest.service.ImgUrService;
import com.velririo.clickmoney.rest.service.MissionService;
import com.velririo.clickmoney.rest.service.UserService;
import com.velririo.clickmoney.rest.service.VoteService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    /**
     * Built by init() on first use and shared by the four main-host service getters.
     */
    private static Retrofit retrofit;
    private static Retrofit forumRetrofit;
    private static Retrofit imgUrRetrofit;

    /**
     * Each service field stays null until its getter first runs; from then on it holds the proxy
     * returned on every later call.
     */
    private static AuctionService mAuctionService;
    private static UserService mUserService;
    private static MissionService mMissionService;
    private static VoteService mVoteService;
    private static ForumService mForumService;
    private static ImgUrService mImgUrService;

    /**
     * Builds the main-host client. Its callback executor is a cached pool, so callbacks of
     * enqueued Call requests run on pool threads instead of Retrofit's default callback executor.
     */
    private static void init() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.readTimeout(10, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = clientBuilder.build();

        ExecutorService executor = Executors.newCachedThreadPool();

        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.host("main", "https://service.example"))
                .callbackExecutor(executor)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * Same setup as init() but for the forum host, so ForumService paths resolve against that base
     * URL and not the main one.
     */
    private static void initForum() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.readTimeout(10, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = clientBuilder.build();

        ExecutorService executor = Executors.newCachedThreadPool();

        forumRetrofit = new Retrofit.Builder()
                .baseUrl(Constants.host("forum", "https://fm.service.example"))
                .callbackExecutor(executor)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    private static void initImgUr() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.readTimeout(10, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = clientBuilder.build();

        ExecutorService executor = Executors.newCachedThreadPool();

        // This fallback base URL has a path segment and ends with a slash, which Retrofit requires
        // of any base URL whose path is not empty. Relative endpoint paths in the service
        // interface are appended after that segment.
        imgUrRetrofit = new Retrofit.Builder()
                .baseUrl(Constants.host("imgur", "https://imgur-apiv3.p.mashape.com/3/"))
                .callbackExecutor(executor)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * The order inside each getter is client first, then proxy, so create() never runs on a null
     * Retrofit. For example, the first getAuctionService() builds both; a later getUserService()
     * reuses that client and only creates its own proxy.
     */
    public static AuctionService getAuctionService() {
        if (retrofit == null) init();
        if (mAuctionService == null) mAuctionService = retrofit.create(AuctionService.class);
        return mAuctionService;
    }

    public static UserService getUserService() {
        if (retrofit == null) init();
        if (mUserService == null) mUserService = retrofit.create(UserService.class);
        return mUserService;
    }

    public static MissionService getMissionService() {
        if (retrofit == null) init();
        if (mMissionService == null) mMissionService = retrofit.create(MissionService.class);
        return mMissionService;
    }

    public static VoteService getVoteService() {
        if (retrofit == null) init();
        if (mVoteService == null) mVoteService = retrofit.create(VoteService.class);
        return mVoteService;
    }

    /**
     * Depends only on forumRetrofit, so calling it never builds the main client, and the reverse
     * also holds.
     */
    public static ForumService getForumService() {
        if (forumRetrofit == null) initForum();
        if (mForumService == null) mForumService = forumRetrofit.create(ForumService.class);
        return mForumService;
    }

    public static ImgUrService getImgUrService() {
        if (imgUrRetrofit == null) initImgUr();
        if (mImgUrService == null) mImgUrService = imgUrRetrofit.create(ImgUrService.class);
        return mImgUrService;
    }
}
