package unnamed

import android.view.View
import android.widget.AdapterView

class RequestMethodSelectedListener(val activity: CustomSettingsDialog) : AdapterView.OnItemSelectedListener {
override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
    // Position 0 checks rbNormal; any other position resets the spinner to index 1.
    if (i == 0) {
        activity.rbNormal.isChecked = true
    }
    // Index 1 is not selected again, which would call back here.
    if (i > 1) {
        activity.spRequestMethod.setSelection(1)
    }
}

override fun onNothingSelected(adapterView: AdapterView<*>?) {}
}
