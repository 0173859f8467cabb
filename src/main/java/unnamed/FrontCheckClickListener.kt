/*
 * Unticks one checkbox of a CustomSettingsDialog on click: kind 0 clears cbFrontQuery, and every
 * other kind clears cbDualConnect.
 */
package unnamed

import android.view.View

class FrontCheckClickListener(val owner: CustomSettingsDialog, val kind: Int) :
    View.OnClickListener
{
    override fun onClick(v: View)
    {
        when (kind)
        {
            0 ->
            {
                // The write only happens when the box is ticked.
                if (owner.cbFrontQuery.isChecked != false)
                    owner.cbFrontQuery.isChecked = false
            }

            else ->
            {
                if (owner.cbDualConnect.isChecked != false)
                    owner.cbDualConnect.isChecked = false
            }
        }
    }
}
