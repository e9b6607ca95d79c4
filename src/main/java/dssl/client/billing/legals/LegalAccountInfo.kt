package dssl.client.billing.legals

import dssl.client.models.UserDataResponse

/** A legal-entity account: its number and date (they make the payment reference) and the bank details. */
data class LegalAccountInfo(
    val accountNumber: String?,
    val accountDate: String?,
    val details: AccountDetails
)

fun UserDataResponse.toLegalAccountInfo() = LegalAccountInfo(
    accountNumber = accountNumber,
    accountDate = accountDate,
    details = AccountDetails(
        companyName = companyName,
        inn = inn,
        bankName = bankName,
        bic = bic,
        correspondentAccount = correspondentAccount,
        operatingAccount = operatingAccount
    )
)
