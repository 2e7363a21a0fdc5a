package tech.syledex.etravel

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import tech.syledex.etravel.ui.car.launch.HomeMapActivity

/** Entry after the start screen: hands over to the map home. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, HomeMapActivity::class.java))
        // Finishing means Back from the map leaves the app instead of landing on this empty
        // screen.
        finish()
    }
}
