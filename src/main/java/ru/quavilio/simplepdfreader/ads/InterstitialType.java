/*
 * Int constants for the interstitial being requested; NONE means no request is pending.
 */
package ru.quavilio.simplepdfreader.ads;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
@Retention(RetentionPolicy.SOURCE)
public @interface InterstitialType {
    int NONE = -1;
    int OPEN_DOC = 0;
    int CLOSE_DOC = 1;
}
