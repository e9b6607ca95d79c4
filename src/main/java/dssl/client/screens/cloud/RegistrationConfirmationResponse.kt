package dssl.client.screens.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The reply of CloudApi.confirmRegistration: success 1 and the confirmed login, else an error code. */
@Serializable
data class RegistrationConfirmationResponse(
    val success: Int = 0,
    val login: String? = null,
    @SerialName("error_code") val errorCode: String? = null
)
