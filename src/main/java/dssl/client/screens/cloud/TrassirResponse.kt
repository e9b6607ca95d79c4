package dssl.client.screens.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The cloud's plain answer: success 1, or 0 with the error_code. */
@Serializable
class TrassirResponse(
    val success: Int = 0,
    @SerialName("error_code") val errorCode: String? = null
)
