/*
 * A Material button whose icon tint is cleared after construction, so an icon keeps its own
 * colors; the shorter constructors chain to the three-argument one with the theme's Material
 * button style.
 */
package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;
import com.garrorex.esporta.R;

public class G2ImageButton extends MaterialButton {
    public G2ImageButton(Context context) {
        this(context, null);
    }
    public G2ImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.materialButtonStyle);
    }

    public G2ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setIconTint(null);
    }


}
