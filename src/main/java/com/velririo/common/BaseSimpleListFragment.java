/*
 * Simple list fragment that inflates the shared base_list layout, registers its containers through
 * setupContentReference, and turns background loading into an offset-based call for subclasses.
 */
package com.velririo.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velririo.clickmoney.R;

import java.util.ArrayList;

public abstract class BaseSimpleListFragment extends AbstractSimpleFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.base_list, container, false);
        setupContentReference(root);
        return root;
    }

    @Override
    protected ArrayList<?> doGetDataInBg(Bundle arguments) {
        // A missing offset key means the first page, offset 0.
        int offset = arguments.getInt("offset", 0);
        return doGetDataInBg(arguments, offset);
    }

    protected abstract ArrayList<?> doGetDataInBg(Bundle arguments, int offset);

}
