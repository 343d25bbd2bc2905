package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.rest.model.ImgUrImage;

/**
 * Envelope of the imgur API: {"data": {...}, "success": true}. It has no status/reason, so it does
 * not extend Base.
 */
public class ImgUrResponse {

    public ImgUrImage data;
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

}
