package tech.sytaro.toaster

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

/**
 * This class makes Custom Toasts
 * @param context The application context
 * @param text The message to show
 * @param duration The duration to show the toast
 */
class Toaster(val context: Context, var text: CharSequence, var duration: Int) {
    /**
     * Builder.build sets this. A Toaster made directly has no view unless it is given one.
     */
    var view: View? = null

    /**
     * This class is used to build the toast
     * @param context The application context
     */
    @Suppress("MemberVisibilityCanBePrivate", "unused")
    class Builder(val context: Context) {
        /**
         * Holds a custom layout with icon, message and background. Each part stays hidden until
         * its setter is called.
         */
        private val rootView: View
        private var messageView: TextView? = null
        private var iconView: ImageView? = null
        private var backgroundView: View? = null
        private var message: CharSequence = ""
        /**
         * LENGTH_SHORT unless set.
         */
        var duration = Toast.LENGTH_SHORT

        init {
            with(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater) {
                // The parent is only used to resolve layout params. With attachToRoot false,
                // rootView is not added to it.
                val rootLayout = ConstraintLayout(context)
                inflate(R.layout.toast_view, rootLayout, false).also {
                    rootView = it

                    messageView = it.findViewById(R.id.message)
                    iconView = it.findViewById(R.id.icon)
                    backgroundView = it.findViewById(R.id.background)

                    backgroundView?.visibility = View.GONE
                    iconView?.visibility = View.GONE
                    messageView?.visibility = View.GONE
                }
            }
        }

        /**
         * Sets the given icon in the toast
         * @param icon The icon to set in the toast
         * @return The builder
         */
        fun setIcon(@DrawableRes icon: Int): Builder {
            iconView?.setImageResource(icon)
            iconView?.visibility = View.VISIBLE
            return this
        }

        /**
         * Sets the given icon color in the toast
         * @param colorId The color of id of the icon to set
         * @return The builder
         */
        fun setIconTint(@ColorRes colorId: Int): Builder {
            iconView?.setColorFilter(ContextCompat.getColor(context, colorId))
            // The tint also makes the icon visible, even if no image was set.
            iconView?.visibility = View.VISIBLE
            return this
        }

        /**
         * Sets the given message in the toast
         * @param message The message to set in the toast
         * @return The builder
         */
        fun setMessage(message: CharSequence): Builder {
            // Kept apart from the view so build can pass it as the Toaster text, which is used on
            // API levels above Q.
            this.message = message
            messageView?.text = message
            messageView?.visibility = View.VISIBLE
            return this
        }

        /**
         * Sets the toast background as a color
         * @param colorId The color of id to set the background to
         * @return The builder
         */
        fun setBackgroundColor(colorId: Int): Builder {
            backgroundView?.setBackgroundColor(ContextCompat.getColor(context, colorId))
            backgroundView?.visibility = View.VISIBLE
            return this
        }

        /**
         * Builds the toast
         * @return The currently configured Toaster
         */
        fun build(): Toaster {
            return Toaster(context, message, duration).also { it.view = rootView }
        }
    }

    companion object {
        /**
         * Creates the toast
         * @param toaster The toaster to create
         * @return The created toast
         */
        fun makeToast(toaster: Toaster): Toast {
            // Up to Q the custom view is shown. Above Q, or for a Toaster without a view, a plain
            // text toast is made, so the icon, tint and background are not shown.
            return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && toaster.view != null) {
                Toast(toaster.context).also {
                    it.setDuration(toaster.duration)
                    it.setView(toaster.view)
                }
            } else {
                Toast.makeText(toaster.context, toaster.text, toaster.duration)
            }
        }
    }
}
