package ru.quavilio.simplepdfreader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.quavilio.simplepdfreader.activity.MainActivity;

/**
 * The app's start (not a test): starts MainActivity in Robolectric from the launcher intent, or, with
 * -Dpdf=PATH, from a VIEW intent for that file; lets the main looper settle; prints what the screen shows
 * and saves a PNG of the window as target/start.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String pdf = System.getProperty("pdf", "");
        Intent intent;
        if (pdf.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(pdf).getAbsoluteFile()));
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity activity = Screen.launch(intent);
        if (!pdf.isEmpty()) {
            Screen.settleUntil("the document to open", () -> activity.pdfViewer.pageText.getText().length() > 0);
        }
        Screen.settle();

        System.out.println("== screen " + activity.currentView + ": " + activity.titleView.getText());
        if (activity.currentView == MainActivity.VIEW_READER) {
            System.out.println("title: " + activity.pdfViewer.toolbarTitle.getText());
            System.out.println("page: " + activity.pdfViewer.pageText.getText());
        } else {
            TabLayout.Tab tab = activity.tabLayout.getTabAt(activity.tabLayout.getSelectedTabPosition());
            System.out.println("tab: " + (tab == null ? "" : tab.getText()));
            printRows(activity.getWindow().getDecorView());
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + png);
    }

    /** Prints the text of each shown row of the visible lists. */
    private static void printRows(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                collectText(list.getChildAt(i), row);
                System.out.println("row: " + row.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.getId() == R.id.hint_text) {
            System.out.println("placeholder: " + ((TextView) view).getText());
        }
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
