package unnamed

import android.content.Context

/** The app's default SharedPreferences as the VPN side reaches them: AppSettings under its other name. */
class PreferenceHolder(context: Context) : AppSettings(context)
