/*
 * Declares the cloud HTTP endpoints as a Retrofit interface: each method maps to a path relative
 * to the Retrofit base URL, @Query arguments become URL parameters, and the @Body object is
 * serialized by the registered converter. Most calls pass the session id as the sid query
 * parameter, while oauth, register, confirm-async, weblogin and home-find send only a body.
 * getUserData returns an RxJava Single and every other method is a suspend function, so callers
 * use Rx for the first and coroutines for the rest.
 */
package dssl.client.cloud

import dssl.client.auth.OauthRequestBody
import dssl.client.auth.OauthResponse
import dssl.client.billing.models.ActivatePromocodeRequest
import dssl.client.billing.models.LegalEntityInvoiceRequest
import dssl.client.billing.models.PurchaseConfirmationRequest
import dssl.client.billing.models.RefreshBalanceResponse
import dssl.client.cloud.alarms.settings.models.AlarmsSettingsEditResponse
import dssl.client.cloud.alarms.settings.models.AlarmsSettingsListResponse
import dssl.client.cloud.alarms.settings.models.AlarmsSettingsNotification
import dssl.client.models.AddBlacklistRequest
import dssl.client.models.DeviceType
import dssl.client.models.EnableStreamRequest
import dssl.client.models.FreeDevicesInfoRequestBody
import dssl.client.models.FreeDevicesInfoResponse
import dssl.client.models.UserDataResponse
import dssl.client.screens.cloud.CloudRegistrationModel
import dssl.client.screens.cloud.CloudRegistrationResultModel
import dssl.client.screens.cloud.Device
import dssl.client.screens.cloud.HomeFindRequest
import dssl.client.screens.cloud.HomeFindResponse
import dssl.client.screens.cloud.InfoMessagesResponse
import dssl.client.screens.cloud.RegistrationConfirmationRequest
import dssl.client.screens.cloud.RegistrationConfirmationResponse
import dssl.client.screens.cloud.TariffRemoveRequest
import dssl.client.screens.cloud.TariffResponse
import dssl.client.screens.cloud.TrassirResponse
import dssl.client.screens.cloud.UpdateInfoMessageRequest
import dssl.client.screens.cloud.UserPaymentDayResponse
import dssl.client.screens.cloud.WebloginRequest
import dssl.client.screens.cloud.WebloginResponse
import dssl.client.screens.setup.models.AddCameraRequest
import dssl.client.screens.setup.models.AddCameraResponse
import dssl.client.screens.setup.models.EditCameraRequest
import dssl.client.screens.setup.models.SearchCameraResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CloudApi {
    /**
     * This is the only Rx-based call: the request runs when the Single is subscribed, and the
     * Retrofit instance needs an RxJava call adapter for this return type.
     */
    @GET("user-data")
    fun getUserData(
        @Query("sid") sid: String
    ): Single<UserDataResponse>

    @GET("balance")
    suspend fun getBalance(
        @Query("sid") sid: String
    ): RefreshBalanceResponse

    /**
     * With the default type the request becomes mobile-purchase-ids?sid=<sid>&type=android, and
     * the response is a plain list of product id strings.
     */
    @GET("mobile-purchase-ids")
    suspend fun getAvailableProducts(
        @Query("sid") sid: String,
        @Query("type") type: String = "android"
    ): List<String>

    @POST("confirm-google-play-purchase")
    suspend fun confirmPurchase(
        @Query("sid") sid: String,
        @Body body: PurchaseConfirmationRequest
    ): TrassirResponse

    @POST("activate-special-code")
    suspend fun activatePromocode(
        @Query("sid") sid: String,
        @Body body: ActivatePromocodeRequest
    ): TrassirResponse

    /**
     * A GET that identifies the device by the device_guid query argument, with the outcome
     * reported in the TrassirResponse.
     */
    @GET("device-erase")
    suspend fun eraseDevice(
        @Query("sid") sid: String,
        @Query("device_guid") deviceGuid: String
    ): TrassirResponse

    @POST("legal-entity-request-invoice")
    suspend fun requestLegalEntityInvoice(
        @Query("sid") sid: String,
        @Body body: LegalEntityInvoiceRequest
    ): TrassirResponse

    /**
     * There is no return type, so the suspend call returns Unit and only completes or throws;
     * editCamera and updateInfoMessage behave the same way.
     */
    @POST("enable-stream")
    suspend fun enableStream(
        @Query("sid") sid: String,
        @Body body: EnableStreamRequest
    )

    @POST("free-devices-info")
    suspend fun getFreeDevicesInfo(
        @Query("sid") sid: String,
        @Body body: FreeDevicesInfoRequestBody
    ): FreeDevicesInfoResponse

    @GET("device-search")
    suspend fun searchCamera(
        @Query("sid") sid: String,
        @Query("device_id") deviceId: String
    ): SearchCameraResponse

    /**
     * device_type defaults to DeviceType.PushCamera and is turned into query text by Retrofit's
     * string conversion.
     */
    @POST("device-add")
    suspend fun addCamera(
        @Query("sid") sid: String,
        @Query("device_type") deviceType: DeviceType = DeviceType.PushCamera,
        @Body body: AddCameraRequest
    ): AddCameraResponse

    /**
     * The device is chosen by device_guid in the query, the changes travel in the body, and
     * nothing is returned.
     */
    @POST("device-edit")
    suspend fun editCamera(
        @Query("sid") sid: String,
        @Query("device_guid") deviceGuid: String,
        @Body body: EditCameraRequest
    )

    /**
     * There is no sid here: this call, like register, confirm-async and weblogin, carries its data
     * only in the body.
     */
    @POST("oauth")
    suspend fun oauth(
        @Body body: OauthRequestBody
    ): OauthResponse

    @POST("register")
    suspend fun register(
        @Body body: CloudRegistrationModel
    ): CloudRegistrationResultModel

    @POST("confirm-async")
    suspend fun confirmRegistration(
        @Body confirmationRequest: RegistrationConfirmationRequest
    ): RegistrationConfirmationResponse

    @POST("weblogin")
    suspend fun weblogin(
        @Body body: WebloginRequest
    ): WebloginResponse

    @GET("info-messages")
    suspend fun getInfoMessages(
        @Query("sid") sid: String
    ): InfoMessagesResponse

    @POST("update-info-message")
    suspend fun updateInfoMessage(
        @Query("sid") sid: String,
        @Body msg: UpdateInfoMessageRequest
    )

    /**
     * When lang is null, Retrofit leaves the lang parameter out of the URL, so the default call
     * sends only sid.
     */
    @GET("user-tariffs")
    suspend fun getTariffs(
        @Query("sid") sid: String,
        @Query("lang") lang: String? = null
    ): TariffResponse

    /**
     * addTariff and changeTariff send the same List<Device> body and differ only in path,
     * service-add versus service-edit.
     */
    @POST("service-add")
    suspend fun addTariff(
        @Query("sid") sid: String,
        @Body body: List<Device>
    ): TrassirResponse

    @POST("service-edit")
    suspend fun changeTariff(
        @Query("sid") sid: String,
        @Body body: List<Device>
    ): TrassirResponse

    /**
     * Removal uses its own TariffRemoveRequest body instead of the device list.
     */
    @POST("service-remove")
    suspend fun removeTariff(
        @Query("sid") sid: String,
        @Body body: TariffRemoveRequest
    ): TrassirResponse

    @GET("user-payment-day")
    suspend fun getUserPaymentDay(
        @Query("sid") sid: String
    ): UserPaymentDayResponse

    @GET("notification-list")
    suspend fun getAlarmsSettings(
        @Query("sid") sid: String
    ): AlarmsSettingsListResponse

    @POST("notification-edit")
    suspend fun applyAlarmsSettings(
        @Query("sid") sid: String,
        @Body notification: AlarmsSettingsNotification
    ): AlarmsSettingsEditResponse

    /**
     * This call is sent without sid, and the lookup data is only in the HomeFindRequest body.
     */
    @POST("home-find")
    suspend fun findHome(
        @Body body: HomeFindRequest
    ): HomeFindResponse

    @POST("blacklist-add")
    suspend fun addBlacklist(
        @Query("sid") sid: String,
        @Body body: AddBlacklistRequest
    ): TrassirResponse
}
