package dssl.client.screens.cloud

import java.io.Serializable

/**
 * What the registration forms collected, handed to ScreenCloudRegistration: the account type, the
 * login (e-mail), the password and the region's ISO code.
 */
data class CloudRegistrationUserData(
    val legalEntity: Boolean,
    val email: String,
    val password: String,
    val region: String
) : Serializable
