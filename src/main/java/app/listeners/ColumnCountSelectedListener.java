/*
 * Stores the grid column count picked in a spinner and makes the document grid and the folder list
 * rebind with it. The count is read from the spinner's selected item, not from the position
 * argument, so every item must be a numeric string.
 */
package app.listeners;

import app.core.AppHelper;
import app.pdf.list.PdfListAdapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import ru.quavilio.simplepdfreader.activity.MainActivity;

public final class ColumnCountSelectedListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final Spinner spinner;

    public ColumnCountSelectedListener(MainActivity mainActivity, Spinner spinner2) {
        this.activity = mainActivity;
        this.spinner = spinner2;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i3, long j) {
        // An item "3" gives 3; an item that is not a number throws NumberFormatException.
        int parseInt = Integer.parseInt((String) this.spinner.getSelectedItem());
        AppHelper appHelper = AppHelper.getInstance();
        appHelper.saveInt(parseInt, "PREF_COLUMN_COUNT");
        MainActivity mainActivity = this.activity;
        // The rating row is removed before notifyDataSetChanged, so the full rebind runs without
        // it.
        mainActivity.pagerAdapter.documentAdapter.removeRating();
        mainActivity.pagerAdapter.notifyDataSetChanged();
        // The folder list may have no adapter yet, so it is skipped then.
        if (mainActivity.fileList.getAdapter() != null) {
            ((PdfListAdapter) mainActivity.fileList.getAdapter()).removeRating();
            mainActivity.fileList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
