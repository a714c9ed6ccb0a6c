/*
 * An ImageView that sizes itself to the aspect ratio of its drawable. A fixed height drives the
 * width; otherwise the available width drives the height. With no drawable it measures as a normal
 * ImageView.
 */
package torsarel.pisos.appclient.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaledImageView extends ImageView {

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            int width;
            int height;
            // A fixed height drives the width; otherwise the width drives the height
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                height = MeasureSpec.getSize(heightMeasureSpec);
                // Example: an exact height of 300 and a 400x200 drawable give a width of 600.
                width = (int) Math.ceil((float) height * (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight());
            } else {
                width = MeasureSpec.getSize(widthMeasureSpec);
                // Example: a width of 360 and a 400x300 drawable give a height of 270. Math.ceil
                // rounds any fraction up.
                height = (int) Math.ceil((float) width * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
