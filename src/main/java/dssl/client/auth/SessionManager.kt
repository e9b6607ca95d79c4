package dssl.client.auth

/** The session of the primary home, kept by the cloud's weblogin and dropped at its logout. */
object SessionManager {
    @Volatile
    private var cachedSession: Session? = null

    @JvmStatic
    fun setCachedSession(session: Session?) {
        cachedSession = session
    }

    @JvmStatic
    fun getCachedSession(): Session? = cachedSession
}
