package dssl.client.screens.cloud

import kotlinx.serialization.Serializable

/** The body of CloudApi.confirmRegistration: the code of the confirmation link. */
@Serializable
data class RegistrationConfirmationRequest(val code: String)
