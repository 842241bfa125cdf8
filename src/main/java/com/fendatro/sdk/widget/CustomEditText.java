/*
 * Adds a clear icon to an EditText. A text watcher puts the icon in the right compound-drawable
 * slot while there is text and removes it when the text is empty. The touch handler treats an
 * ACTION_UP inside that icon's area as a clear request. Clearing calls setText(""), which fires
 * the watcher again and hides the icon, and only then tells the listener.
 */
package com.fendatro.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon on its right while it holds text; a tap on the icon empties it
 * and tells the CustomEditTextDelListener.
 */
public class CustomEditText extends EditText {

    private Drawable mClearDrawable;
    private CustomEditTextDelListener mDelListener;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // 20 dp in pixels, rounded to nearest by adding 0.5 before the int cast; e.g. density 2.0
        // gives 40.5, which casts to 40 px.
        int size = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        // Bounds are required because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws each drawable with the bounds it already has.
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state for text present at construction, since the watcher only reacts
        // to later changes.
        setClearIconVisible(getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        // Keeps the left, top and bottom drawables and swaps only the right one, at index 2.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon takes the right edge, inside the right padding.
            boolean onIcon = event.getX() >= getWidth() - getTotalPaddingRight()
                    && event.getX() <= getWidth() - getPaddingRight();
            if (onIcon) {
                setText("");
                if (mDelListener != null) {
                    mDelListener.DelStr();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setmDelListener(CustomEditTextDelListener delListener) {
        this.mDelListener = delListener;
    }

    public interface CustomEditTextDelListener {
        void DelStr();
    }
}
