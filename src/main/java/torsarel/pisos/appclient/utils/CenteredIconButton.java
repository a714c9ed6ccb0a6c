/*
 * A button that, after a layout that changed, moves its left and right compound drawables toward
 * the middle so that icon and text sit together as a centred group. It measures the text with the
 * button's own paint and takes the width inside the padding. It then gives each drawable a new
 * left offset in its bounds. The two Rect fields are scratch buffers shared by both drawables and
 * rewritten on every pass.
 */
package torsarel.pisos.appclient.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class CenteredIconButton extends Button {
    /**
     * Scratch rectangles that are overwritten on each layout pass, not kept as state between
     * passes.
     */
    private Rect textBounds = new Rect();
    private Rect drawableBounds = new Rect();

    /**
     * Indexes into the array from getCompoundDrawables, which is ordered left, top, right, bottom.
     */
    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    public CenteredIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CenteredIconButton(Context context) {
        this(context, null);
    }

    public CenteredIconButton(Context context, AttributeSet attrs) {
        // Falls back to the platform button style, so XML inflation keeps the normal button look.
        this(context,  attrs, android.R.attr.buttonStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!changed) {
            return; // Nothing to recenter if the layout did not change
        }

        // Get the text bounds
        CharSequence text = this.getText();
        if (!TextUtils.isEmpty(text)) {
            Paint textPaint = this.getPaint();
            textPaint.getTextBounds(text.toString(), 0, text.length(), textBounds);
        } else {
            // With no text the text width counts as zero, so the drawable is centred on its own.
            textBounds.setEmpty();
        }

        // Get width of view, ex. padding
        final int viewWidth = this.getWidth() - (this.getPaddingLeft() + this.getPaddingRight());

        // Center left drawable
        final Drawable[] drawablesLeftRight = this.getCompoundDrawables();
        if (drawablesLeftRight[LEFT] != null ) {
            drawablesLeftRight[LEFT].copyBounds(drawableBounds);
            // Example: viewWidth 200, text 80 and drawable 24 leave 96 spare; with a zero offset
            // that halves to 48, and a drawable padding of 8 gives a left of 40.
            int shiftX = viewWidth - (textBounds.width() + drawableBounds.width());
            shiftX = (shiftX + this.getRightPaddingOffset()) / 2;
            shiftX = shiftX - this.getCompoundDrawablePadding();
            // The drawable is drawn from the left edge, so the shift is its new left whatever an
            // earlier layout set.
            drawableBounds.offsetTo(shiftX, drawableBounds.top);
            drawablesLeftRight[LEFT].setBounds(drawableBounds);
        }

        // Center right drawable
        if (drawablesLeftRight[RIGHT] != null ) {
            drawablesLeftRight[RIGHT].copyBounds(drawableBounds);
            // Mirror of the left case: with the same sizes, (80+24)-200 gives -96, which halves to
            // -48, and the padding of 8 gives -40.
            int shiftX = (textBounds.width() + drawableBounds.width()) - viewWidth;
            shiftX = (shiftX + this.getLeftPaddingOffset()) / 2;
            shiftX = shiftX+ this.getCompoundDrawablePadding();
            // The negative left moves the right drawable back toward the text from where the
            // button draws it.
            drawableBounds.offsetTo(shiftX, drawableBounds.top);
            drawablesLeftRight[RIGHT].setBounds(drawableBounds);
        }
    }
}
