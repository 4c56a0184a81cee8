/*
 * Inflates a bar holding a message text and an action text, and sends click listeners to the
 * action view only.
 */
package ru.quavilio.simplepdfreader.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomSnackbar extends RelativeLayout {

    public static final int DEFAULT_ID = 0;

    public final TextView actionView, messageView;

    public CustomSnackbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View.inflate(context, 2131492902, this);
        messageView = findViewById(2131296965);
        actionView = findViewById(2131296963);
    }

    /**
     * Overridden so that a listener set on the bar reaches only the action view; clicks elsewhere
     * on the bar are not handled by it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }
}
