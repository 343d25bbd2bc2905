package com.velririo.clickmoney.socket.model;

/**
 * A row of the chat server's "blackList"; not stored locally.
 */
public class BlockedUser extends BaseModel {

    private String id;
    private String name;
    private String imgUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

}
