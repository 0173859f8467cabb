package unnamed

/**
 * The plain cancel button of a Home dialog: the dialog closes (DialogClickListener dismisses it)
 * and nothing else happens.
 */
class DefaultDialogAction private constructor() : () -> Unit {
    override fun invoke() = Unit

    companion object {
        @JvmField
        val INSTANCE = DefaultDialogAction()
    }
}

// The cancel buttons of the VPN and storage permission notices and of the auto-import offer.
typealias VpnPermissionDismissAction = DefaultDialogAction
typealias StoragePermissionDismissAction = DefaultDialogAction
typealias AutoImportDismissAction = DefaultDialogAction

/** The close button of the device id dialog. */
val NegativeButtonAction: () -> Unit = DefaultDialogAction.INSTANCE
