/*
 * Shows one watch-face settings menu, chosen by the integer request code in the launching intent,
 * and stores the user's pick through PreferenceHelper. Rows that lead to a submenu start another
 * instance of this same activity for result with the submenu's code and an optional data value, so
 * a stack of choosers forms; leaf menus save the value, return RESULT_OK and finish. When a
 * submenu finishes with RESULT_OK, the parent rebuilds its own list and sends a DataMap on
 * "/info_config" naming the setting group that changed. Picks for the top and bottom info slots
 * are saved only with fine location permission or a custom place on; otherwise the permission
 * screen opens.
 */
package ch.belvavio.loop.config

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.core.DataSender
import ch.belvavio.core.IMPERIAL
import ch.belvavio.core.MATRIC
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.data.ConfigIds
import ch.belvavio.loop.R
import ch.belvavio.loop.permission.LocationPermissionActivity
import ch.belvavio.loop.utility.FirebaseEventLogger

import com.google.android.gms.wearable.DataMap
import com.google.firebase.analytics.FirebaseAnalytics

class ConfigOptionChooserActivity : AppCompatActivity(), ConfigAdapter.ItemClickListener<Config> {
    private val TAG = javaClass.simpleName
    private val configAdapter = ConfigAdapter()
    /**
     * Read once in onCreate from EXTRA_REQ; it decides both the list shown and how onItemClick
     * treats a tap.
     */
    private var reqCode: Int = 0
    /**
     * Refreshed in every onResume, so a custom place switched on in another screen counts once the
     * user comes back.
     */
    private var isCustomPlaceOn = false
    /**
     * This flag and the next one live only as long as this instance, so a newly started chooser
     * begins again with the first-call behaviour of handleNoLocationPermission.
     */
    private var askingLocationPermission = false
    private var requestedCustomLocation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_options)
        findViewById<WearableRecyclerView>(R.id.settingView).apply {
            // WearableLinearLayoutManager is the Wear layout manager for this
            // WearableRecyclerView's vertical list.
            layoutManager = WearableLinearLayoutManager(this@ConfigOptionChooserActivity)
            adapter = configAdapter
        }
        reqCode = intent.getIntExtra(EXTRA_REQ, 0)
        setConfigOptions(reqCode)
        configAdapter.itemClickListener = this
    }

    private fun setConfigOptions(reqCode: Int) {
        // REQ_TOP_INFO and REQ_BOTTOM_INFO show the same list; only the preference written in
        // onItemClick differs.
        val options = when (reqCode) {
            REQ_COLORS -> getColorOptions(this)
            REQ_ELEMENTS -> getElementsOptions(this)
            REQ_ELEMENTS_COLOR -> getColorSubmenus(this)
            REQ_BACKGROUNDS -> getBackgroundOptions(this)
            REQ_SCREEN_TIME -> getScreenTimes(this)
            REQ_WEATHER -> getWeatherSettings(this)
            REQ_TOP_INFO -> getInfoList(this)
            REQ_BOTTOM_INFO -> getInfoList(this)
            REQ_WEEK_START -> getWeekStartSettings(this)
            REQ_TEMPERATURE -> getTemperatureSettings(this)
            REQ_TEMPERATURE_CENTER_VALUE -> getTemperatureCenterValues(this)
            REQ_TEMPERATURE_GAP -> getTemperatureGaps(this)
            // Colour pickers for the individual watch elements
            in 6541..6547 -> {
                // EXTRA_DATA holds the colour kind passed down from REQ_ELEMENTS_COLOR through
                // REQ_ELEMENTS. For example, code 6542 with data 7544 shows getGradientColors,
                // while a missing extra gives -1 and falls back to getSolidColors.
                val color = intent?.getIntExtra(EXTRA_DATA, -1) ?: -1
                when (color) {
                    7543 -> getSolidColors(this)
                    7544 -> getGradientColors(this)
                    else -> getSolidColors(this)
                }
            }
            else -> ArrayList<Config>()
        }
        configAdapter.setConfigOptions(options)
    }

    private fun toggleWeatherUnit() {
        // Flips between the two stored units; any value other than MATRIC becomes MATRIC.
        if (PreferenceHelper.getWeatherUnit(this) == MATRIC)
            PreferenceHelper.saveWeatherUnit(this, IMPERIAL)
        else
            PreferenceHelper.saveWeatherUnit(this, MATRIC)

        // When the unit is not IMPERIAL, a stored centre value above 50 is reset to 0, so a value
        // kept from the other unit does not carry over out of range.
        if (PreferenceHelper.getWeatherUnit(this) != IMPERIAL) {
           if(PreferenceHelper.getTemperatureCenterValue(this) > 50) {
               PreferenceHelper.saveTemperatureCenterValue(this, 0)
           }
        }
        // Rebuilding the list makes the unit row show the value just saved; initWeatherSetting
        // then also reports REQ_WEATHER to the device.
        setConfigOptions(REQ_WEATHER)
        initWeatherSetting()
    }


    override fun onResume() {
        super.onResume()
        isCustomPlaceOn = PreferenceHelper.getCustomPlaceStatus(this)
    }

    /**
     * Branches that only open another screen return early, so this chooser stays open; the others
     * save the pick and fall through to finish with RESULT_OK and an empty result intent.
     */
    override fun onItemClick(position: Int, item: Config) {
        val intent = Intent()
        when (reqCode) {
            // Both values open the element list and carry the value as data, so the colour picker
            // reached from there knows which list to show; any other value does nothing.
            REQ_ELEMENTS_COLOR -> {
                when (item.value) {
                    7543 -> {
                        startOptionChooserIntent(REQ_ELEMENTS, 7543)
                    }
                    7544 -> {
                        startOptionChooserIntent(REQ_ELEMENTS, 7544)
                    }
                }
                return
            }
            // 7541 opens the background list and 7542 the element-colour submenu; both wait for a
            // result in onActivityResult.
            REQ_COLORS -> {
                when (item.value) {
                    7541 -> {
                        startOptionChooserIntent(REQ_BACKGROUNDS)
                    }
                    7542 -> {
                        startOptionChooserIntent(REQ_ELEMENTS_COLOR)
                    }
                }
                return
            }
            REQ_ELEMENTS -> {
                // The colour kind this instance received is passed on unchanged to the per-element
                // picker, with -1 if it is absent.
                val color = this.intent?.getIntExtra(EXTRA_DATA, -1) ?: -1
                when (item.value) {
                    6541 -> {
                        startOptionChooserIntent(6541, color)
                    }
                    6542 -> {
                        startOptionChooserIntent(6542, color)
                    }
                    6544 -> {
                        startOptionChooserIntent(6544, color)
                    }
                    6545 -> {
                        startOptionChooserIntent(6545, color)
                    }
                    6546 -> {
                        startOptionChooserIntent(6546, color)
                    }
                    6547 -> {
                        startOptionChooserIntent(6547, color)
                    }
                }
                return
            }
            REQ_BACKGROUNDS -> {
                PreferenceHelper.saveBackgroundThemeId(this, item.value)
            }
            REQ_SCREEN_TIME -> {
                // The screen time is logged to Firebase as a string before it is stored.
                FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this))
                        .logScreenTime(item.value.toString())
                PreferenceHelper.saveScreenTime(this, item.value)
            }
            REQ_TOP_INFO -> {
                // Without permission or a custom place, nothing is saved and the early return
                // keeps this chooser open.
                if (isLocationPermissionGranted() or isCustomPlaceOn) {
                    PreferenceHelper.saveTopInfo(this, item.value)
                } else {
                    handleNoLocationPermission()
                    return
                }
            }
            REQ_BOTTOM_INFO -> {
                if (isLocationPermissionGranted() or isCustomPlaceOn) {
                    PreferenceHelper.saveBottomInfo(this, item.value)
                } else {
                    handleNoLocationPermission()
                    return
                }
            }
            REQ_TEMPERATURE -> {
                // These rows are told apart by item.id, not item.value.
                when (item.id) {
                    ConfigIds.TEMPERATURE_CENTER -> {
                        startOptionChooserIntent(REQ_TEMPERATURE_CENTER_VALUE)
                    }
                    ConfigIds.TEMPERATURE_GAP -> {
                        startOptionChooserIntent(REQ_TEMPERATURE_GAP)
                    }
                }
                return
            }
            REQ_WEATHER -> {
                when (item.id) {
                    ConfigIds.WEATHER_UNIT -> {
                        toggleWeatherUnit()
                    }
                    ConfigIds.WEATHER_LOCATION -> {
                        // Started without a result request, so onActivityResult does not refresh
                        // this list when that screen closes.
                        startActivity(Intent(this, WeatherConfigActivity::class.java))
                    }
                }
                return
            }
            REQ_TEMPERATURE_CENTER_VALUE -> {
                PreferenceHelper.saveTemperatureCenterValue(this, item.value)
            }
            REQ_TEMPERATURE_GAP -> {
                PreferenceHelper.saveTemperatureGapValue(this, item.value)
            }
            REQ_WEEK_START -> {
                PreferenceHelper.saveWeekStartDay(this, item.value)
            }
            in 6541..6547 -> {
                // Only reached on the per-element pickers; the row's title is logged and its value
                // goes to the element named by reqCode, with 6541 writing to all of them.
                FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this))
                        .logColor(item.title)
                when (reqCode) {
                    6541 -> {
                        saveAllColors(item.value)
                    }
                    6542 -> {
                        saveHourColor(item.value)
                    }
                    6544 -> {
                        saveMinuteColor(item.value)
                    }
                    6545 -> {
                        saveSecondColor(item.value)
                    }
                    6546 -> {
                        saveTopGaugeColor(item.value)
                    }
                    6547 -> {
                        saveBottomGaugeColor(item.value)
                    }
                }
            }
        }
        // The parent chooser sees RESULT_OK with its own request code and refreshes its list in
        // onActivityResult.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Stores the shared colour id and also copies the same value into every element slot, so each
     * element reads the new colour.
     */
    private fun saveAllColors(value: Int) {
        PreferenceHelper.saveAllColorId(application, value)
        saveHourColor(value)
        saveMinuteColor(value)
        saveSecondColor(value)
        saveTopGaugeColor(value)
        saveBottomGaugeColor(value)
    }

    /**
     * These setters pass the application context rather than the activity to PreferenceHelper.
     */
    private fun saveHourColor(value: Int) = PreferenceHelper.saveHourColorId(application, value)

    private fun saveMinuteColor(value: Int) = PreferenceHelper.saveMinuteColorId(application, value)

    private fun saveSecondColor(value: Int) = PreferenceHelper.saveSecondColorId(application, value)

    private fun saveTopGaugeColor(value: Int) = PreferenceHelper.saveTopGaugeColorId(application, value)

    private fun saveBottomGaugeColor(value: Int) = PreferenceHelper.saveBottomGaugeColorId(application, value)

    /**
     * Each call opens the permission screen with REQ_LOCATION; the second call also opens the
     * custom location warning.
     */
    private fun handleNoLocationPermission() {
        val intent = Intent(this, LocationPermissionActivity::class.java)
        intent.putExtra(EXTRA_REQ, REQ_LOCATION)
        startActivityForResult(intent, REQ_LOCATION)
        if (!askingLocationPermission) {
            askingLocationPermission = true
        }  else if (!requestedCustomLocation) {
            // NEW_TASK together with CLEAR_TASK starts the warning as the root of a fresh task,
            // clearing any activities already in that task; third and later calls open only the
            // permission screen.
            val customPlaceIntent =  Intent(this, CustomLocationWarning::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(customPlaceIntent)
            requestedCustomLocation = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from the permission screen (REQ_LOCATION) are ignored; only a completed submenu
        // refreshes this list and pushes the change.
        if (resultCode == Activity.RESULT_OK && requestCode != REQ_LOCATION) {
            when (requestCode) {
                // Both temperature submenus rebuild the same temperature list and report
                // REQ_TEMPERATURE.
                REQ_TEMPERATURE_CENTER_VALUE -> {
                    initTemperatureSetting()
                }
                REQ_TEMPERATURE_GAP -> {
                    initTemperatureSetting()
                }
                // A chosen background rebuilds the top colour list and reports REQ_BACKGROUNDS.
                REQ_BACKGROUNDS -> {
                    initColorSetting(REQ_BACKGROUNDS)
                }
                in 6541..6547 -> {
                    initColorSetting()
                }
            }
        }
    }

    /**
     * An element colour change refreshes the element list but reports REQ_COLORS to the device.
     */
    private fun initColorSetting() {
        configAdapter.setConfigOptions(getElementsOptions(this))
        updateConfigDataItem(REQ_COLORS)
    }

    /**
     * Rebuilds the top-level colour list and reports whatever code the caller passes.
     */
    private fun initColorSetting(requestCode: Int) {
        configAdapter.setConfigOptions(getColorOptions(this))
        updateConfigDataItem(requestCode)
    }

    private fun initTemperatureSetting() {
        configAdapter.setConfigOptions(getTemperatureSettings(this))
        updateConfigDataItem(REQ_TEMPERATURE)
    }

    private fun initWeatherSetting() {
        configAdapter.setConfigOptions(getWeatherSettings(this))
        updateConfigDataItem(REQ_WEATHER)
    }

    /**
     * The request code is both the menu the child shows and the code onActivityResult gets back,
     * which is how the parent knows which submenu finished. The default data of -1 matches the
     * fallback the child uses when the extra is missing.
     */
    private fun startOptionChooserIntent(reqCode: Int, data: Int = -1) {
        val intent = Intent(this, ConfigOptionChooserActivity::class.java)
        intent.putExtra(EXTRA_REQ, reqCode)
        intent.putExtra(EXTRA_DATA, data)
        startActivityForResult(intent, reqCode)
    }

    private fun updateConfigDataItem(reqCode: Int) {
        // The map holds only the changed group's request code and the stored EnsureFlag, not the
        // chosen values.
        DataSender("/info_config", DataMap().apply {
            putInt("id", reqCode)
            putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this@ConfigOptionChooserActivity))
        }, applicationContext).start()
    }

    private fun isLocationPermissionGranted(): Boolean {
        // Only ACCESS_FINE_LOCATION is checked; coarse location alone counts as not granted.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Intent extra keys used by every launch of this activity and also by the
     * LocationPermissionActivity request.
     */
    companion object {
        const val EXTRA_DATA = "data"
        const val EXTRA_REQ = "request"
    }
}
