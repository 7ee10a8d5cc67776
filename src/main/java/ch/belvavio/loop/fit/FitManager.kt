/*
 * Reads today's step total through the Google Fit recording and history clients and saves it with
 * PreferenceHelper, or opens FitPermissionActivity when access is missing. requestDataUpdate is
 * the entry point. Its call to isFitPermissionGranted also refreshes googleSignInAccount, and that
 * cached account is then used to subscribe to step recording. Only after the subscription succeeds
 * are the daily total and a timestamp saved. The permission check and the prompt both need an
 * active network, and offline nothing happens.
 */
package ch.belvavio.loop.fit

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log

import androidx.core.content.ContextCompat

import ch.belvavio.core.PreferenceHelper

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field

class FitManager(private val app: Application) {
    private val TAG = this.javaClass.simpleName

    /**
     * Read access for the step, calorie and distance types; isFitPermissionGranted returns true
     * only if the account holds these options.
     */
    private val fitnessOptions: FitnessOptions
    /**
     * Assigned only by isFitPermissionGranted, so it holds whatever account the most recent check
     * found.
     */
    private var googleSignInAccount: GoogleSignInAccount? = null

    init {
        fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .build()
    }

    /**
     * The running flag is checked when this is called but set only when the delayed launch fires,
     * 2000 ms later on a Handler for the calling thread. FLAG_ACTIVITY_NEW_TASK is set because the
     * activity is started from the Application context rather than from an activity.
     */
    fun askFitPermission() {
        if (isNetworkAvailable() && !FitPermissionActivity.isActivityRunning) {
            Handler().postDelayed({
                val intent = Intent(app, FitPermissionActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                app.startActivity(intent)
                FitPermissionActivity.isActivityRunning = true
            }, 2000)
        }
    }

    /**
     * Returns false while offline even if access was granted earlier; otherwise both the fine
     * location permission and the Fit options must be held.
     */
    fun isFitPermissionGranted(): Boolean {
        if (isNetworkAvailable()) {
            googleSignInAccount = GoogleSignIn.getLastSignedInAccount(app)
            if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && GoogleSignIn.hasPermissions(googleSignInAccount, fitnessOptions)) return true
        }
        return false
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, which counts as offline.
        return networkInfo != null && networkInfo.isConnected
    }

    fun requestDataUpdate() {
        if (isFitPermissionGranted()) {
            // The non-null assertion relies on isFitPermissionGranted having just assigned the
            // account in the same call.
            subscribeToRecordData(googleSignInAccount!!)
        } else if (!isPermissionAsked) {
            askFitPermission()
        }
    }

    private fun subscribeToRecordData(googleSignInAccount: GoogleSignInAccount) {
        Log.i(TAG, "Subscribing with gmail: ${googleSignInAccount.email}")
        // Step data is read only after the recording subscription succeeds; there is no failure
        // listener, so a failed subscription saves nothing.
        Fitness.getRecordingClient(app, googleSignInAccount)
            .subscribe(DataType.TYPE_STEP_COUNT_DELTA)
            .addOnSuccessListener {
                Log.i(TAG, "TYPE_STEP_COUNT_DELTA subscribed successfully")
                getStepCount(googleSignInAccount)
            }
    }

    private fun getStepCount(googleSignInAccount: GoogleSignInAccount) {
        Fitness.getHistoryClient(app, googleSignInAccount)
            .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
            .addOnSuccessListener { dataSet ->
                Log.i(TAG, "Requesting step count..")
                // The daily total arrives as a data set whose first point holds the day's summed
                // steps; an empty set means nothing was recorded, and 0 is saved.
                val totalSteps = if (dataSet.dataPoints.isEmpty()) 0 else dataSet.dataPoints[0].getValue(Field.FIELD_STEPS).asInt()
                Log.d(TAG, "total steps: $totalSteps")
                PreferenceHelper.saveSteps(app, totalSteps)
                // Saved in epoch milliseconds next to the steps, so readers can tell how old the
                // count is.
                PreferenceHelper.saveFitUpdateTime(app, System.currentTimeMillis())
            }.addOnFailureListener { e ->
                Log.e(TAG, "Retrieving step failure")
                e.printStackTrace()
            }
    }

    companion object {
        /**
         * Shared by every FitManager instance; once true, requestDataUpdate no longer opens the
         * permission screen, and nothing in this class sets it.
         */
        var isPermissionAsked = false
    }
}
