/*
 * Holds privacy and legal page addresses, with suffixed variants that share the same values.
 */
package com.raltedex.platform.constants

object Constants {
        const val PRIVACY_URL = "https://www.app.example/privacy.html"

        const val PRIVACY_URL_VIVO =
                "https://www.app.example/privacy.html"


        const val PRIVACY_URL_OPPO =
                "https://www.app.example/privacy.html"


        const val PRIVACY_URL_XIAOMI =
                "https://www.app.example/privacy.html"


        const val LAY_URL = "https://www.app.example/law.html"


        const val LAY_URL_VIVO = "https://www.app.example/law.html"


        const val LAY_URL_OPPO = "https://www.app.example/law.html"


        const val LAY_URL_XIAOMI = "https://www.app.example/law.html"

        /**
         * Always returns the unsuffixed privacy address; the suffixed constants are not chosen
         * here.
         */
        val privacyUrl: String
                get() {
                        return PRIVACY_URL
                }

        /**
         * Likewise always returns the unsuffixed legal page address.
         */
        val layUrl: String
                get() {
                        return LAY_URL
                }

}
