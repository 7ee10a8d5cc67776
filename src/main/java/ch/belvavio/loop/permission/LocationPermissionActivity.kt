/*
 * Checks both location permissions and asks for them only when either one is missing. When they
 * are already held, or become granted, a config data item with id 900 is sent on /info_config and
 * the screen closes with RESULT_OK. Otherwise it closes with no result set.
 */
package ch.belvavio.loop.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import ch.belvavio.core.DataSender
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.loop.R
import com.google.android.gms.wearable.DataMap

/**
 * Asks for the location permissions; once they are granted the face is told (900) so its weather
 * starts, and the screen closes with RESULT_OK. A refusal just closes it.
 */
class LocationPermissionActivity : AppCompatActivity() {
    /**
     * The same code is passed to requestPermissions and checked in the callback, which matches the
     * answer to this request.
     */
    private val locationReqCode = 900
    private val locationPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_permission)

        if (isLocationPermissionGranted()) {
            onLocationPermissionGranted()
        } else {
            ActivityCompat.requestPermissions(this, locationPermissions, locationReqCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Answers to any other request are ignored.
        if (requestCode != locationReqCode) return
        // An empty result, such as a request that was cancelled, counts as a refusal, and both
        // permissions must be granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onLocationPermissionGranted()
        } else {
            finish()
        }
    }

    private fun isLocationPermissionGranted(): Boolean {
        return locationPermissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }

    private fun onLocationPermissionGranted() {
        updateConfigDataItem(900)
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    private fun updateConfigDataItem(reqCode: Int) {
        val dataMap = DataMap()
        dataMap.putInt("id", reqCode)
        // getEnsureFlag alternates between "1" and "0" on each call, so sending the same id twice
        // still changes the item. The Data Layer reports a change only when an item's contents
        // differ.
        dataMap.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this))
        DataSender("/info_config", dataMap, applicationContext).start()
    }
}
