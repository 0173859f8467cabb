package unnamed

import android.view.View
import android.widget.AdapterView

class RequestMethodSelectedListener(val dialog: CustomSettingsDialog) : AdapterView.OnItemSelectedListener {
override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    // Position 0 checks rbNormal; a position above 1 resets the spinner to index 1.
    if (position == 0) {
        dialog.rbNormal.isChecked = true
    }
    // Index 1 is not selected again, which would call back here.
    if (position > 1) {
        dialog.spRequestMethod.setSelection(1)
    }
}

override fun onNothingSelected(parent: AdapterView<*>?) {}
}
