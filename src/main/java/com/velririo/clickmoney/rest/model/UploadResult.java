package com.velririo.clickmoney.rest.model;

import com.velririo.clickmoney.model.Base;

/**
 * Result of an image upload: the public link of the stored image.
 */
public class UploadResult extends Base {

    public String link;

}
