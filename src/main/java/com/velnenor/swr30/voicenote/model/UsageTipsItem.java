/*
 * Holds one usage tip with no setters: a drawable resource id, a title, a description and a third
 * text that GalleryModel leaves empty.
 */
package com.velnenor.swr30.voicenote.model;

public class UsageTipsItem {

    private int drawableId;

    private String titleText;

    private String descriptionText;

    private String threeTapAlertText;

    /**
     * Values are stored as given; null strings stay null.
     */
    public UsageTipsItem(int resourceId, String title, String description, String threeTapAlert) {
        drawableId = resourceId;
        titleText = title;
        descriptionText = description;
        threeTapAlertText = threeTapAlert;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getThreeTapAlertText() {
        return threeTapAlertText;
    }
}
