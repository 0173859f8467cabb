package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import com.welrovio.cloakme.R

fun Context.createDialog(view: View, cancellable: Boolean): Dialog =
    Dialog(this, R.style.TranslucentDialog).apply {
        setCancelable(cancellable)
        // The transparent window background lets the content view's own shape and corners show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(view)
    }

/**
 * Not cancellable, so back and outside taps cannot close it; the caller must dismiss it.
 */
fun Context.createProgressDialog(message: String): Dialog {
    val binding = LayoutProgressDialogBinding.inflate(LayoutInflater.from(this))
    binding.message.text = message
    return Dialog(this).apply {
        setCancelable(false)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}

fun Context.createMessageDialog(
    iconRes: Int? = null,
    title: String? = null,
    message: String,
    centerMessage: Boolean = true,
    negativeText: String? = null,
    onNegative: Callback,
    positiveText: String, onPositive: Callback,
    cancellable: Boolean = false
): Dialog {
    val binding = LayoutMessageDialogBinding.inflate(LayoutInflater.from(this))
    val dialog = binding.root.let {
        createDialog(it, cancellable)
    }
    if (iconRes != null) {
        binding.icon.setImageResource(iconRes)
        binding.icon.visibility = View.VISIBLE
    }
    if (title != null) {
        binding.title.text = title
        binding.title.visibility = View.VISIBLE
    }
    // Any text that looks like a tag, e.g. "<b>Hi</b>", is rendered as HTML; centerMessage then
    // has no effect.
    if (message.contains("<.*?>".toRegex())) {
        // API 24 added the flags overload; older versions only have the deprecated single-argument
        // form.
        val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) else {
            @Suppress("DEPRECATION")
            Html.fromHtml(message)
        }
        binding.message.text = html
    } else {
        binding.message.text = message
        binding.message.textAlignment =
            if (centerMessage) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_VIEW_START
    }
    // Without negativeText the cancel button stays hidden and onNegative is never called.
    if (negativeText != null) {
        binding.cancelBtn.text = negativeText
        binding.cancelBtn.setOnClickListener(DialogClickListener(onNegative, dialog, 1))
        binding.cancelBtn.visibility = View.VISIBLE
    }
    binding.confirmBtn.text = positiveText
    // Confirm uses a different listener type with mode 2; its behaviour is defined there.
    binding.confirmBtn.setOnClickListener(TweakClickListener(onPositive, dialog, 2))
    return dialog
}

// The other call forms of createDialog and createMessageDialog; all of them build the dialog
// through the implementation above. A negative button shows only when its text is given. (The
// top-level forms have other JVM names than the extensions, whose JVM signatures they share.)

@JvmName("createDialogFor")
fun createDialog(context: Context, customView: View, cancellable: Boolean): Dialog =
    context.createDialog(customView, cancellable)

/** The positional form: icon, title, message, negative text and action, positive text and action. */
fun Context.createMessageDialog(
    iconRes: Int?, title: String?, message: String, negativeText: String?, onNegative: Callback,
    positiveText: String, onPositive: Callback, cancellable: Boolean
): Dialog = createMessageDialog(
    iconRes, title, message, centerMessage = true, negativeText, onNegative, positiveText, onPositive, cancellable
)

/** The form that takes the context first. */
@JvmName("createMessageDialogFor")
fun createMessageDialog(
    context: Context, iconRes: Int? = null, title: String? = null, message: String, negativeText: String? = null,
    onNegative: Callback, positiveText: String, onPositive: Callback, cancellable: Boolean = false
): Dialog = context.createMessageDialog(iconRes, title, message, negativeText, onNegative, positiveText, onPositive, cancellable)

/**
 * The form whose actions receive the dialog and the pressed button (DialogInterface.BUTTON_*);
 * it has no negative text, so only the positive button shows.
 */
fun Context.createMessageDialog(
    withMessage: String, positiveButtonText: String, positiveButtonCallback: (Pair<Dialog, Int>) -> Unit,
    negativeButtonCallback: (Pair<Dialog, Int>) -> Unit, withCancellable: Boolean = false
): Dialog {
    lateinit var dialog: Dialog
    dialog = createMessageDialog(
        null, null, withMessage, null, { negativeButtonCallback(Pair(dialog, DialogInterface.BUTTON_NEGATIVE)) },
        positiveButtonText, { positiveButtonCallback(Pair(dialog, DialogInterface.BUTTON_POSITIVE)) },
        withCancellable
    )
    return dialog
}

object Dialogs {
    /** Positional: context, icon, title, message, negative text and action, positive text and action. */
    @JvmStatic
    fun create(
        context: Context, iconRes: Int?, title: String?, message: String, negativeText: String?, onNegative: Callback,
        positiveText: String, onPositive: Callback
    ): Dialog = context.createMessageDialog(iconRes, title, message, negativeText, onNegative, positiveText, onPositive, false)
}
