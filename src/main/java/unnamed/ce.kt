package unnamed

import android.view.View
import com.welrovio.cloakme.presentation.CustomActivity

/**
 * Kind 0 opens a new server dialog, kind 1 asks before removing the selected server, and any other
 * kind edits the selected option.
 */
class ActivityClickListener(val owner: CustomActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val unused: Int = CustomActivity.unusedInt
                // Passing -1 means no existing server is chosen.
                owner.showServerDialog(-1)
            }
            1 -> {
                val unused: Int = CustomActivity.unusedInt
                val position = owner.binding.serverSpinner.selectedItemPosition
                // The remove dialog is shown only when servers exist, so servers[position] is not
                // indexed on an empty list.
                if (owner.servers.size != 0) {
                    owner.createMessageDialog(
                        title = owner.getString(2131951879),
                        message = owner.getString(2131952088, owner.servers[position].name),
                        accept = owner.getString(2131951908), lambda = RemoveDialogAction,
                        lambda1 = RemoveMessageTask(owner, position),
                        acceptTxt = owner.getString(2131951953)
                    ).show()
                }
            }
            else -> {
                val unused: Int = CustomActivity.unusedInt
                // With no options there is nothing to edit, so the tweak dialog is skipped.
                if (owner.options.size != 0)
                    owner.showTweakDialog(owner.binding.optionSpinner.selectedItemPosition)
            }
        }
    }
}
