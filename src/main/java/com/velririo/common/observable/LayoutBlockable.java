package com.velririo.common.observable;

/**
 * A list that can skip laying out its children for a while, so rows can be inserted above the
 * visible ones without the content jumping.
 */
public interface LayoutBlockable {
    void setBlockLayoutChildren(boolean block);
}
