/*
 * Keeps a MediaController on screen: while NeverHide is true, hide() does nothing. A Back key
 * press clears the flag before normal key handling, so that same press can dismiss the controls.
 */
package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MediaController;

public class G2MediaController extends MediaController {
    public boolean NeverHide = false;
    public G2MediaController(Context context) {super(context);}
    public G2MediaController(Context context, AttributeSet attrs) {super(context, attrs);}
    public G2MediaController(Context context, boolean useFastForward) {super(context, useFastForward);}

    @Override
    public void hide(){
        if(!NeverHide)
            super.hide();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && NeverHide) {
            NeverHide = false;
        }
        return super.dispatchKeyEvent(event);
    }

}
