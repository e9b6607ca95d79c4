package dssl.client.billing.legals

/** A legal-entity account: its number and date (they make the payment reference) and the bank details. */
data class LegalAccountInfo(
    val accountNumber: String?,
    val accountDate: String?,
    val details: AccountDetails
)
