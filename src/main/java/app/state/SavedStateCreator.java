/*
 * A parcel creator whose mode is set by the int passed in. Mode 0 rebuilds the shared empty
 * AbsSavedState, and any other value rebuilds a ParcelableSparseArray. Both createFromParcel
 * overloads work the same way and differ only in the class loader they pass on.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import com.google.android.material.internal.ParcelableSparseArray;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {

    public SavedStateCreator(int i) {
        this.emoji = i;
    }

    /**
     * Fixed at construction; selects the branch in all three methods.
     */
    public final int emoji;

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (emoji) {
            case 0:
                // EMPTY_STATE carries no super state, so a non-null parcelled one cannot be
                // represented and throws.
                if (parcel.readParcelable(null) == null) {
                    return AbsSavedState.EMPTY_STATE;
                }
                throw new IllegalStateException("superState must be null");
            default:
                return new ParcelableSparseArray(parcel, null);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (emoji) {
            case 0:
                if (parcel.readParcelable(classLoader) == null) {
                    return AbsSavedState.EMPTY_STATE;
                }
                throw new IllegalStateException("superState must be null");
            default:
                return new ParcelableSparseArray(parcel, classLoader);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (emoji) {
            case 0:
                // The array element type follows the same mode as createFromParcel.
                return new AbsSavedState[i];
            default:
                return new ParcelableSparseArray[i];
        }
    }
}
