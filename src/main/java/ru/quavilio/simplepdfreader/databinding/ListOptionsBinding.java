/*
 * Holds fixed references to the list options popup's views, so callers reach them without repeated
 * lookups: the scrolling root, the header icon, the sort row, four numbered option rows and the
 * modes layout with its three mode icons.
 */
package ru.quavilio.simplepdfreader.databinding;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The views of the list options popup (layout list_options), looked up once by MainMenuClickListener.
 */
public final class ListOptionsBinding {
    public final ScrollView root;
    public final LinearLayout firstItem;
    public final LinearLayout sortItem;
    public final LinearLayout fourthItem;
    public final LinearLayout secondItem;
    public final LinearLayout thirdItem;
    public final AppCompatImageView headerIcon;
    public final AppCompatImageView thirdModeIcon;
    public final AppCompatImageView firstModeIcon;
    public final AppCompatImageView secondModeIcon;
    public final LinearLayout modesLayout;

    /**
     * Arguments are assigned by position to the fields of the same name, so a caller must follow
     * this order exactly (sort between the first and fourth rows, then second and third), or views
     * are silently swapped.
     */
    public ListOptionsBinding(ScrollView root, LinearLayout firstItem, LinearLayout sortItem,
            LinearLayout fourthItem, LinearLayout secondItem, LinearLayout thirdItem,
            AppCompatImageView headerIcon, AppCompatImageView thirdModeIcon,
            AppCompatImageView firstModeIcon, AppCompatImageView secondModeIcon, LinearLayout modesLayout) {
        this.root = root;
        this.firstItem = firstItem;
        this.sortItem = sortItem;
        this.fourthItem = fourthItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;
        this.headerIcon = headerIcon;
        this.thirdModeIcon = thirdModeIcon;
        this.firstModeIcon = firstModeIcon;
        this.secondModeIcon = secondModeIcon;
        this.modesLayout = modesLayout;
    }
}
