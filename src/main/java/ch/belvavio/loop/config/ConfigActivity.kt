/*
 * Drives a Wear watch face settings screen: it builds a list of setting rows from stored
 * preferences, turns row clicks into in-place toggles or child screens started for a result, and
 * forwards accepted changes to the handheld. Clicks arrive in onItemClick. The time and date
 * toggles write PreferenceHelper and call updateConfigDataItem directly. Chooser, step goal,
 * confirm and promotion screens return through onActivityResult, which forwards the request code
 * and redraws. Billing callbacks store the premium flag and redraw, which hides the buying rows.
 * Each toggle, billing update and accepted result ends in setConfigOptions, so the adapter shows
 * the preferences as they stand after the change.
 */
package ch.belvavio.loop.config

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.core.DataSender
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.TIME_FORMAT_12H
import ch.belvavio.core.TIME_FORMAT_24H
import ch.belvavio.core.billing.BillingManager
import ch.belvavio.core.data.ConfigIds
import ch.belvavio.loop.R
import ch.belvavio.loop.promo.PromotionInputActivity
import ch.belvavio.loop.utility.FirebaseEventLogger

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.google.android.gms.wearable.DataMap
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Serves as both the ConfigAdapter click listener and the BillingManager listener, so row clicks
 * and purchase updates both land in this activity.
 */
class ConfigActivity : AppCompatActivity(), ConfigAdapter.ItemClickListener<Config>, BillingManager.BillingUpdatesListener {

    companion object {
        /**
         * Intent extra read by checkForNewNotification; its value is appended as the id parameter
         * of a store details URI.
         */
        const val KEY_URL = "url"
    }

    private val TAG = javaClass.simpleName
    /**
     * Created once with the activity; each setConfigOptions call replaces its contents rather than
     * building a new adapter.
     */
    private val configAdapter = ConfigAdapter()
    /**
     * Holds the last list handed to the adapter by setConfigOptions, and is null until the first
     * build in onCreate.
     */
    private var settingList: ArrayList<Config>? = null
    private lateinit var iabManager: BillingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)

        // Runs before the list is built, so a launch carrying the url extra opens the store
        // straight away; without the extra it does nothing.
        checkForNewNotification()

        // Created before any row can be clicked, because the BUY row calls into it; onDestroy closes
        // its connection, so it must stay initialised on every path through onCreate.
        iabManager = BillingManager(applicationContext, this)
        configAdapter.itemClickListener = this

        val recyclerView = this.findViewById<WearableRecyclerView>(R.id.recyclerView)
        val circularLayoutManager = WearableLinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = circularLayoutManager
        recyclerView.adapter = configAdapter

        // Sets how far, in degrees, the rotary input must turn to scroll one screen of the
        // circular list.
        recyclerView.scrollDegreesPerScreen = 90f

        // Builds the first rows from stored preferences; billing callbacks and returning screens
        // rebuild them later.
        setConfigOptions()
    }

    /**
     * Shows the extra as a toast, then tries the market scheme, falls back to the https store
     * page, and ends in a toast if that also has no handler, so a missing handler never escapes as
     * an exception.
     */
    private fun checkForNewNotification() {
        val uri = intent.getStringExtra(KEY_URL)

        if (uri != null) {
            Toast.makeText(this, uri, Toast.LENGTH_LONG).show()
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$uri")))
            } catch (e: ActivityNotFoundException) {
                // A device that handles neither URI says so, as openMoreDials does.
                try {
                    startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$uri")))
                } catch (noBrowser: ActivityNotFoundException) {
                    Toast.makeText(this, "Unable to load, Please try again later!", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onDestroy() {
        iabManager.closeConnection()
        super.onDestroy()
    }

    override fun onSetupFinished() {
        Log.d(TAG, "billing client: setup finished")
    }

    /**
     * The purchases argument is not read; premium is asked of BillingManager instead. Only a
     * positive answer is stored, so this callback never clears a stored premium flag.
     */
    override fun onPurchasesUpdated(purchases: ArrayList<Purchase>) {
        if (iabManager.hasPremiumPurchased()) {
            PreferenceHelper.savePremiumStatus(this, true)
        }

        /// refresh ui
        setConfigOptions()
    }

    /**
     * Restores premium from purchase history in the same way as onPurchasesUpdated, so a purchase
     * made earlier shows as premium again after the history arrives.
     */
    override fun onPurchaseHistoryUpdated(purchases: ArrayList<PurchaseHistoryRecord>) {
        if (iabManager.hasPremiumPurchased()) {
            PreferenceHelper.savePremiumStatus(this, true)
        }

        /// refresh ui
        setConfigOptions()
    }

    /**
     * Ids without a branch, such as the NO_ID header and trailer rows, fall through the when and
     * do nothing.
     */
    override fun onItemClick(position: Int, item: Config) {
        // item ids are mapped to the request codes of their option screens
        when (item.id) {

            ConfigIds.TOP_INFO -> {
                startOptionChooserIntent(REQ_TOP_INFO)
            }

            ConfigIds.BOTTOM_INFO -> {
                startOptionChooserIntent(REQ_BOTTOM_INFO)
            }

            ConfigIds.WEEK_START -> {
                startOptionChooserIntent(REQ_WEEK_START)
            }

            ConfigIds.WEATHER -> {
                startOptionChooserIntent(REQ_WEATHER)
            }

            ConfigIds.TEMPERATURE -> {
                startOptionChooserIntent(REQ_TEMPERATURE)
            }

            // The step goal screen has its own request code REQ_STEP_GOAL, which onActivityResult
            // forwards to the handheld like the chooser codes.
            ConfigIds.STEP_GOAL -> {
                startActivityForResult(Intent(this, StepGoalActivity::class.java), REQ_STEP_GOAL)
            }

            ConfigIds.BUY -> {
                // The outcome arrives through onPurchasesUpdated, not onActivityResult, and that
                // callback stores premium and redraws.
                iabManager.initiatePremiumPurchase(this)
            }

            ConfigIds.AMBIENT_MODE -> {
                toggleAmbientMode()
            }

            ConfigIds.COLORS -> {
                startOptionChooserIntent(REQ_COLORS)
            }

            ConfigIds.SCREEN_TIME -> {
                startConfirmDialog()
            }

            ConfigIds.TIME_FORMAT -> {
                toggleTimeFormat()
            }

            ConfigIds.DATE_FORMAT -> {
                toggleDateFormat()
            }

            ConfigIds.MORE_DIAL -> {
                openMoreDials()
            }

            ConfigIds.PROMOTION -> {
                takeToPromotionScreen()
            }
        }
    }

    private fun takeToPromotionScreen() {
        // Request code 587 has no branch of its own in onActivityResult; on RESULT_OK it is
        // forwarded to the handheld like any other code, and the list is redrawn.
        startActivityForResult(
                Intent(this, PromotionInputActivity::class.java), 587)
    }

    /**
     * Only an exact stored 8424 flips to 8423; any other value, whether 8423 or unexpected,
     * becomes 8424.
     */
    private fun toggleAmbientMode() {
        // 8424 = full ambient mode, 8423 = minimal ambient mode
        val currentAmbientMode = PreferenceHelper.getAmbientMode(this)
        val newAmbientMode: Int

        if (currentAmbientMode == 8424) {
            newAmbientMode = 8423
        } else {
            newAmbientMode = 8424
        }

        // logging
        FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this))
                .logAmbientMode(if (newAmbientMode == 8424) "full" else "minimal")

        PreferenceHelper.saveAmbientMode(this, newAmbientMode)
        setConfigOptions()
    }


    private fun toggleTimeFormat() {
        val currentFormat = PreferenceHelper.getTimeFormat(this)
        val newFormat: Int

        // Any value other than TIME_FORMAT_24H becomes TIME_FORMAT_24H, so an unexpected stored
        // value is treated as 12-hour.
        if (currentFormat == TIME_FORMAT_24H) {
            newFormat = TIME_FORMAT_12H
        } else {
            newFormat = TIME_FORMAT_24H
        }

        // logging
        FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this))
                .logTimeFormat(newFormat.toString())

        PreferenceHelper.saveTimeFormat(this, newFormat)
        // REQ_TIME_FORMAT is sent for the time format, not a chooser request code, because this
        // toggle changes the setting in place without opening a screen.
        updateConfigDataItem(REQ_TIME_FORMAT)

        setConfigOptions()
    }

    private fun toggleDateFormat() {
        val currentFormat = PreferenceHelper.getDateFormat(this)
        val newFormat: String

        // Only the exact string "dd.MM.yy" flips to "MM.dd.yy"; any other stored string, expected
        // or not, becomes "dd.MM.yy", so the two patterns alternate.
        if (currentFormat == "dd.MM.yy") {
            newFormat = "MM.dd.yy"
        } else {
            newFormat = "dd.MM.yy"
        }

        // logging
        FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this))
                .logDateFormat(newFormat)

        PreferenceHelper.saveDateFormat(this, newFormat)
        // REQ_DATE_FORMAT tells the handheld that the date format changed.
        updateConfigDataItem(REQ_DATE_FORMAT)

        setConfigOptions()
    }

    private fun openMoreDials() {
        try {
            // Unlike checkForNewNotification there is no market scheme attempt first; a missing
            // handler ends in a toast.
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Unable to load, Please try again later!", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Maps a stored info slot code to its label. For example, 84 yields the temperature label,
     * while 80 and any unknown code both yield the none label.
     */
    private fun getInfoName(code: Int): String {
        return when (code) {
            81 -> getString(R.string.info_battery)
            82 -> getString(R.string.info_days)
            83 -> getString(R.string.info_day_light)
            84 -> getString(R.string.info_temperature)
            85 -> getString(R.string.info_steps)
            80 -> getString(R.string.info_none)
            86 -> getString(R.string.info_uv_index)
            else -> getString(R.string.info_none)
        }
    }

    /**
     * Maps 871, 872 and 873 to Saturday, Sunday and Monday; any other stored value shows Monday.
     */
    private fun getWeekStartDayString(): String {
        return when (PreferenceHelper.getWeekStartDay(applicationContext)) {
            871 -> getString(R.string.week_start_day_saturday)
            872 -> getString(R.string.week_start_day_sunday)
            873 -> getString(R.string.week_start_day_monday)
            else -> getString(R.string.week_start_day_monday)
        }
    }

    /**
     * Reads every preference fresh on each call, so it can run after any change without extra
     * state. It hands a complete new list to the adapter.
     */
    private fun setConfigOptions() {
        val isPremiumVersion = PreferenceHelper.getPremiumStatus(this)

        val screenTime = applicationContext.getString(R.string.formatted_second,
                PreferenceHelper.getScreenTime(applicationContext))

        // active sub parts
        val firstStatus = getInfoName(PreferenceHelper.getTopInfo(applicationContext))
        val secondStatus = getInfoName(PreferenceHelper.getBottomInfo(applicationContext))

        // 84 is the code getInfoName labels as temperature. With top 84 and bottom 81, for
        // example, this is true and the temperature row is added.
        val hasWeatherInfo = PreferenceHelper.getTopInfo(applicationContext) == 84 ||
                PreferenceHelper.getBottomInfo(applicationContext) == 84

        // 82 is the days code, which brings in the week start row.
        val hasDayInfo = PreferenceHelper.getTopInfo(applicationContext) == 82 ||
                PreferenceHelper.getBottomInfo(applicationContext) == 82

        // 85 is the steps code, which brings in the step goal row.
        val hasStepInfo = PreferenceHelper.getTopInfo(applicationContext) == 85 ||
                PreferenceHelper.getBottomInfo(applicationContext) == 85

        // day start at string
        val weekDayFirstString = getWeekStartDayString()

        // The subtitle is the stored format number, a space and the hour string.
        val timeFormatString = PreferenceHelper.getTimeFormat(applicationContext).toString() +
                " " + applicationContext.getString(R.string.hour)

        val dateFormatString = PreferenceHelper.getDateFormat(applicationContext);

        val timeFormatIcon = getTimeFormatIcon()

        val ambientModeString = getAmbientModeString()

        val ambientModeIcon = getAmbientModeIcon()

        val stepGoalString = PreferenceHelper.getStepGoal(this).toString();

        // A new list is built on every call, so rows come and go with the current preferences.
        val list = ArrayList<Config>()

        // Rows of viewType TYPE_HEADER with NO_ID frame the list as a header and an empty trailer;
        // NO_ID matches no click branch.
        list.add(Config(NO_ID, title = getString(R.string.setting_title), viewType = TYPE_HEADER))

        list.add(Config(icon = R.drawable.ic_color, title = getString(R.string.setting_colors), id = ConfigIds.COLORS))
        list.add(Config(icon = R.drawable.ic_brightness, title = getString(R.string.setting_screen_time), subtitle = screenTime, id = ConfigIds.SCREEN_TIME))
        list.add(Config(icon = timeFormatIcon, title = getString(R.string.setting_time_format), subtitle = timeFormatString, id = ConfigIds.TIME_FORMAT))
        list.add(Config(icon = R.drawable.ic_date, title = getString(R.string.setting_date_format), subtitle = dateFormatString, id = ConfigIds.DATE_FORMAT))
        list.add(Config(icon = R.drawable.ic_weather, title = getString(R.string.setting_weather), id = ConfigIds.WEATHER))
        list.add(Config(icon = R.drawable.ic_gauge_top, title = getString(R.string.setting_top_info), subtitle = firstStatus, id = ConfigIds.TOP_INFO))
        list.add(Config(icon = R.drawable.ic_gauge_bottom, title = getString(R.string.setting_bottom_info), subtitle = secondStatus, id = ConfigIds.BOTTOM_INFO))
        // isPremium carries the stored premium flag into this row only; how it is shown is left to
        // the adapter.
        list.add(Config(icon = ambientModeIcon, title = getString(R.string.setting_ambient_mode), subtitle = ambientModeString, id = ConfigIds.AMBIENT_MODE, isPremium = isPremiumVersion))

        // Optional rows follow the fixed ones in a set order: step goal, temperature, then week
        // start. Each appears only when one of the two info slots holds its matching code.
        if (hasStepInfo) {
            list.add(Config(icon = R.drawable.ic_steps, title = getString(R.string.setting_step_goal), subtitle = stepGoalString, id = ConfigIds.STEP_GOAL))
        }

        if (hasWeatherInfo) {
            list.add(Config(icon = R.drawable.ic_temperature, title = getString(R.string.setting_temperature), id = ConfigIds.TEMPERATURE))
        }

        if (hasDayInfo) {
            list.add(Config(icon = R.drawable.ic_event, title = getString(R.string.setting_days), subtitle = weekDayFirstString, id = ConfigIds.WEEK_START))
        }

        list.add(Config(icon = R.drawable.ic_more, title = getString(R.string.setting_more), id = ConfigIds.MORE_DIAL))

        // Buy and promotion rows are hidden once premium is stored, so BUY and PROMOTION can only
        // be clicked by non-premium users.
        if (!isPremiumVersion) {
            list.add(Config(icon = R.drawable.ic_buy, title = getString(R.string.setting_buy_premium), id = ConfigIds.BUY))
            list.add(Config(icon = R.drawable.ic_promo, title = getString(R.string.setting_promotion), id = ConfigIds.PROMOTION))
        }

        // Empty trailer row with NO_ID, closing the list that the header row opens.
        list.add(Config(NO_ID, title = "", viewType = TYPE_HEADER))

        settingList = list

        // update to adapter
        configAdapter.setConfigOptions(list)
    }

    private fun getTimeFormatIcon(): Int {
        PreferenceHelper.getTimeFormat(this)
        return R.drawable.ic_access_time
    }


    private fun getAmbientModeIcon(): Int {
        // Uses the same test as getAmbientModeString: only an exact 8424 counts as full, so icon
        // and subtitle always agree.
        return if (PreferenceHelper.getAmbientMode(this) != 8424) {
            R.drawable.ic_ambient
        } else {
            R.drawable.ic_ambient_full
        }
    }

    private fun getAmbientModeString(): String {
        return if (PreferenceHelper.getAmbientMode(this) != 8424) {
            getString(R.string.ambient_mode_minimal)
        } else {
            getString(R.string.ambient_mode_full)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored: nothing is forwarded and the list is not
        // redrawn. After an accepted confirm, the screen time chooser later returns under
        // REQ_SCREEN_TIME and is forwarded in its own turn.
        if (resultCode == Activity.RESULT_OK) {
            // REQ_CONFIRM is the confirm dialog: once it is accepted the screen time chooser opens
            // as a second step, and REQ_CONFIRM itself is still sent to the handheld below.
            if (requestCode == REQ_CONFIRM) {
                // proceed to screen time chooser
                startOptionChooserIntent(REQ_SCREEN_TIME)
            }
            // update to handheld
            updateConfigDataItem(requestCode)

            // update ui
            setConfigOptions()
        }
    }

    /**
     * Passes the title and message as extras; an accepted dialog returns under REQ_CONFIRM, which
     * onActivityResult turns into the screen time chooser.
     */
    private fun startConfirmDialog() {
        val intent = Intent(this, ConfirmDialog::class.java)
        with(intent) {
            putExtra(ConfirmDialog.EXTRA_TITLE, getString(R.string.confirm_title))
            putExtra(ConfirmDialog.EXTRA_MESSAGE, getString(R.string.confirm_message))
        }
        startActivityForResult(intent, REQ_CONFIRM)
    }

    /**
     * reqCode is both the extra and the request code, so the chooser can tell which option it
     * serves and its result comes back under that same code, which onActivityResult forwards
     * unchanged.
     */
    private fun startOptionChooserIntent(reqCode: Int) {
        val intent = Intent(this, ConfigOptionChooserActivity::class.java)
        with(intent) {
            putExtra(ConfigOptionChooserActivity.EXTRA_REQ, reqCode)
        }
        startActivityForResult(intent, reqCode)
    }

    /**
     * The map carries only the code naming the changed setting under "id", plus the ensure flag,
     * on the "/info_config" path; the new value itself is not included.
     */
    private fun updateConfigDataItem(reqCode: Int) {
        val dataMap = DataMap()
        dataMap.putInt("id", reqCode)
        dataMap.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this))
        DataSender("/info_config", dataMap, applicationContext).start()
    }
}
