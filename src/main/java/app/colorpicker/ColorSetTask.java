/*
 * A Runnable that hands a stored color to the given ColorPickerView's k method. It is built so it
 * can be posted to the view's queue, as GlobalLayoutHandler does.
 */
package app.colorpicker;

import io.github.obriza.colorpickerview.ColorPickerView;

public final class ColorSetTask implements Runnable {
    public final ColorPickerView view;
    public final int color;
    public final int type;

    public ColorSetTask(ColorPickerView view, final int color, int type) {
        this.type = type;
        this.view = view;
        this.color = color;
    }

    @Override
    public void run() {
        // Type 0 and every other type make the same call. An IllegalAccessException from it is
        // printed and the run ends.
        switch (type) {
            case 0:
                try {
                    view.k(color);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return;

            default:
                try {
                    view.k(color);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
