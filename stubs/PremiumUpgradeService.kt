package premium

import androidx.appcompat.app.AppCompatActivity
import billing.PurchaseResult
import javax.inject.Inject
import javax.inject.Singleton

/** Stand-in for the store's billing: unpaid, unless a test sets [storePremium], the store's answer. */
@Singleton
class PremiumUpgradeService @Inject constructor() {
    var storePremium = false
    private var premium = false

    fun isPremium() = premium

    fun refresh() {
        premium = storePremium
    }

    fun purchase(activity: AppCompatActivity) = PurchaseResult.NOT_PURCHASED
}
