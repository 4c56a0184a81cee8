/*
 * One global-layout listener serves several kinds of owner, chosen by the type code given at
 * construction. obj holds the owner to cast. Type 0 places a color picker's selector once layout
 * has sized the picker, and type 1 hands an animated view its first layout. Types 2, 3 and 5 keep
 * listening and re-show or dismiss open popups as layout changes. Type 4 passes a spinner's text
 * direction and alignment on, and any other code sets a NavigationView's inset foregrounds from
 * its screen position.
 */
package app.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.navigation.NavigationView;

import io.github.obriza.colorpickerview.ColorPickerView;

import java.util.ArrayList;

import menu.MenuItemHolder;
import menu.MenuPopup;
import menu.SpinnerPopup;

import popups.DropdownPopup;
import popups.MenuPopupList;

import navigation.InsetHelper;
import navigation.WindowRectHelper;

import app.tasks.TaskExecutor;
import strings.PrefKeys;
import animation.AnimatedView;
import geometry.ExecutorLog;

public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Picks the branch in onGlobalLayout. obj must be of that branch's class or the cast throws
     * ClassCastException.
     */
    public final int type;
    public final Object obj;

    public GlobalLayoutHandler(int type, Object obj)
    {
        this.type = type;
        this.obj = obj;
    }

    @Override
    public void onGlobalLayout()
    {
        switch (type)
        {
            case 0:

                ColorPickerView view = (ColorPickerView) obj;
                // The listener is removed first so this restore runs only on the first layout
                // pass, when measured sizes exist.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            if (view.getParent() != null && view.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) view.getParent()).setClipChildren(false);
            }

            if (view.getPreferenceName() != null)
            {
                TaskExecutor preferences = view.s;
                String preferenceName = view.getPreferenceName();
                SharedPreferences sharedPreferences = (SharedPreferences) preferences.value;

                if (preferenceName != null)
                {
                    // Restore the saved color and selector position
                    String name = view.getPreferenceName();
                    view.setPureColor(sharedPreferences.getInt(name + "_COLOR", -1));
                    // The centre is the fallback position: a 400 by 300 view uses (200, 150) when
                    // no selector X or Y was saved.
                    Point center = new Point(view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                    Point saved = new Point(sharedPreferences.getInt(PrefKeys.join(name, "_SELECTOR_X"), center.x),
                            sharedPreferences.getInt(PrefKeys.join(name, "_SELECTOR_Y"), center.y));
                    int x = saved.x;
                    int y = saved.y;
                    view.b = view.a = sharedPreferences.getInt(name + "_COLOR", -1);
                    view.c = new Point(x, y);
                    view.l(x, y);
                    view.h(view.getColor());
                    view.j(view.c);
                }

                int color = sharedPreferences.getInt(view.getPreferenceName() + "_COLOR", -1);
                // The default -1 equals Color.WHITE, so the post is skipped when no color was
                // saved and when white was saved. It also needs a HueRingDrawable, and the posted
                // task runs after this pass ends.
                if (view.d.getDrawable() instanceof HueRingDrawable
                        && color != Color.WHITE) {
                    view.post(new ColorSetTask(view, color, 1));
                }
            }
            else
            {
                int newCenterX = view.getMeasuredWidth() / 2;
                int newCenterY = view.getMeasuredHeight() / 2;

                // With no preference name, the centre goes through ExecutorLog.adjustPoint. The
                // value of i at the adjusted point fills both a and b, and then the same l, h, j
                // sequence as the restore path runs.
                Point point = ExecutorLog.adjustPoint(view, new Point(newCenterX, newCenterY));
                view.b = view.a = view.i(point.x, point.y);
                view.c = new Point(point.x, point.y);
                view.l(point.x, point.y);
                view.h(view.getColor());
                view.j(view.c);
            }
            return;

            case 1:

            AnimatedView animated = (AnimatedView) obj;
            // This is also one-shot: removing the listener before onLayoutReady keeps later
            // layouts from calling it.
            animated.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            animated.onLayoutReady();
            return;

            case 2:

                MenuPopup popup = (MenuPopup) obj;

                // The listener is never removed here, so this check repeats on every layout.
                // Popups whose first list is modal are left alone.
                if (popup.isShowing())
                {
                    ArrayList<MenuItemHolder> items = popup.showingMenus;

                    if (items.size() > 0 && !items.get(0).list.modal)
                    {
                        View anchor = popup.anchorView;

                        // A missing or hidden anchor closes the whole popup. Otherwise show() is
                        // called again on each showing list.
                        if (anchor == null || !anchor.isShown())
                        {
                            popup.dismiss();
                            return;
                        }

                        for (MenuItemHolder item : items)
                        {
                            item.list.show();
                        }
                    }
                }
                return;

            case 3:

            SpinnerPopup spinnerPopup = (SpinnerPopup) obj;

            if (spinnerPopup.isShowing())
            {
                MenuPopupList list = spinnerPopup.popupList;

                if (!list.modal)
                {
                    View anchor = spinnerPopup.anchorView;
                    if (anchor == null || !anchor.isShown())
                    {
                        spinnerPopup.dismiss();
                    }
                    else
                    {
                        list.show();
                    }
                }
            }
            return;

            case 4:

                AppCompatSpinner spinner = (AppCompatSpinner) obj;
                // The direction and alignment are passed on only when a() returns false. The
                // listener is then removed, after a null check on the observer.
                if (!spinner.getInternalPopup().a())
                {
                    final int textDirection = spinner.getTextDirection();
                    final int textAlignment = spinner.getTextAlignment();
                    spinner.f.l(textDirection, textAlignment);
                }

                ViewTreeObserver vto = spinner.getViewTreeObserver();
                if (vto != null) {
                    vto.removeOnGlobalLayoutListener(this);
                }

            return;

            case 5:

                DropdownPopup dropdownPopup = (DropdownPopup) obj;

                View anchor2 = dropdownPopup.anchor;

                // The popup is kept only while its anchor is attached and partly visible.
                // getGlobalVisibleRect fills visibleRect before updateLayout runs.
                if (anchor2.isAttachedToWindow() && anchor2.getGlobalVisibleRect(dropdownPopup.visibleRect))
                {
                    dropdownPopup.updateLayout();
                    dropdownPopup.show();
                }
                else
                {
                    dropdownPopup.dismiss();
                }
            return;

            default:

            NavigationView navigationView = (NavigationView) obj;
            // The l array receives screen x at index 0 and y at index 1. A y of 0 counts as
            // touching the top.
            navigationView.getLocationOnScreen(navigationView.l);
            final boolean isTop = navigationView.l[1] == 0;
            InsetHelper presenter = navigationView.i;
            if (presenter.atTop != isTop) {
                presenter.atTop = isTop;
                // Padding changes only when atTop flips. The top inset becomes menu padding only
                // when the view is at the top and the header has no children; otherwise the
                // padding is 0.
                int topPadding = presenter.headerLayout.getChildCount() > 0 || !presenter.atTop ? 0 : presenter.topInset;
                View menuView = presenter.menuView;
                menuView.setPadding(0, topPadding, 0, menuView.getPaddingBottom());
            }
            navigationView.setDrawTopInsetForeground(isTop && navigationView.o);
            // The left edge counts when x is 0 or when the view lies wholly off the left, such as
            // width 300 at x -300.
            final boolean isLeft = navigationView.l[0] == 0 || navigationView.getWidth() + navigationView.l[0] == 0;
            navigationView.setDrawLeftInsetForeground(isLeft);
            Activity activity = null;
            // Walks down the ContextWrapper layers to the first Activity. Without one, the bottom
            // and right foregrounds are left unchanged.
            for (Context context = navigationView.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                    break;
                }
            }
            if (activity != null) {
                Rect screenRect = WindowRectHelper.getWindowBounds(activity);
                // Bottom means the view ends at the window bottom, for example window height 2000,
                // view height 1800 and y 200. It also needs a navigation bar color with nonzero
                // alpha and the p flag.
                final boolean isBottom = screenRect.height() - navigationView.getHeight() == navigationView.l[1];
                final boolean isTransparent = Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
                navigationView.setDrawBottomInsetForeground(isBottom && isTransparent && navigationView.p);
                // Right means x equals the window width, or the view ends at it: window width
                // 1080, view width 300 and x 780.
                final boolean isRight =  screenRect.width() == navigationView.l[0] || screenRect.width() - navigationView.getWidth() == navigationView.l[0];
                navigationView.setDrawRightInsetForeground(isRight);
            }
            return;
        }
    }
}
