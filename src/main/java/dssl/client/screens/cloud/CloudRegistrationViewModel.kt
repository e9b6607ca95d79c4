package dssl.client.screens.cloud

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dssl.client.network.TrassirApi
import dssl.client.restful.Cloud

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Sends the registration to the cloud (CloudApi.register at the cloud's address). Once the cloud
 * has sent the confirmation link, the new account becomes the cloud's e-mail credentials, so the
 * link's get-started signs it in.
 */
class CloudRegistrationViewModel(private val cloud: Cloud) : ViewModel() {

    sealed class State {
        object Sending : State()
        class Sent(val email: String) : State()
        class Failed(val errorCode: String?) : State()
    }

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    /** Starts the registration unless it is running or done. */
    fun register(userData: CloudRegistrationUserData) {
        val current = mutableState.value
        if (current == State.Sending || current is State.Sent) return
        mutableState.value = State.Sending
        val model = CloudRegistrationModel(
            login = userData.email,
            password = userData.password,
            region = IsoCode.valueOf(userData.region),
            lang = Cloud.getUserLanguageByRegion(userData.region.lowercase()),
            legalEntity = userData.legalEntity
        )
        viewModelScope.launch {
            mutableState.value = try {
                val result = TrassirApi.getCloudApi(cloud.address).register(model)
                if (result.success == 1) {
                    cloud.setAuthenticationMethod(Cloud.AuthenticationMethod.EMAIL)
                    cloud.setCredentials(userData.email, userData.password)
                    State.Sent(userData.email)
                } else {
                    State.Failed(result.errorCode)
                }
            } catch (e: Exception) {
                Timber.w(e, "registration failed")
                State.Failed(null)
            }
        }
    }
}
