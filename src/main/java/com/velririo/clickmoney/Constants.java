/*
 * Shared string constants: intent extra keys, a URL pattern, header names, server hosts and the
 * type values that name push and realtime message kinds. Interface fields are implicitly public,
 * static and final, and they are computed once, when the interface is first initialized.
 */
package com.velririo.clickmoney;

public interface Constants {
    String KEY_URL = "key_url";
    String KEY_TITLE = "key_title";
    
    String REGEX_WEB_URL = "https?://[\\w]+\\.[\\w]+[\\w_&=?%$();:./\\[\\]\\-]+";
    String DIR_DEFAULT_PATH = "velririo";
    
    String PACKAGE_NAME = "com.velririo.clickmoney";
    
    String HEADER_AUTH = "Authorization";
    String HEADER_FORUM_AUTH = "X-Authorization";
    
    /**
     * Hosts are resolved once, when Constants is initialized, so a system property override must
     * be set before this interface is first used.
     */
    String HOST = host("main", "http://service.example");
    String HOST_FORUM = host("forum", "http://fm.service.example");
    String KEY = "YOUR_KEY_HERE";
    
    String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    /**
     * Concatenated from HOST during initialization, so these prefixes follow any override of the
     * main host.
     */
    String GCM_NEWS_URL_PREFIX = HOST + "/page/news?no=";
    String GCM_OFFER_REPORT_URL_PREFIX = HOST + "/page/offerreport/";

    String TYPE_GCM_TOAST = "toast";
    String TYPE_GCM_MESSAGE_SIGNUP = "signup";
    String TYPE_GCM_MESSAGE_INVITED = "invited";
    String TYPE_GCM_MESSAGE_NEW_USER = "newuser";
    String TYPE_GCM_MESSAGE_GIFT = "gift";
    String TYPE_GCM_MESSAGE_MISSION = "mission";
    String TYPE_GCM_MESSAGE_EXCHANGE = "exchange";
    String TYPE_GCM_MESSAGE_INVITE_USER = "inviter";
    String TYPE_GCM_CASH_PURCHASE = "cash_purchase";
    String TYPE_GCM_RELOAD_USER_ONLY = "reload_user";

    String TYPE_GCM_EXCHANGE_MANUAL_APPROVED = "exchange_manual";

    String TYPE_GCM_FRIEND_REQUEST = "friend_request";
    String TYPE_GCM_FRIEND_ACCEPT = "friend_accept";

    String TYPE_GCM_ANNOUNCE = "announce";
    String TYPE_GCM_NEWS = "news";
    String TYPE_GCM_OFFER_REPORT = "offer_report";
    String TYPE_GCM_VOTE_RESULT = "vote_result";
    
    String TYPE_GCM_FORUM_ARTICLE = "article";
    String TYPE_GCM_FORUM_INVITE_NICKNAME = "invited_nickname";

    String TYPE_GCM_RECEIVED_CHAT_MESSAGE = "message";
    
    /* auction */
    String TYPE_GCM_AUCTION_SELL = "auction_sell";
    String TYPE_GCM_AUCTION_INVOLVE = "auction_involve";
    String TYPE_GCM_AUCTION_PRODUCT_DETAIL = "product_detail";
    String TYPE_GCM_AUCTION_REPORTED = "product_reported";
    String TYPE_GCM_AUCTION_SHIP_EXPIRE = "product_shipexpire";
    String TYPE_GCM_AUCTION_PRODUCT_REVOKE = "product_revoke";
    String TYPE_GCM_AUCTION_REJECT = "product_refuse";
    String TYPE_GCM_AUCTION_REFUND = "product_refund";
    String TYPE_GCM_AUCTION_CANCEL_SHIP = "product_cancelship";
    String TYPE_GCM_AUCTION_REPORT_OK = "product_reportok";
    String TYPE_GCM_AUCTION_REPORT_CANCEL = "product_reportcancel";
    String TYPE_GCM_AUCTION_CREATE = "product_add";
    String TYPE_GCM_AUCTION_MSG = "product_msg";
    String TYPE_GCM_AUCTION_NOTIFY_SHIP = "product_ship";

    /* wish  */
    String TYPE_GCM_WISH_REGISTER = "wish_register";
    String TYPE_GCM_WISH_CREATE = "wish_add";
    String TYPE_GCM_WISH_REJECT = "wish_refuse";
    String TYPE_GCM_WISH_REFUSE = "wish_refuse_active";

    /* realtime update server messages  */
    String TYPE_MESSAGE_EXCHANGE = "exchange_reload";

    /**
     * The code's own host, unless the JVM system property clickmoney.host.NAME points it elsewhere:
     * "main" (the backend under all of its host names), "forum", "imgur" or "chat".
     */
    static String host(String name, String own) {
        // Looks up clickmoney.host. followed by the name, for example clickmoney.host.forum for
        // the name forum, and falls back to the given default when that property is unset.
        return System.getProperty("clickmoney.host." + name, own);
    }
}
