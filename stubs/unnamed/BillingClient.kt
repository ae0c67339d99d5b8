// Stand-in for the app store's billing service (billing is not rebuilt): every purchase is answered unpaid.
// Only a test's own call to answerPaid(true) makes it answer paid.
package unnamed

object BillingClient {
    const val UNLOCK_ALL = "unlock_all"
    private var paid = false
    private val owned = HashSet<String>()

    fun answerPaid(paid: Boolean) {
        this.paid = paid
        if (!paid) owned.clear()
    }

    fun purchase(sku: String, callback: (Boolean) -> Unit) {
        if (paid) owned.add(sku)
        callback(sku in owned)
    }

    fun isPurchased(sku: String) = sku in owned
}
