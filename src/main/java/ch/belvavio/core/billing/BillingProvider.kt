/*
 * Contract for reporting purchase state and handing out a BillingManager.
 */
package ch.belvavio.core.billing

interface BillingProvider {
    fun hasPurchased(): Boolean
    fun getBillingManager(): BillingManager
}
