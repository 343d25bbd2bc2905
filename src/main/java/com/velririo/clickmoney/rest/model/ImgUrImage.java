package com.velririo.clickmoney.rest.model;

/**
 * The "data" object of an imgur upload response.
 */
public class ImgUrImage {

    String link;
    public int width;
    public int height;

    public String getProxyLink() {
        return link;
    }

}
