package dssl.client.billing.models

import kotlinx.serialization.Serializable

/** A body of CloudApi's billing calls. */
@Serializable
class ActivatePromocodeRequest
