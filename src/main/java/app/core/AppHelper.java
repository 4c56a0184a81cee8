/*
 * Keeps the app's settings in the private SharedPreferences file named "MainActivity", reached
 * through one lazily built shared instance. Each write goes through an editor with apply(), so the
 * in-memory preferences change at once and the disk write happens in the background. Bought
 * products and the file-scan lists are stored as one ';'-joined string, while other lists go
 * through PdfJson. Building the shared instance also moves a bought SKU stored under an older
 * single key into the joined list.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavilio.simplepdfreader.App;

/**
 * Holds one object in wrapped, set by the constructor; the shared instance wraps the app's
 * preferences, which the storage helpers below cast it to.
 */
public class AppHelper {
    public static volatile AppHelper instance;

    /**
     * Double-checked locking: the volatile field is read once into a local, and the lock is taken
     * only while it is still null, then checked again so two threads cannot both construct. The
     * int constructor is used, so App.instance must already be set.
     */
    public static AppHelper getInstance() {
        AppHelper result = instance;
        if (result == null) {
            synchronized (AppHelper.class) {
                result = instance;
                if (result == null) {
                    instance = result = new AppHelper(0);
                }
            }
        }
        return result;
    }

    public void putString(String key, String value) {
        ((SharedPreferences)wrapped).edit().putString(key, value).apply();
    }

    public List getList(String key) {
        // A missing key gives a new empty list rather than null, so callers can add to the result
        // directly.
        String data = ((SharedPreferences) wrapped).getString(key, null);
        if (data == null) {
            return new ArrayList();
        }
        return PdfJson.parseList(data);
    }

    public void saveList(String key, ArrayList list) {
        List syncList = Collections.synchronizedList(list);
        String value = new PdfJson().toJson(syncList);
        // When toJson yields null nothing is written, and the previously stored value under key
        // stays as it was.
        if (value == null)
            return;
        putString(key, value);
    }

    /**
     * Takes the value before the key, the reverse order of putString and saveBoolean.
     */
    public void saveInt(int value, String key) {
        ((SharedPreferences)wrapped).edit().putInt(key, value).apply();
    }

    public ArrayList<String> getBoughtProducts() {
        String products = ((SharedPreferences)wrapped).getString("PREF_BOUGHT_PRODUCTS", "");

        if(TextUtils.isEmpty(products)) {
            return new ArrayList<>();
        } else {
            ArrayList<String> result = new ArrayList<>();
            // Example: "a;b" splits into ["a", "b"]; an empty or missing value never reaches the
            // split and gives an empty list.
            String[] product = products.split(";");
            for (String value : product) {
                result.add(String.valueOf(value));
            }
            return result;
        }
    }

    public void saveBoughtProducts(ArrayList products) {
        StringBuilder value = new StringBuilder();

        // The separator goes only between items, so ["a", "b", "c"] becomes "a;b;c" and an empty
        // list stores "", which getBoughtProducts reads back as an empty list. Every element must
        // be a String or the cast throws ClassCastException.
        for (int i = 0; i < products.size(); i++) {
            String product = (String) products.get(i);
            value.append(product);
            if (i + 1 < products.size()) {
                value.append(";");
            }
        }
        putString("PREF_BOUGHT_PRODUCTS", value.toString());
    }

    public void removePreference(String name) {
        ((SharedPreferences)wrapped).edit().remove(name).apply();
    }

    /**
     * Joins with ';' exactly as saveBoughtProducts does, but under its own key.
     */
    public void saveFileScanExcludeList(ArrayList products) {
        StringBuilder value = new StringBuilder();

        for (int i = 0; i < products.size(); i++) {
            String product = (String) products.get(i);
            value.append(product);
            if (i + 1 < products.size()) {
                value.append(";");
            }
        }
        putString("PREF_FILE_SCAN_EXCLUDE_LIST", value.toString());
    }

    public void saveFileScanFilterList(ArrayList products) {
        StringBuilder value = new StringBuilder();

        for (int i = 0; i < products.size(); i++) {
            String product = (String) products.get(i);
            value.append(product);
            if (i + 1 < products.size()) {
                value.append(";");
            }
        }
        putString("PREF_FILE_SCAN_FILTER_LIST", value.toString());
    }

    /**
     * A null Boolean throws NullPointerException when it is unboxed for putBoolean.
     */
    public void saveBoolean(String key, Boolean value) {
        ((SharedPreferences)wrapped).edit().putBoolean(key, value).apply();
    }

    public Object wrapped = null;

    public AppHelper() {}

    public AppHelper(Object wrappedVar) {
        wrapped = wrappedVar;
    }

    // every type wraps the preferences
    public AppHelper(int type) {
        switch (type) {
            default: {
                SharedPreferences prefs = App.instance.getApplicationContext().getSharedPreferences(
                        "MainActivity", Context.MODE_PRIVATE);
                // wrapped must be set before the migration below, because getBoughtProducts and
                // saveBoughtProducts cast it.
                wrapped = prefs;

                String oldProductId = prefs.getString("PREF_BOUGHT_SKU", "");

                if(!TextUtils.isEmpty(oldProductId)) {
                    //convert old preference to new preference
                    ArrayList<String> boughtProducts = getBoughtProducts();
                    // An id already in the list is not added again; the old key is removed either
                    // way, so later constructions find it empty and skip this block.
                    if(!boughtProducts.contains(oldProductId)) {
                        boughtProducts.add(oldProductId);
                        saveBoughtProducts(boughtProducts);
                    }

                    //remove old preference
                    removePreference("PREF_BOUGHT_SKU");
                }
                return;
            }
        }
    }
}
