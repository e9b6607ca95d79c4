package dssl.client.screens.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The reply of CloudApi.register: success 1 once the confirmation link is sent, else an error code. */
@Serializable
data class CloudRegistrationResultModel(
    val success: Int = 0,
    @SerialName("error_code") val errorCode: String? = null
)
