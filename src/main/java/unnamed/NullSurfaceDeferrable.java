/*
 * Supplies a deferrable surface whose provideSurface returns an already completed future holding
 * null instead of a real Surface.
 */
package unnamed;

import android.view.Surface;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.utils.futures.Futures;

import com.google.common.util.concurrent.ListenableFuture;

public final class NullSurfaceDeferrable extends DeferrableSurface {
    @Override // androidx.camera.core.impl.DeferrableSurface
    public final ListenableFuture<Surface> provideSurface() {
        return Futures.immediateFuture(null);
    }
}
