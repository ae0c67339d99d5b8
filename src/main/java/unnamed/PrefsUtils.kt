package unnamed

import android.content.Context
import android.preference.PreferenceManager

/**
 * Writes a string to the default shared preferences without waiting for the disk. A null value
 * removes the key.
 */
object PrefsUtils {
    fun putString(context: Context, key: String, value: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply()
    }
}
