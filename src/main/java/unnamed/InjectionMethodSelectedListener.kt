package unnamed

import android.view.View
import android.widget.AdapterView

class InjectionMethodSelectedListener(val dialog: CustomSettingsDialog) : AdapterView.OnItemSelectedListener {
override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    // Any selection other than the first item is forced to index 2, so only positions 0 and 2
    // remain chosen.
    // Index 2 is not selected again, which would call back here.
    if (position == 1) {
        dialog.spInjectionMethod.setSelection(2)
    }
}

override fun onNothingSelected(parent: AdapterView<*>?) {}
}
