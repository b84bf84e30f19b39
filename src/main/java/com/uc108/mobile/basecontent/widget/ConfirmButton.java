/*
 * Builds its look in code: a solid blue GradientDrawable with 4 dp corners and white text. Both
 * are set after super, so they replace any background or text color given in XML.
 */
package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/** The hall's confirm button: white text on a rounded blue face. */
public class ConfirmButton extends Button {
    private static final int FACE_COLOR = 0xFF1E88E5;

    public ConfirmButton(Context context) {
        this(context, null);
    }

    public ConfirmButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable face = new GradientDrawable();
        face.setColor(FACE_COLOR);
        // At density 3.0 the corner radius is 12 px.
        face.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        setBackground(face);
        setTextColor(Color.WHITE);
    }
}
