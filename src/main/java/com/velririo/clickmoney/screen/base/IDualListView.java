package com.velririo.clickmoney.screen.base;

import java.util.List;

/**
 * A list screen with a separate list of header rows (DualListPresenter). It extends the raw
 * IBaseLoadMoreListView because AbsRecyclerViewFragment implements the raw type, and a class may
 * not inherit it both raw and parameterized.
 */
public interface IDualListView<E> extends IBaseLoadMoreListView {

    void onHeaderListObtained(List<E> items);
}
