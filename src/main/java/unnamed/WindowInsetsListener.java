package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsListener implements WindowInsetsHandler {
    public final androidx.appcompat.app.f delegate;

    // Rebuilds the insets with the top inset adjusted by the delegate when it differs.
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int top = windowInsetsCompat.g();
        int updatedTop = this.delegate.X(windowInsetsCompat);
        if (top != updatedTop) {
            int left = windowInsetsCompat.e();
            int right = windowInsetsCompat.f();
            int bottom = windowInsetsCompat.d();
            WindowInsetsCompat.Builder builder = new WindowInsetsCompat.Builder(windowInsetsCompat);
            builder.a.d(InsetRect.of(left, updatedTop, right, bottom));
            windowInsetsCompat = builder.a();
        }
        return ViewCompat.k(view, windowInsetsCompat);
    }

    public WindowInsetsListener(androidx.appcompat.app.f delegate) {
        this.delegate = delegate;
    }
}
