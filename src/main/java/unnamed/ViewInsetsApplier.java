/*
 * A stateless insets listener that returns the insets it receives unchanged; INSTANCE is the
 * shared instance.
 */
package unnamed;



public final class ViewInsetsApplier implements InsetsListener {

    public static final ViewInsetsApplier INSTANCE = new ViewInsetsApplier();

    @Override
    public final InsetsData applyWindowInsets(InsetsData insets) {
        return insets;
    }
}
