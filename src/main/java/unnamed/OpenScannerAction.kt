package unnamed

import com.welrovio.cloakme.presentation.home.HomeFragment

/**
 * Zero-argument callback that opens the scanner on the given fragment.
 */
class OpenScannerAction(val fragment: HomeFragment) : LambdaBase<Unit>(0), ZeroArgFunction<Unit> {

    override fun invoke() {
        fragment.openScanner()
    }

}
