/*
 * Saves state as a Bundle, choosing one of three behaviors by the code in a. Code 0 snapshots a
 * result registry's request codes, keys, launched keys and pending results. Code 1 marks a
 * fragment host stopped and returns an empty bundle. Any other code delegates to the owner
 * object's own save method.
 */
package androidx.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import host.FragmentHost;
import state.StateProvider;

public final class SavedStateProviders implements StateProvider {

    /**
     * Selects the saveState branch, and any value other than 0 or 1 takes the default branch.
     */
    public final int a;

    /**
     * The type expected here depends on a, and a mismatch fails with ClassCastException inside
     * saveState.
     */
    public final Object b;

    public SavedStateProviders(int a, Object b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final Bundle saveState() {
        switch (this.a) {
            case 0:
                n_2 baseTask = (n_2) this.b;
                Bundle bundle = new Bundle();
                l_2 registry = baseTask.i;
                registry.getClass();
                LinkedHashMap linkedHashMap = registry.b;
                // The values and keySet of one LinkedHashMap iterate in the same insertion order,
                // so the i-th saved code pairs with the i-th saved key.
                bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList<>(linkedHashMap.values()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList<>(linkedHashMap.keySet()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList<>(registry.d));
                bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", new Bundle(registry.g));
                return bundle;
            case 1:
                FragmentHost host = (FragmentHost) this.b;
                // Repeat until the call reports no further change.
                do {
                } while (FragmentHost.markStopped(((androidx.fragment.app.y_2) host.controller.a).d));
                // ON_STOP is dispatched only after the marking loop above reports nothing left to
                // change.
                host.lifecycleRegistry.d(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                return new Bundle();
            default:
                return ((androidx.fragment.app.N_2) this.b).U();
        }
    }
}
