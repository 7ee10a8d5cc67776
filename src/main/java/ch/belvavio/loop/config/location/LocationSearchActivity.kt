package ch.belvavio.loop.config.location

import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.core.model.PlacePrediction
import ch.belvavio.loop.R
import kotlinx.android.synthetic.main.activity_location_search.*
import java.io.IOException

/**
 * Looks a place up by name with the platform Geocoder; a tapped result becomes the custom place,
 * which the weather settings show when they resume.
 */
class LocationSearchActivity : AppCompatActivity(), LocationSearchAdapter.LocationSelectionListener {
    private val TAG = this.javaClass.simpleName
    private val searchAdapter = LocationSearchAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_search)

        searchAdapter.locationSelectionListener = this
        rvLocations.layoutManager = LinearLayoutManager(this)
        rvLocations.adapter = searchAdapter

        btSearch.setOnClickListener {
            // Whitespace-only input counts as empty and shows a warning instead of searching.
            val query = etLocation.text.toString().trim()
            if (query.isEmpty()) {
                RepeatSafeToast.show(applicationContext, R.string.location_search_empty)
            } else {
                search(query)
            }
        }
    }

    /**
     * The Geocoder blocks, so the lookup runs on its own thread and the rows are set on the main
     * thread. A failed lookup is logged and shows no rows.
     */
    private fun search(query: String) {
        val geocoder = Geocoder(this)
        Thread {
            val addresses: List<Address> = try {
                // At most five results; a null result is treated as none.
                geocoder.getFromLocationName(query, 5) ?: emptyList()
            } catch (e: IOException) {
                Log.e(TAG, "Location search failed for $query", e)
                emptyList()
            }
            val predictions = ArrayList(addresses.map { it.toPlacePrediction() })
            runOnUiThread {
                searchAdapter.setSearchResult(predictions)
            }
        }.start()
    }

    /**
     * The primary part is the locality, or the feature name when there is none; the secondary part
     * is the rest of the address line after it, e.g. "Zurich, Switzerland" gives "Zurich" and
     * "Switzerland".
     */
    private fun Address.toPlacePrediction(): PlacePrediction {
        val addressLine = getAddressLine(0)
        val primary = locality ?: featureName ?: ""
        // Only one leading comma is stripped before trimming. A line that does not start with the
        // primary part stays whole.
        val secondary = (addressLine ?: "").removePrefix(primary).removePrefix(",").trim()
        // The place id is the coordinates, e.g. "47.3769,8.5417", so two results at one spot share
        // an id.
        return PlacePrediction(
                placeId = "$latitude,$longitude",
                address = addressLine,
                primaryAddress = primary,
                secondaryAddress = secondary,
                lat = latitude,
                lon = longitude)
    }

    override fun onLocationSelected(placePrediction: PlacePrediction) {
        // Closing right after saving returns to the weather settings, which read the place when
        // they resume.
        PreferenceHelper.saveCustomPlace(this, placePrediction)
        finish()
    }
}
