/*
 * Feeds a ViewPager2 from the items list. The page count is the list size, and each page gets a
 * new instance of its stored fragment class, created by reflection.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

public class PageAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    internal val items = mutableListOf<FragmentType>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun createFragment(position: Int): Fragment {
        return items[position].fragmentClass.newInstance()
    }

    class FragmentType(internal val fragmentClass: Class<out Fragment>)
}
