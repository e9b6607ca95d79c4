package dssl.client.cloud

/** What signs the app into the cloud account: the login, its password or oauth key, and its home node. */
data class Credentials(
    val user: String,
    val password: String?,
    val oauthKey: String?,
    val primaryHome: String
)
