// Stand-in for the obfuscated name androidx.lifecycle.d that AppOpenAdUtil implements: the lifecycle
// library's LifecycleEventObserver, whose onStateChanged is called d in the app's code.
package androidx.lifecycle;

public interface d extends LifecycleEventObserver {
    void d(LifecycleOwner source, Lifecycle.Event event);

    @Override
    default void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        d(source, event);
    }
}
