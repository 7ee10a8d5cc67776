/*
 * Shows a fixed warning about using a custom location. Accepting opens the weather settings screen
 * with the custom-location request flag set, and either button finishes this screen.
 */
package ch.belvavio.loop.config

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.loop.R
import ch.belvavio.loop.config.WeatherConfigActivity.Companion.key_is_requesting_custom_location
import kotlinx.android.synthetic.main.activity_custom_loc_warning.*

class CustomLocationWarning : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_loc_warning)

        titleView.text = getString(R.string.custom_loc_warn_title)
        messageView.text = getString(R.string.custom_loc_warn_description)

        okBtn.setOnClickListener {
            // The true flag makes WeatherConfigActivity switch the custom place on in every
            // onResume, provided a place with coordinates is saved.
            startActivity(Intent(this, WeatherConfigActivity::class.java).putExtra(key_is_requesting_custom_location,
                true))
            finish()
        }

        closeBtn.setOnClickListener {
            finish()
        }
    }
}
