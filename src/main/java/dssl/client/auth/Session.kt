package dssl.client.auth

import dssl.client.restful.Cloud

/** The cloud session the Retrofit side signs its calls with: the sid, its home node and the user. */
data class Session(val sid: String, val node: String, val user: String)

fun Cloud.toSession(): Session = Session(currentSid, primaryHome ?: address, user)
