package com.velririo.clickmoney.rest.model.response;

import java.util.List;

/**
 * A list page whose first page also carries a second list shown above the items.
 */
public interface WithDualList<E> extends WithList<E> {

    List<E> getHeaderItems();

}
