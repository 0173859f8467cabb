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
    resId: Int? = null,
    dialogTitle: String? = null,
    message: String,
    centerMessage: Boolean = true,
    cancelText: String? = null,
    onNegative: Callback,
    confirmText: String, confirm: Callback,
    cancellable: Boolean = false
): Dialog {
    val binding = LayoutMessageDialogBinding.inflate(LayoutInflater.from(this))
    val dialog = binding.root.let {
        createDialog(it, cancellable)
    }
    if (resId != null) {
        binding.icon.setImageResource(resId)
        binding.icon.visibility = View.VISIBLE
    }
    if (dialogTitle != null) {
        binding.title.text = dialogTitle
        binding.title.visibility = View.VISIBLE
    }
    // Any text that looks like a tag, e.g. "<b>Hi</b>", is rendered as HTML; centerMessage then
    // has no effect.
    if (message.contains("<.*?>".toRegex())) {
        // API 24 added the flags overload; older versions only have the deprecated single-argument
        // form.
        val html = if (Build.VERSION.SDK_INT >= 24)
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
    // Without cancelText the cancel button stays hidden and onNegative is never called.
    if (cancelText != null) {
        binding.cancelBtn.text = cancelText
        binding.cancelBtn.setOnClickListener(DialogClickListener(onNegative, dialog, 1))
        binding.cancelBtn.visibility = View.VISIBLE
    }
    binding.confirmBtn.text = confirmText
    // Confirm uses a different listener type with mode 2; its behaviour is defined there.
    binding.confirmBtn.setOnClickListener(TweakClickListener(confirm, dialog, 2))
    return dialog
}

// The call forms of createDialog and createMessageDialog that the app's files use, each with its
// callers' parameter names; all of them build the dialog through the implementation above. A
// negative button shows only when its text is given. (The top-level createDialog has
// another JVM name than the extension, whose JVM signature it shares.)

@JvmName("createDialogFor")
fun createDialog(context: Context, customView: View, isCancelable: Boolean): Dialog =
    context.createDialog(customView, isCancelable)

/** The positional form: icon, title, message, negative text and action, positive text and action. */
fun Context.createMessageDialog(
    iconRes: Int?, title: String?, message: String, negativeText: String?, onNegative: Callback,
    positiveText: String, onPositive: Callback, cancellable: Boolean
): Dialog = createMessageDialog(
    resId = iconRes, dialogTitle = title, message = message, cancelText = negativeText, onNegative = onNegative,
    confirmText = positiveText, confirm = onPositive, cancellable = cancellable
)

fun createMessageDialog(
    context: Context, iconRes: Int? = null, title: String? = null, message: String, negativeText: String? = null,
    onNegative: Callback, positiveText: String, onPositive: Callback
): Dialog = context.createMessageDialog(iconRes, title, message, negativeText, onNegative, positiveText, onPositive, false)

fun createMessageDialog(
    context: Context, title: String? = null, message: String, txtNegative: String? = null, onClickNegative: Callback,
    txtPositive: String, onClickPositive: Callback, isCancelable: Boolean = false
): Dialog = context.createMessageDialog(
    null, title, message, txtNegative, onClickNegative, txtPositive, onClickPositive, isCancelable
)

fun createMessageDialog(
    context: Context, title: String? = null, message: String, firstButtonText: String? = null,
    firstButtonAction: Callback, secondButtonText: String, secondButtonAction: Callback, icon: Int? = null
): Dialog = context.createMessageDialog(
    icon, title, message, firstButtonText, firstButtonAction, secondButtonText, secondButtonAction, false
)

/** [accept] is the negative button's text, [lambda] its action; [lambda1] runs on [acceptTxt]. */
fun Context.createMessageDialog(
    title: String? = null, message: String, accept: String? = null, lambda: Callback, lambda1: Callback,
    acceptTxt: String, bl: Boolean = false
): Dialog = createMessageDialog(null, title, message, accept, lambda, acceptTxt, lambda1, bl)

/**
 * The form whose actions receive the dialog and the pressed button (DialogInterface.BUTTON_*);
 * it has no negative text, so only the positive button shows.
 */
fun Context.createMessageDialog(
    withMessage: String, positiveButtonText: String, positiveButtonCallback: (KeyValuePair<Dialog, Int>) -> Unit,
    negativeButtonCallback: (KeyValuePair<Dialog, Int>) -> Unit, withCancellable: Boolean = false
): Dialog {
    lateinit var dialog: Dialog
    dialog = createMessageDialog(
        null, null, withMessage, null, { negativeButtonCallback(KeyValuePair(dialog, DialogInterface.BUTTON_NEGATIVE)) },
        positiveButtonText, { positiveButtonCallback(KeyValuePair(dialog, DialogInterface.BUTTON_POSITIVE)) },
        withCancellable
    )
    return dialog
}

object DialogUtils {
    @JvmStatic
    fun createMessageDialog(
        context: Context, title: String? = null, message: String, negativeButtonText: String? = null,
        negativeButtonAction: Callback, positiveButtonText: String, positiveButtonAction: Callback
    ): Dialog = context.createMessageDialog(
        null, title, message, negativeButtonText, negativeButtonAction, positiveButtonText, positiveButtonAction, false
    )
}

object Dialogs {
    /** Positional: context, icon, title, message, negative text and action, positive text and action. */
    @JvmStatic
    fun create(
        context: Context, iconRes: Int?, title: String?, message: String, negativeText: String?, onNegative: Callback,
        positiveText: String, onPositive: Callback
    ): Dialog = context.createMessageDialog(iconRes, title, message, negativeText, onNegative, positiveText, onPositive, false)
}
