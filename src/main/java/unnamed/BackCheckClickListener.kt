/*
 * Unticks one checkbox of a CustomSettingsDialog on click: kind 0 clears cbBackQuery, and every
 * other kind clears cbRaw.
 */
package unnamed

import android.view.View

class BackCheckClickListener(val owner: CustomSettingsDialog, val kind: Int) : View.OnClickListener
{
    override fun onClick(v: View)
    {
        when (kind)
        {
            0 ->
            {
                // The write only happens when the box is ticked.
                if (owner.cbBackQuery.isChecked != false)
                    owner.cbBackQuery.isChecked = false
            }

            else ->
            {
                if (owner.cbRaw.isChecked != false)
                    owner.cbRaw.isChecked = false
            }
        }
    }
}
