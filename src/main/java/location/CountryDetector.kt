package location

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * Finds the user's country from the mobile network, then the SIM, then the device locale, and
 * keeps the last name found for later screens.
 */
class CountryDetector private constructor(private val context: Context) {

    class CountryInfo(private val countryCode: String) {
        fun countryName(): String = Locale("", countryCode).displayCountry
    }

    /**
     * Calls back on the calling thread: the country found, or an error when no source knows it.
     */
    fun detect(callback: (CountryInfo, Throwable?) -> Unit) {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val code = listOf(
            telephony?.networkCountryIso,
            telephony?.simCountryIso,
            context.resources.configuration.locales[0].country
        ).firstOrNull { !it.isNullOrEmpty() }
        if (code == null) {
            callback(CountryInfo(""), IllegalStateException("Country is unknown"))
            return
        }
        val info = CountryInfo(code.uppercase(Locale.US))
        cachedCountry = info.countryName()
        callback(info, null)
    }

    companion object {
        @Volatile
        private var cachedCountry: String? = null

        fun getCachedCountry(): String? = cachedCountry

        fun from(context: Context): CountryDetector = CountryDetector(context.applicationContext)
    }
}
