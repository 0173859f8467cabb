/*
 * Handles confirmation of the export expiry date picker by storing the picked date as the
 * activity's validity. A date before now clears validity, shows a toast and unticks the expiry
 * box. Otherwise it shows the formatted date with the whole days left.
 */
package unnamed

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.DatePicker
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.ExportActivity
import java.text.DateFormat
import java.util.Calendar

internal class ExpiryDateListener(private val datePicker: DatePickerDialog, private val activity: ExportActivity
                                  , private val now: Long) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val dateFormat: DateFormat = DateFormat.getDateInstance()

        val date: DatePicker = datePicker.datePicker
        val calendar: Calendar = Calendar.getInstance()

        // Only the date fields are set, so the hour and minute stay at the current clock time from
        // Calendar.getInstance().
        calendar.set(date.year, date.month, date.dayOfMonth)

        val timeInMillis: Long = calendar.timeInMillis
        activity.validity = timeInMillis
        if (timeInMillis < now) {

            activity.validity = 0L

            MessageHelper.showToast(activity, true
                    , activity.getString(R.string.toast_invalid_date_selected))
            activity.cbExpiry.isChecked = false

        } else {

            // Integer division drops partial days: 36 hours ahead gives 1, printed as "day"; only
            // values above 1 get "days".
            val days: Long = (timeInMillis - now) / 1000 / 60 / 60 / 24
            activity.tvExpiry.visibility = View.VISIBLE

            val expiryStringView = activity.tvExpiry

            expiryStringView.text = String.format("[%s]  %s %s"
                    , dateFormat.format(activity.validity)
                    , days
                    , if (days > 1L) "days" else "day"
            )

        }
    }
}
