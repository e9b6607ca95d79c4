/*
 * Runs the confirmation once, from init. A recreated activity gets the same view model and its
 * state without sending the code again, and the result is published through state.
 */
package dssl.client.screens.cloud.confirmation

import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dssl.client.network.TrassirApi
import dssl.client.screens.cloud.RegistrationConfirmationRequest

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Confirms a registration with the code of the link the activity was opened with
 * (https://<cloud host>/confirm?code=...), at the cloud host that sent it.
 */
class ConfirmationViewModel(private val uri: Uri?) : ViewModel() {

    sealed class State {
        object Confirming : State()
        class Confirmed(val login: String) : State()
        class Failed(val errorCode: String?) : State()
    }

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    init {
        confirm()
    }

    private fun confirm() {
        val host = uri?.host
        val code = uri?.getQueryParameter("code")
        // A link without a host or a code fails at once, with no request and no error code.
        if (host.isNullOrEmpty() || code.isNullOrEmpty()) {
            mutableState.value = State.Failed(null)
            return
        }
        mutableState.value = State.Confirming
        viewModelScope.launch {
            mutableState.value = try {
                val response = TrassirApi.getCloudApi(host)
                    .confirmRegistration(RegistrationConfirmationRequest(code))
                // Only success 1 together with a login counts as confirmed. For example, success 1
                // without a login becomes Failed with whatever error code came back.
                if (response.success == 1 && response.login != null) State.Confirmed(response.login)
                else State.Failed(response.errorCode)
            } catch (e: Exception) {
                Timber.w(e, "confirmation failed")
                State.Failed(null)
            }
        }
    }
}
