/*
 * Lazily creates one shared default Gson. Double-checked locking on a volatile field means
 * concurrent first calls still build a single instance.
 */
package tech.syledex.etravel.util

import com.google.gson.Gson

class GsonUtils {

    companion object {
        @Volatile
        private var INSTANCE: Gson? = null

        fun getInstance(): Gson {
            if (INSTANCE == null) {
                synchronized(GsonUtils::class) {
                    if (INSTANCE == null) {
                        INSTANCE = Gson()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
