/*
 * Describes one fragment entry: its class name, a title given as a string or a resource id, an
 * optional icon and an argument bundle. Constructors chain to the two base ones, and any field
 * they do not set stays null or 0.
 */
package com.velririo.common;

import android.os.Bundle;

public class FragmentItemInfo {

	public String title;
	public String fragmentName;
	public int iconResId;
	public int titleResId;
	public Bundle bundle;

	public FragmentItemInfo(int titleResId, String fragmentName) {
		this.fragmentName = fragmentName;
		this.titleResId = titleResId;
	}

	public FragmentItemInfo(String title, String fragmentName) {
		this.fragmentName = fragmentName;
		this.title = title;
	}

	public FragmentItemInfo(int titleResId, int iconResId, String fragmentName) {
		this(titleResId, fragmentName);
		this.iconResId = iconResId;
	}

	public FragmentItemInfo(int titleResId, String fragmentName, Bundle bundle) {
		this(titleResId, fragmentName);
		this.bundle = bundle;
	}

	public FragmentItemInfo(String title, String fragmentName, Bundle bundle) {
		this(title, fragmentName);
		this.bundle = bundle;
	}

	/**
	 * Chains through the bundle constructor, then sets the icon.
	 */
	public FragmentItemInfo(int titleResId, int iconResId, String fragmentName, Bundle bundle) {
		this(titleResId, fragmentName, bundle);
		this.iconResId = iconResId;
	}
}
