/*
 * A text field whose right compound drawable acts as a button: the drawable is shown only while
 * the field holds text, and a tap on it either clears the text or calls a registered listener.
 * setCompoundDrawables remembers the last non-null right drawable, onTextChanged hides or restores
 * it, and onTouchEvent tests each press against the drawable's bounds.
 */
package com.g2.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

public class G2ClearableEditText extends TextInputEditText {

	public interface IconClickListener {
		void onClick();
	}
	private Drawable drawableRight;
	private Drawable drawableTemp;

	private IconClickListener clickListener;

	int actionX, actionY;

	public G2ClearableEditText(Context context) {
		super(context);
	}

	public G2ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public G2ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
									 Drawable right, Drawable bottom) {
		// Only a non-null right drawable is stored, so hiding the icon by passing null keeps the
		// remembered one for restoring later.
		if (right != null) {
			drawableRight = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
								 int lengthBefore, int lengthAfter) {
		Drawable[] drawables = getCompoundDrawables();
		if (text.toString().length() > 0) {
			// drawableTemp holds the icon while it is hidden; on the first text it is seeded from
			// drawableRight.
			if (drawableTemp == null) {
				drawableTemp = drawableRight;
			}
			setCompoundDrawables(drawables[0], drawables[1], drawableTemp, drawables[3]);
			drawableRight = drawableTemp;
		} else {
			drawableTemp = drawableRight;
			setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			actionX = (int) event.getX();
			actionY = (int) event.getY();
			if (drawableRight != null) {
				Rect bounds = drawableRight.getBounds();
				int x, y;
				int extraTapArea = 13;
				x = actionX + extraTapArea;
				y = actionY -extraTapArea;

				// Turns the touch x, pushed 13 px right, into a distance from the view's right
				// edge, which is the space the drawable's bounds are compared with; e.g. width 400
				// and a touch at 370 give 400 - 383 = 17.
				x = getWidth() - x;
				if (x <= 0) {
					x += extraTapArea;
				}
				if (y <= 0) {
					y = actionY;
				}

				Rect rect = new Rect();
				rect.left = bounds.left;
				rect.right = bounds.right;
				// The hit rectangle is centered vertically on the view, using the drawable's
				// bottom as its height.
				rect.top = getHeight()/2 - bounds.bottom/2;
				rect.bottom = getHeight()/2 + bounds.bottom/2;

				if (rect.contains(x, y)) {
					if(clickListener == null) {
						Log.d("krg", "clear clicked");
						// The old length is captured before clearing so the change can be reported
						// as removing every character.
						int length = super.getText().length();
						super.setText("",TextView.BufferType.EDITABLE);
						super.onTextChanged("", 0, length, 0);
					} else {
						clickListener.onClick();
					}
					event.setAction(MotionEvent.ACTION_CANCEL);// use this
					// to prevent
					// the keyboard
					// from coming
					// up
					return false;
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void finalize() throws Throwable {
		drawableRight = null;
		super.finalize();
	}

	public void setDrawableClickListener(IconClickListener listener) {
		this.clickListener = listener;
	}
}
