package com.fendatro.sdk.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fendatro.sdk.verify.OnVerifyListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The local human check: the chars of the verify text are drawn at random spots, and the player
 * taps them in text order. After as many taps as there are chars the listener is told whether the
 * order was right, and the taps start over.
 */
public class TapVerificationView extends View {

    /**
     * 4 columns by 2 rows give 8 cells, so up to 8 chars each get a cell of their own.
     */
    private static final int COLUMNS = 4;
    private static final int ROWS = 2;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();

    private String mVerifyText = "";
    /** Where each char of the text is drawn (index = its place in the text); taps are tested against these. */
    private RectF[] mCharRects = new RectF[0];
    /** The char indexes tapped so far, in tap order. */
    private final List<Integer> mTapped = new ArrayList<>();
    private OnVerifyListener mVerifyListener;

    public TapVerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
        mMarkPaint.setColor(Color.rgb(0x33, 0x89, 0xEC));
        mMarkTextPaint.setColor(Color.WHITE);
        mMarkTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setVerifyListener(OnVerifyListener listener) {
        this.mVerifyListener = listener;
    }

    /**
     * A new text to tap: its chars are scattered anew and the taps cleared.
     */
    public void setVerifyText(String text) {
        // Null is kept as an empty text, which places nothing and draws nothing.
        mVerifyText = text == null ? "" : text;
        reDrew();
    }

    /**
     * Scatters the chars again, clears the taps and redraws.
     */
    public void reDrew() {
        // Old taps are dropped because they point at positions that are about to move.
        mTapped.clear();
        scatter();
        invalidate();
    }

    /**
     * Where the char at index i of the text is drawn, or null before the view has a size.
     */
    public RectF getCharRect(int i) {
        // Null when i is past the last char, which is every index while no size is known yet.
        return i < mCharRects.length ? mCharRects[i] : null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Positions depend on the size, so they are scattered again on each size change; a text
        // set before layout gets its positions here.
        scatter();
    }

    /**
     * Puts each char in its own cell of a COLUMNS x ROWS grid, at a random spot inside the cell,
     * so no two chars overlap.
     */
    private void scatter() {
        int count = mVerifyText.length();
        // With no size or no text there is nothing to place; the empty array turns off both
        // drawing and tap tests.
        if (getWidth() <= 0 || getHeight() <= 0 || count == 0) {
            mCharRects = new RectF[0];
            return;
        }
        float cellW = (float) getWidth() / COLUMNS;
        float cellH = (float) getHeight() / ROWS;
        // Example: a 400x200 view gives 100x100 cells, a 60 px char box and 24 px dot digits.
        float size = Math.min(cellW, cellH) * 0.6f;
        mTextPaint.setTextSize(size);
        mMarkTextPaint.setTextSize(size * 0.4f);
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < COLUMNS * ROWS; i++) {
            cells.add(i);
        }
        // Shuffling the cell indexes picks distinct cells in random order.
        Collections.shuffle(cells, mRandom);
        RectF[] rects = new RectF[count];
        for (int i = 0; i < count; i++) {
            int cell = cells.get(i % cells.size());
            // The column is cell % 4 and the row is cell / 4. The random offset keeps the box
            // inside its cell, since cellW - size is at least 0.4 of a cell; in the example, left
            // falls between col*100 and col*100+40.
            float left = (cell % COLUMNS) * cellW + mRandom.nextFloat() * (cellW - size);
            float top = (cell / COLUMNS) * cellH + mRandom.nextFloat() * (cellH - size);
            rects[i] = new RectF(left, top, left + size, top + size);
        }
        mCharRects = rects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mCharRects.length; i++) {
            RectF r = mCharRects[i];
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Ascent is negative, so this centers the glyph in the box: ascent -30 and descent 8
            // put the baseline 11 px below the center.
            float baseline = r.centerY() - (fm.ascent + fm.descent) / 2;
            canvas.drawText(String.valueOf(mVerifyText.charAt(i)), r.centerX(), baseline, mTextPaint);
        }
        // Each tapped char gets a numbered dot: the order the player tapped in.
        for (int n = 0; n < mTapped.size(); n++) {
            RectF r = mCharRects[mTapped.get(n)];
            // The dot sits in the box's top-right corner, with a radius of a fifth of the box
            // width.
            float radius = r.width() * 0.2f;
            canvas.drawCircle(r.right - radius, r.top + radius, radius, mMarkPaint);
            Paint.FontMetrics fm = mMarkTextPaint.getFontMetrics();
            canvas.drawText(String.valueOf(n + 1), r.right - radius, r.top + radius - (fm.ascent + fm.descent) / 2, mMarkTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming the down event is what makes the matching up event reach this view.
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        for (int i = 0; i < mCharRects.length; i++) {
            // A tap on no char, or on a char already tapped, adds nothing but still counts as
            // handled.
            if (mCharRects[i].contains(event.getX(), event.getY()) && !mTapped.contains(i)) {
                mTapped.add(i);
                invalidate();
                break;
            }
        }
        // Checked only once every char is tapped; a right order means the tapped indexes are
        // exactly 0, 1, 2 and so on.
        if (mCharRects.length > 0 && mTapped.size() == mCharRects.length) {
            boolean inOrder = true;
            for (int n = 0; n < mTapped.size(); n++) {
                // Integer against int unboxes, so values are compared, not references.
                if (mTapped.get(n) != n) {
                    inOrder = false;
                    break;
                }
            }
            // Taps are cleared before the listener runs, so it sees a fresh state and may call
            // reDrew or setVerifyText.
            mTapped.clear();
            invalidate();
            if (mVerifyListener != null) {
                mVerifyListener.onResult(inOrder);
            }
        }
        return true;
    }
}
