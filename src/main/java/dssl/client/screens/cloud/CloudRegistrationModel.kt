package dssl.client.screens.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The body of CloudApi.register: the new account's login and password, its region and language. */
@Serializable
data class CloudRegistrationModel(
    val login: String,
    val password: String,
    val region: IsoCode,
    val lang: String,
    @SerialName("legal_entity") val legalEntity: Boolean
)
