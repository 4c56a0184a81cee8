/*
 * Int constants for the rewarded request; NONE means idle, and AD_VIEW_COUNTER updates the view
 * counter.
 */
package ru.quavilio.simplepdfreader.ads;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
@Retention(RetentionPolicy.SOURCE)
public @interface RewardedType {
    int NONE = -1;
    int AD_VIEW_COUNTER = 0;
}
