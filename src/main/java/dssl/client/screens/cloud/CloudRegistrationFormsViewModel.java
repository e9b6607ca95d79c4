package dssl.client.screens.cloud;

import android.util.Patterns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Locale;

import javax.inject.Inject;

import dssl.client.util.Event;

/**
 * The state of the registration forms: the account type is chosen first, then the user data
 * (e-mail, password, region) are entered; valid data are handed on once as CloudRegistrationUserData.
 * The region starts as the one of the device's country.
 */
public class CloudRegistrationFormsViewModel extends ViewModel {
    public enum Step {ACCOUNT_TYPE, USER_DATA}

    private final MutableLiveData<Step> step = new MutableLiveData<>(Step.ACCOUNT_TYPE);
    private final MutableLiveData<Event<CloudRegistrationUserData>> userData = new MutableLiveData<>();
    private boolean legalEntity;
    private IsoCode region;

    @Inject
    public CloudRegistrationFormsViewModel(Locale locale) {
        region = IsoCode.Companion.valueOf(locale.getCountry());
    }

    public LiveData<Step> getStep() {
        return step;
    }

    public LiveData<Event<CloudRegistrationUserData>> getUserData() {
        return userData;
    }

    public IsoCode getRegion() {
        return region;
    }

    public void setRegion(IsoCode region) {
        this.region = region;
    }

    public void selectAccountType(boolean legalEntity) {
        this.legalEntity = legalEntity;
        step.setValue(Step.USER_DATA);
    }

    /** Back from the user data to the account type; false on the first form. */
    public boolean back() {
        if (step.getValue() != Step.USER_DATA) return false;
        step.setValue(Step.ACCOUNT_TYPE);
        return true;
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPasswordValid(String password) {
        return !password.isEmpty();
    }

    /** Hands the data on when both the e-mail and the password are valid. */
    public boolean submit(String email, String password) {
        email = email.trim();
        if (!isEmailValid(email) || !isPasswordValid(password)) return false;
        userData.setValue(new Event<>(new CloudRegistrationUserData(legalEntity, email, password, region.toString())));
        return true;
    }
}
