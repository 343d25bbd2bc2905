/*
 * Pairs an image path with an order number that stays -1 until setOrder changes it.
 */
package com.velririo.common.imagepicker.entity;

public class ImageCell {

    private String imgPath;
    private int order = -1;

    public ImageCell(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setOrder(int order) {
        this.order = order;
    }
    public int getOrder() {
        return order;
    }
}
