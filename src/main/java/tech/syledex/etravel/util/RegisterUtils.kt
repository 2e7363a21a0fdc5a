/*
 * Keeps registration input in process-wide fields, so successive steps of a sign-up flow can fill
 * them in turn and a later step can read them together. Nothing is persisted, and values stay set
 * until clear runs or the process ends.
 */
package tech.syledex.etravel.util

object RegisterUtils {

    var phone: String? = null
    var password: String? = null
    var code: String? = null
    var clientype: String? = null
    var company: String? = null

    var name: String? = null
    var blf: String? = null
    var icaf: String? = null
    var icar: String? = null
    var diaf: String? = null
    var diac: String? = null

    /** Empties every field, so that a registration starts from nothing. */
    fun clear() {
        phone = null
        password = null
        code = null
        clientype = null
        company = null
        name = null
        blf = null
        icaf = null
        icar = null
        diaf = null
        diac = null
    }
}
