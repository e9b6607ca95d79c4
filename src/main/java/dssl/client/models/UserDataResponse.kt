package dssl.client.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The cloud's user-data reply: the account and bank details of a legal-entity account. */
@Serializable
data class UserDataResponse(
    @SerialName("account_number") val accountNumber: String? = null,
    @SerialName("account_date") val accountDate: String? = null,
    @SerialName("company_name") val companyName: String? = null,
    val inn: String? = null,
    @SerialName("bank_name") val bankName: String? = null,
    val bic: String? = null,
    @SerialName("correspondent_account") val correspondentAccount: String? = null,
    @SerialName("operating_account") val operatingAccount: String? = null
)
