/*
 * Two possible outcomes of a premium purchase attempt: bought or not.
 */
package billing

enum class PurchaseResult { PURCHASED, NOT_PURCHASED }
