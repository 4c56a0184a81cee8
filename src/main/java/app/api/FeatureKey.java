/*
 * Pairs an ApiKey with a Feature as a value object. Two instances are equal when both parts
 * compare equal, and the hash is built from the same two parts in the same order.
 */
package app.api;

import app.common.Preconditions;
import app.objects.ToStringHelper;

import com.google.android.gms.common.Feature;

import java.util.Arrays;

public final class FeatureKey {
    public final ApiKey key;
    public final Feature feature;

    public FeatureKey(ApiKey key, Feature feature) {
        this.key = key;
        this.feature = feature;
    }

    @Override
    public final boolean equals(Object o) {
        // A null argument or one of another class gives false.
        if (o != null && o instanceof FeatureKey) {
            FeatureKey k = (FeatureKey) o;
            return Preconditions.equal(key, k.key) && Preconditions.equal(feature, k.feature);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys give equal hashes.
        return Arrays.hashCode(new Object[]{key, feature});
    }

    @Override
    public final String toString() {
        ToStringHelper helper = new ToStringHelper(this);
        helper.add(key, "key");
        helper.add(feature, "feature");
        return helper.toString();
    }
}
