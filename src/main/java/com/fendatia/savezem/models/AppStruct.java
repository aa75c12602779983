package com.fendatia.savezem.models;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the closing-apps exception list. isLocked marks an app that the widget
 * leaves open.
 */
public class AppStruct {

    public String pakage;
    public String title;
    public Drawable icon;
    public boolean isLocked = false;

    public AppStruct(String pakage, String title, Drawable icon) {
        this.pakage = pakage;
        this.title = title;
        this.icon = icon;
    }
}
