package ch.belvavio.core.billing

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.util.concurrent.TimeUnit

/**
 * Starts connecting as soon as it is built; after a successful setup it notifies the listener and
 * then loads the purchase history into the local cache.
 */
class BillingManager(private val appContext: Context, internal val billingUpdatesListener: BillingUpdatesListener) :
        PurchasesUpdatedListener {
    private val tag = javaClass.simpleName
    internal lateinit var billingClient: BillingClient

    private val purchasedList = ArrayList<String>()

    /**
     * Runs only after setup returns OK. onSetupFinished fires before the history query, so the
     * listener sees setup before any history. A non-OK history result leaves the cache unchanged.
     */
    private val purchasedQueryRunnable = object : Runnable {
        override fun run() {
            billingUpdatesListener.onSetupFinished()
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, object: PurchaseHistoryResponseListener {
                override fun onPurchaseHistoryResponse(
                    result: BillingResult,
                    list: MutableList<PurchaseHistoryRecord>?
                ) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        onPurchasesHistoryUpdated(list)
                    }
                }
            })
        }
    }

    /**
     * purchasedQueryRunnable is declared above this block, so it is already set when init passes
     * it on.
     */
    init {

        billingClient = BillingClient.newBuilder(appContext)
                .setListener(this)
                .enablePendingPurchases()
                .build()
        // billingClient must be assigned first; startServiceConnection reads the lateinit
        // property.
        startServiceConnection(purchasedQueryRunnable)
    }

    /**
     * Start a connection to Google Play. Known setup errors are shown as a toast; if the
     * Service response is successful, run the given runnable.

     * @param executeOnSuccess Action to perform when the connection is successfully established.
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                // A null result gives a null code, which matches no branch: no toast, and
                // executeOnSuccess does not run.
                val responseCode = billingResult?.responseCode
                var msg = ""
                when (responseCode) {
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> msg = "FEATURE_NOT_SUPPORTED"
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> msg = "SERVICE_UNAVAILABLE"
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> msg = "BILLING_UNAVAILABLE"
                    // Only logged; msg stays empty, so no toast is shown.
                    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> Log.e(tag, "onBillingSetupFinished: DEVELOPER_ERROR")
                }

                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
                }

                if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                    executeOnSuccess?.run()
                }
            }

            override fun onBillingServiceDisconnected() {
            }

        })
    }

    /**
     * Update the local cache of in-app purchased items using the Billing Library. After updating the list
     * [BillingUpdatesListener.onPurchasesUpdated] will be called, user class should implement this, change UI and
     * update features based on the update on purchased items.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        // The cache is cleared before the result is checked, so a failed or null update makes
        // hasPremiumPurchased false until the next refresh.
        purchasedList.clear()
        if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                // Pending purchases are not cached as owned.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    purchasedList.add(purchase.sku)
                }
            }
            // The listener hears only OK updates with a non-null list.
            billingUpdatesListener.onPurchasesUpdated(purchases as ArrayList<Purchase>)
        }
    }

    /**
     * Replaces the local cache with the historical purchases and forwards them to
     * [BillingUpdatesListener.onPurchaseHistoryUpdated].
     */
    internal fun onPurchasesHistoryUpdated(purchases:List<PurchaseHistoryRecord>?) {
        // A null list leaves both the cache and the listener untouched. Every history record is
        // cached, whatever its state.
        purchases?.also {
            purchasedList.clear()
            for (purchase in purchases) {
                purchasedList.add(purchase.sku)
            }
            billingUpdatesListener.onPurchaseHistoryUpdated(purchases as ArrayList<PurchaseHistoryRecord>)
        }
    }

    /**
     * Initiate the billing flow for the premium in-app purchase. The result is delivered
     * to [onPurchasesUpdated].

     * @param activity the current active activity on the screen
     * *
     * @param skuId not used, the premium sku is always requested
     * *
     * @param billingType not used, the request is always INAPP
     */
    private fun initiatePurchaseFlow(activity: Activity, skuId: String, @BillingClient.SkuType billingType: String) {
        executeRequest(object : Runnable {
            override fun run() {
                val skuList = ArrayList<String>()
                skuList.add(premiumSku)
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(result: BillingResult, list: MutableList<SkuDetails>) {
                        // The result code is not checked. An empty list or a different first sku
                        // launches nothing.
                        if (list.isNotEmpty() && list[0].sku == premiumSku) {
                            val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(list[0])
                                .setOldSku(null)
                                .build()
                            billingClient.launchBillingFlow(activity, flowParams)
                        }
                    }
                })
            }
        })
    }

    /**
     * Perform a given [Runnable] that is run only when the [billingClient] is
     * ready. If the [billingClient] is not ready, calls [startServiceConnection] to establish a
     * connection to Google Play. If the Service response is successful, [executor] will run.
     * @param executor needs to be executed when an update is ready to be fetched.
     */
    private fun executeRequest(executor: Runnable) {
        if (billingClient.isReady) {
            executor.run()
        } else {
            // When not ready, executor runs only after a reconnection returns OK.
            startServiceConnection(executor)
        }
    }

    /**
     * close connection with Billing service.
     */
    fun closeConnection() {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * Reflects whichever update wrote the cache last, live purchases or history.
     */
    fun hasPremiumPurchased(): Boolean {
        return purchasedList.contains(premiumSku)
    }

    fun initiatePremiumPurchase(activity: Activity?) {
        // A null activity does nothing.
        activity?.also {
            initiatePurchaseFlow(activity, premiumSku, BillingClient.SkuType.INAPP)
        }
    }


    // hook to forward calls to the billing client to the caller
    interface BillingUpdatesListener {
        fun onPurchasesUpdated(purchases: ArrayList<Purchase>)
        fun onPurchaseHistoryUpdated(purchases: ArrayList<PurchaseHistoryRecord>)
        fun onSetupFinished()
    }

    companion object {
        fun getPremiumSku(): String {
            return premiumSku
        }
        fun getTrialPeriod(): Long {
            // One day: 86,400,000 ms.
            return TimeUnit.DAYS.toMillis(1L)
        }
        private const val testSku: String = "android.test.purchased"
        private const val premiumSku = "loop_premium"
    }
}
