/*
 * Zero-argument callback that calls openScanner on the HomeFragment it holds.
 */
package unnamed

import com.welrovio.cloakme.presentation.home.HomeFragment
import kotlin.jvm.internal.Lambda

class OpenScannerAction(val fragment: HomeFragment) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        fragment.openScanner()
    }

}
