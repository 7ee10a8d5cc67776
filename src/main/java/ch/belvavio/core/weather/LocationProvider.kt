package ch.belvavio.core.weather

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

/**
 * The device's last known location from the platform LocationManager.
 */
class LocationProvider(private val application: Application) {

    /**
     * The newest last known fix of the GPS, network and passive providers; null when none has a
     * fix or the location permissions are not granted.
     */
    val location: Location?
        get() {
            // Checked first because getLastKnownLocation throws a SecurityException without
            // permission. Both permissions must be granted; either alone gives null.
            if (!isLocationPermissionGranted()) {
                return null
            }
            val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Each provider's last fix can be of a different age, so the newest by fix time wins.
            // A provider without a fix drops out.
            return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
                    .mapNotNull { locationManager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
        }

    private fun isLocationPermissionGranted(): Boolean {
        return application.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                application.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
}
