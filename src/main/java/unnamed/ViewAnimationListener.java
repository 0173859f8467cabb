/*
 * On each animation frame, invalidates the parent of the enclosing h$c instance's d field, so that
 * parent redraws.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.appcompat.app.h$c;

public final class ViewAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final PreviewHolder holder;

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Redraw the parent of the outer instance's view on every frame
        ((View) ((h$c) this.holder).this$0.d.getParent()).invalidate();
    }

    /**
     * holder must be an h$c at runtime, or every frame throws ClassCastException.
     */
    public ViewAnimationListener(PreviewHolder holder, View view) {
        this.holder = holder;
        this.view = view;
    }
}
