package tech.syledex.etravel

import android.app.Application
import com.blankj.utilcode.util.Utils

class ETravelApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
    }
}
