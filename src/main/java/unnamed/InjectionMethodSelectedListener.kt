package unnamed

import android.view.View
import android.widget.AdapterView

class InjectionMethodSelectedListener(val activity: CustomSettingsDialog) : AdapterView.OnItemSelectedListener {
override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
    // Any selection other than the first item is forced to index 2, so only positions 0 and 2
    // remain chosen.
    // Index 2 is not selected again, which would call back here.
    if (i == 1) {
        activity.spInjectionMethod.setSelection(2)
    }
}

override fun onNothingSelected(adapterView: AdapterView<*>?) {}
}
