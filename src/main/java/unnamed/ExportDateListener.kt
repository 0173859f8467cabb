/*
 * Turns a date picked on the export screen into epoch milliseconds stored on the activity.
 */
package unnamed

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.welrovio.cloakme.presentation.ExportActivity
import java.util.Calendar

class ExportDateListener(val activity: ExportActivity) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // The calendar starts at the current time, so the hour, minute and second stay those of
        // now. Only the date changes.
        val calendar = Calendar.getInstance()
        // The month is zero-based, as DatePicker passes it.
        calendar.set(year, month, day)
        activity.selectedDate = calendar.timeInMillis
    }
}

/** The name the export screen's expiry toggle creates this listener under. */
typealias ExpiryDateSetListener = ExportDateListener
