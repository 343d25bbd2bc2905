package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.model.Base;

/**
 * followed tells whether liking the article also made the viewer follow it.
 */
public class ArticleLikeResponse extends Base {

    public boolean followed;

}
