/*
 * Persists session data as JSON in a named SharedPreferences store through SPUtils and Gson. The
 * login token, user data and dictionary are written with toJson and read back with fromJson, while
 * the protocol object is kept only in memory. Reads return null when the stored string is absent
 * or blank. Saving a login token also copies its token text into the LoginUtils store, which
 * isAppLogin reads instead of this one.
 */
package tech.syledex.etravel.util

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import tech.syledex.etravel.data.Dict
import tech.syledex.etravel.data.GainProtocol
import tech.syledex.etravel.data.LoginToken
import tech.syledex.etravel.data.Udata
import tech.syledex.etravel.dto.DictValue

object Configure {

    private const val CONFIGURE = "Configure"
    var protocol: GainProtocol? = null

    private fun getConfigure(): SPUtils {
        return SPUtils.getInstance(CONFIGURE)
    }

    fun saveLoginToken(loginToken: LoginToken?) {
        // Runs before the null check, so a null token also empties the LoginUtils copy and both
        // stores then agree on being logged out.
        LoginUtils.getInstance().setAppToken(loginToken?.token ?: "")
        if (loginToken == null) {
            // Stores an empty string rather than removing the key, because getLoginToken treats a
            // blank value as absent and returns null.
            getConfigure().put("saveLoginToken", "")
            return
        }
        getConfigure().put("saveLoginToken", GsonUtils.getInstance().toJson(loginToken))
    }

    fun getLoginToken(): LoginToken? {
        val string = getConfigure().getString("saveLoginToken")
        // Blank or missing values give null. Malformed stored JSON makes Gson throw instead.
        // getUdata and getDict follow the same pattern.
        if (!StringUtils.isTrimEmpty(string)) {
            return GsonUtils.getInstance().fromJson(string, LoginToken::class.java)
        }
        return null
    }

    /**
     * A null argument keeps the previous protocol. Nothing is persisted, so the value is gone once
     * the process ends.
     */
    fun saveGainProtocol(gainProtocol: GainProtocol?) {
        if (gainProtocol != null) {
            protocol = gainProtocol
        }
    }

    fun getGainProtocol(): GainProtocol? {
        return protocol
    }

    /**
     * Null is ignored here too, so this method cannot clear stored user data.
     */
    fun saveUdata(udata: Udata?) {
        if (udata != null) {
            getConfigure().put("udata", GsonUtils.getInstance().toJson(udata))
        }
    }

    fun getUdata(): Udata? {
        val string = getConfigure().getString("udata")
        if (!StringUtils.isTrimEmpty(string)) {
            return GsonUtils.getInstance().fromJson(string, Udata::class.java)
        }
        return null
    }

    fun saveDict(dictValue: DictValue?) {
        if (dictValue != null) {
            getConfigure().put("dict", GsonUtils.getInstance().toJson(dictValue))
        }
    }

    fun getDict(): DictValue? {
        val string = getConfigure().getString("dict")
        if (!StringUtils.isTrimEmpty(string)) {
            return GsonUtils.getInstance().fromJson(string, DictValue::class.java)
        }
        return null
    }

    /**
     * Scans the saved dictionary on each call and returns the value of the first entry whose label
     * equals the literal. It gives null when no dictionary is saved or no label matches.
     * getDictCostNote works the same way with a different label.
     */
    fun getDictTel(): String? {
        getDict()?.let {
            it.dictValue.forEach { item: Dict ->
                if (item.label == "电话") {
                    return item.value
                }
            }
        }
        return null
    }

    fun getDictCostNote(): String? {
        getDict()?.let {
            it.dictValue.forEach { item: Dict ->
                if (item.label == "押金") {
                    return item.value
                }
            }
        }
        return null
    }
}
