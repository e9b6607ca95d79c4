package dssl.client.screens.setup.models

import kotlinx.serialization.Serializable

/** Adds the camera with this guid (its serial number) to the account, under this name. */
@Serializable
data class AddCameraRequest(val guid: String, val name: String)

@Serializable
data class AddCameraResponse(val success: Int = 0, val error_code: String? = null)

/** The camera's new name. */
@Serializable
data class EditCameraRequest(val name: String)

@Serializable
data class SearchCameraResponse(val success: Int = 0, val error_code: String? = null)
