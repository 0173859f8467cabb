/*
 * A Dialog that acts as its own lifecycle owner and back-press owner. Lifecycle events go into a
 * registry that is created on first use. Each content-setting call first registers the dialog on
 * the window's decor view, so the views inside can find it as their owner. Back presses pass
 * through the dispatcher, which falls back to plain Dialog behaviour when no callback handles
 * them.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.annotation.CallSuper
import androidx.annotation.StyleRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner

public open class ComponentDialog(
    context: Context,
    @StyleRes themeResId: Int
) : Dialog(context, themeResId), OnBackPressedDispatcherOwner, LifecycleOwner {

    var _lifecycleRegistry: LifecycleRegistry? = null

    /**
     * The fallback calls super.onBackPressed, which is Dialog's version and not the override
     * below, so the dispatcher does not loop back into itself.
     */
    val _onBackPressedDispatcher: OnBackPressedDispatcher =
        OnBackPressedDispatcher { super.onBackPressed() }

    final override fun getOnBackPressedDispatcher(): OnBackPressedDispatcher =
        _onBackPressedDispatcher

    final override fun getLifecycle(): Lifecycle {
        return getLifecycleRegistry()
    }

    final override fun onBackPressed() {
        _onBackPressedDispatcher.onBackPressed()
    }

    @CallSuper
    override fun addContentView(view: View, params: ViewGroup.LayoutParams?) {
        // Sets the view tree owners before the content is attached, so the added view can already
        // find them. window!! throws if the dialog has no window.
        initViewTreeOwners()
        super.addContentView(view, params)
    }

    /**
     * Constructs a [LifecycleRegistry] or returns an existing [LifecycleRegistry].
     */
    fun getLifecycleRegistry(): LifecycleRegistry =
        _lifecycleRegistry ?: LifecycleRegistry(this).also {
            _lifecycleRegistry = it
        }

    fun initViewTreeOwners() {
        // Registers this dialog as the owner of the decor view tree
        ViewTreeLifecycleOwner.set(window!!.decorView, this)
        window!!.decorView.setTag(2131362655, this)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        // Start moves the registry straight to RESUMED. handleLifecycleEvent steps through STARTED
        // on the way, so observers also receive ON_START.
        getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    @CallSuper
    override fun onStop() {
        // Stop moves the registry to DESTROYED and then drops it. The next getLifecycleRegistry
        // call, for example from getLifecycle or another onCreate, builds a fresh registry that
        // starts at INITIALIZED.
        getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        _lifecycleRegistry = null
        super.onStop()
    }

    override fun setContentView(layoutResID: Int) {
        initViewTreeOwners()
        super.setContentView(layoutResID)
    }

    override fun setContentView(view: View) {
        initViewTreeOwners()
        super.setContentView(view)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        initViewTreeOwners()
        super.setContentView(view, params)
    }
}
