package dssl.client.screens.cloud

import kotlinx.serialization.Serializable

/** A body of CloudApi; no present caller builds or reads its fields. */
@Serializable
class RegistrationConfirmationRequest
