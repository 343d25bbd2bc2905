package com.velririo.clickmoney.screen.mission.offerwall.entry;

/**
 * A mission wall row drawn from resources: title image, icon, optional subtitle (0 = none),
 * background and the subtitle's and icon's background colour.
 */
public interface OfferWallEntry extends MissionEntry {

    int getTitleImageResId();

    int getIconResId();

    int getSubTitleStringResId();

    int getBackgroundResId();

    int getSubtitleBackgroundColorResId();
}
