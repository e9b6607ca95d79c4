package dssl.client.auth

import kotlinx.serialization.Serializable

/** A body of CloudApi.oauth; no present caller builds or reads its fields. */
@Serializable
class OauthRequestBody
