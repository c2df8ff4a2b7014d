/*
 * Shrinks the row held by the given RowClickListener from its starting height to zero, re-laying
 * it out on each frame.
 */
package calc.display;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class CollapseAnimation extends Animation {
    private final RowClickListener rowListener;
    private final int startHeight;

    CollapseAnimation(RowClickListener rowListener, int startHeight){
        super();
        this.rowListener = rowListener;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        ViewGroup.LayoutParams layoutParams = rowListener.row.getLayoutParams();
        // The height falls linearly and is truncated by the cast: a start height of 120 at time
        // 0.25 gives 120 - 30 = 90, and time 1 gives 0.
        layoutParams.height = this.startHeight - (int) (this.startHeight * interpolatedTime);
        rowListener.row.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
