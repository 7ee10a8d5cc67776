/*
 * Walks the user through granting Google Fit access: the fine location permission, a Play services
 * check, Google sign-in and the Fit data consent, with buttons to sign in or disconnect. onCreate
 * builds step-read options and sign-in options that carry the Fit scopes, shows the logged-in or
 * logged-out state, and asks for location. Once location is granted, it checks Play services.
 * Sign-in leaves through startActivityForResult, and onActivityResult sends the result to
 * handleSignInResult and then requestFitPermission. An OK result for the Fit consent closes the
 * screen. The shared isActivityRunning flag stops FitManager from launching a second copy; it is
 * cleared before each finish call here and again in onDestroy.
 */
package ch.belvavio.loop.fit

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import ch.belvavio.loop.R

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.tbruyelle.rxpermissions2.RxPermissions

class FitPermissionActivity : FragmentActivity() {
    private val TAG = this::class.java.simpleName

    /**
     * These request codes only need to differ from one another so results can be told apart in
     * onActivityResult.
     */
    private val fitReqCode = 546
    private val RC_SIGN_IN = 9954
    private val playServiceReqCode = 547
    private lateinit var fitnessOptions: FitnessOptions
    private lateinit var gso: GoogleSignInOptions
    private lateinit var signInClient: GoogleSignInClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isActivityRunning = true
        setContentView(R.layout.activity_fit_permission)

        // Covers only the two step types, fewer than the step, calorie and distance options
        // FitManager checks.
        fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .build()

        // Requests the default profile, the email and four Fit scopes, and attaches fitnessOptions
        // as an extension so sign-in can ask for them together.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope("https://www.googleapis.com/auth/fitness.activity.write"),
                    Scope("https://www.googleapis.com/auth/fitness.activity.read"),
                    Scope("https://www.googleapis.com/auth/fitness.location.write"),
                    Scope("https://www.googleapis.com/auth/fitness.location.read"))
                .requestEmail()
                .addExtension(fitnessOptions).build()

        signInClient = GoogleSignIn.getClient(this, gso)

        val info = findViewById<AppCompatTextView>(R.id.info)
        info.text = "Processing account..."
        // The first view depends on whether the last signed-in account already holds the step
        // options.
        if (isFitPermissionGranted()) setLoggedInView() else setLogOutView()

        findViewById<MaterialButton>(R.id.login).setOnClickListener { requestSignIn() }
        findViewById<MaterialButton>(R.id.logout).setOnClickListener { disConnectAccount() }

        val rxPermissions = RxPermissions(this)
        // The request emits one granted flag; a denial leaves the screen as it is and skips the
        // Play services check.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { granted ->
                    if (granted) checkServiceAvailable()
                }
    }

    private fun setLoggedInView() {
        val account = GoogleSignIn.getLastSignedInAccount(applicationContext)
        val info = findViewById<AppCompatTextView>(R.id.info)
        info.text = getString(R.string.message_fit_login, account?.displayName, account?.email)

        findViewById<MaterialButton>(R.id.login).visibility = View.GONE
        findViewById<MaterialButton>(R.id.logout).visibility = View.VISIBLE
    }

    private fun setLogOutView() {
        findViewById<MaterialButton>(R.id.logout).visibility = View.GONE
        findViewById<MaterialButton>(R.id.login).visibility = View.VISIBLE
        val info = findViewById<AppCompatTextView>(R.id.info)
        info.text = getString(R.string.message_fit_logout)
    }

    private fun requestSignIn() {
        val signInIntent = signInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * If the signed-in account lacks the step options, the system consent screen opens and its
     * result returns with fitReqCode; otherwise the view switches straight to the logged-in state.
     */
    private fun requestFitPermission() {
        val info = findViewById<AppCompatTextView>(R.id.info)
        info.text = "Requesting fit account..."
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(applicationContext), fitnessOptions)) {
            GoogleSignIn.requestPermissions(this, fitReqCode, GoogleSignIn.getLastSignedInAccount(applicationContext), fitnessOptions)
        } else {
            setLoggedInView()
        }
    }

    private fun isFitPermissionGranted(): Boolean {
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(applicationContext), fitnessOptions))
            return false
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are acted on, so a cancelled sign-in or a refused consent leaves the
        // screen open; the two request codes differ, so at most one branch runs.
        if (resultCode == RESULT_OK && requestCode == fitReqCode) {
            isActivityRunning = false
            finish()
        }
        if (resultCode == RESULT_OK && requestCode == RC_SIGN_IN) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * getResult with ApiException rethrows a failed sign-in as that exception, so the catch logs
     * the status code and requestFitPermission is not reached.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            // Signed in successfully
            if (account != null) {
                val personName = account.displayName
                val personGivenName = account.givenName
                val personFamilyName = account.familyName
                val personEmail = account.email
                val personId = account.id
                val personPhoto = account.photoUrl
                Log.i(TAG, "$personName $personGivenName  $personFamilyName mmmm")
                Log.i(TAG, "$personEmail, $personId, $personPhoto")
                // The token itself is not logged, only whether one was issued
                Log.i(TAG, "${account.idToken?.let { "[hidden]" }} request id")
            }
            // Runs whenever getResult did not throw, and asks for the Fit options on top of the
            // sign-in.
            requestFitPermission()
        } catch (e: ApiException) {
            // Sign in was unsuccessful
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
        }
    }

    private fun signOut() {
        signInClient.signOut().addOnSuccessListener {
            // Sign Out completed successfully
            Log.e(TAG, "Signed Out Successfully")
            setLogOutView()
        }
    }

    /**
     * Access is revoked first and the sign-out runs only after that succeeds; only the sign-out's
     * success switches the view, so a failure in either task leaves the view unchanged.
     */
    private fun disConnectAccount() {
        signInClient.revokeAccess().addOnSuccessListener {
            // Access revoke completed successfully
            Log.e(TAG, "Account Disconnected Successfully")
            signOut()
        }
    }

    /**
     * Clearing the flag here covers every way the screen closes, including back navigation, so
     * FitManager can open it again.
     */
    override fun onDestroy() {
        isActivityRunning = false
        super.onDestroy()
    }

    /**
     * Acts only when Play services are unavailable. A user-resolvable error shows the system
     * dialog, and the screen finishes when that dialog is cancelled; any other error finishes the
     * screen at once.
     */
    private fun checkServiceAvailable() {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(applicationContext)
        if (result != ConnectionResult.SUCCESS) {
            val info = findViewById<AppCompatTextView>(R.id.info)
            info.text = "Something went wrong!"
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, playServiceReqCode) {
                    isActivityRunning = false
                    finish()
                }.show()
            } else {
                isActivityRunning = false
                finish()
            }
        }
    }

    companion object {
        /**
         * A process-wide flag that FitManager.askFitPermission also reads and sets; it starts
         * false in each new process.
         */
        var isActivityRunning = false
    }
}
