package dssl.client.billing.legals

/** The bank details a legal-entity account pays its invoices to. */
data class AccountDetails(
    val companyName: String?,
    val inn: String?,
    val bankName: String?,
    val bic: String?,
    val correspondentAccount: String?,
    val operatingAccount: String?
)
