package unnamed;

import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

/**
 * Insets listener that passes insets through unchanged.
 */
public final class ViewInsetsApplier implements InsetsListener {

    public static final ViewInsetsApplier INSTANCE = new ViewInsetsApplier();

    @Override
    public final InsetsData applyWindowInsets(InsetsData insets) {
        return insets;
    }
}
