package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View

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
