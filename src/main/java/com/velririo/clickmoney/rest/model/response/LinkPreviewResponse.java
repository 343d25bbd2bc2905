package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.model.Base;

/**
 * Preview of a web page: its title, description (context), canonical url and image url.
 */
public class LinkPreviewResponse extends Base {

    public String title;
    public String context;
    public String url;
    public String image;

}
