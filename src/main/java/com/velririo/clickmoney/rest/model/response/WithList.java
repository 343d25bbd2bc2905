/*
 * The common view of list pages. ListResponse meets it through Base's success and getError plus
 * its own items.
 */
package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.rest.model.ResponseError;

import java.util.List;

public interface WithList<E> {

    boolean success();

    ResponseError getError();

    List<E> getItems();

}
