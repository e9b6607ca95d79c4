/*
 * Each getCloudApi call builds a new Retrofit instance, but all of them share the one lazily built
 * OkHttpClient and the JSON settings held here, and they turn calls into RxJava 2 types.
 */
package dssl.client.network

import dssl.client.cloud.CloudApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Builds the Retrofit side of the cloud (CloudApi) for a home node, sending the app's User-Agent. */
object TrassirApi {
    /**
     * Unknown keys in a reply are skipped, and a null or unknown value for a field with a default
     * falls back to that default instead of failing the parse.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    /**
     * Built on first use and then shared by every CloudApi, so they share one connection pool.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("User-Agent", Http.USER_AGENT).build())
            }
            .build()
    }

    @JvmStatic
    fun getCloudApi(host: String): CloudApi = Retrofit.Builder()
        .baseUrl("https://$host/")
        .client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(CloudApi::class.java)
}
