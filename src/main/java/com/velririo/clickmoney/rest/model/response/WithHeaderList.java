package com.velririo.clickmoney.rest.model.response;

/**
 * A list page whose first page also carries a header object.
 */
public interface WithHeaderList<H, E> extends WithList<E> {

    H getHeaderData();

    int getTotalCounts();

}
