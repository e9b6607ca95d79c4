/*
 * Shows the phone's current Wi-Fi connection as a step of a setup flow and, once a network with a
 * known auth mode is joined, asks for its password and moves on to ScreenAirlinkProgress.
 * updateNetworkStatus reads the SSID from the system, looks up its auth mode and switches the
 * single button between opening Wi-Fi settings and opening the PasswordTyper dialog, using the
 * button's tag. It runs on resume and again on connectivity events, which the screen receives only
 * between onResume and onPause. The nested PasswordTyper puts ssid, auth and the typed password
 * into one Bundle for the next screen, while the three step labels are kept at one shared text
 * size.
 */
package dssl.client.screens.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.eventbus.Subscribe;
import dssl.client.eventbus.UiThread;
import dssl.client.events.ConnectivityEvent;
import dssl.client.events.SubscriptionWindow;
import dssl.client.navigation.NestedNavigation;
import dssl.client.network.NetworkAvailability;
import dssl.client.screens.NestedScreen;
import dssl.client.util.UtilsK;
import dssl.client.util.WiFiUtils;
import dssl.client.widgets.AutoResizeTextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ScreenAirLink extends NestedScreen implements TextAdjustedListener {

    /**
     * Button tag values read by the click listener: NEXT_TAG opens the password dialog and
     * SETTINGS_TAG opens the system Wi-Fi settings.
     */
    private final int NEXT_TAG = 0;
    private final int SETTINGS_TAG = 1;
    private float currentMinSize = 0;
    private RelativeLayout connectivityContainer = null;
    private ImageView connectivityImage = null;
    private TextView networkName = null;
    private TextView networkStatus = null;
    private Button buttonNext = null;
    private ImageView stepImage = null;
    private AutoResizeTextView stepOne, stepTwo, stepThree;
    /**
     * Latest fitted size for each step label, keyed by view id; onTextAdjusted fills it and clears
     * it once all three ids are present.
     */
    private Map<Integer, Float> sizes = new HashMap<>();
    private WifiInfo currentInfo = null;
    private String ssid = null;
    /**
     * Auth mode that WiFiUtils gives for the current SSID; it stays -1 until a connected SSID has
     * been looked up, and it is passed to the dialog as a byte.
     */
    private byte auth = -1;

    public ScreenAirLink() {
        setSectionId(R.layout.screen_setup_airlink);
    }

    public static ScreenAirLink newInstance() {
        return new ScreenAirLink();
    }

    @Override
    public String getScreenTitle() {
        // Reuses the title the host activity's action bar already shows, and falls back to the
        // base title only when there is no action bar.
        ActionBar actionBar = ((MainActivity) MainActivity.context).getSupportActionBar();
        return actionBar != null ? actionBar.getTitle().toString() : super.getScreenTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        connectivityContainer = (RelativeLayout) v.findViewById(R.id.connectivity_container);
        connectivityImage = (ImageView) v.findViewById(R.id.connectivity_status_image);
        networkName = (TextView) v.findViewById(R.id.network_name);
        networkStatus = (TextView) v.findViewById(R.id.network_status);
        buttonNext = (Button) v.findViewById(R.id.btnDefault);
        stepImage = (ImageView) v.findViewById(R.id.content_aware_image);
        stepOne = (AutoResizeTextView) v.findViewById(R.id.step_one_text);
        stepTwo = (AutoResizeTextView) v.findViewById(R.id.step_two_text);
        stepThree = (AutoResizeTextView) v.findViewById(R.id.step_three_text);

        // Each label reports its fitted size back through onTextAdjusted, so the three can be set
        // to one size.
        stepOne.addListener(this);
        stepTwo.addListener(this);
        stepThree.addListener(this);

        buttonNext.setOnClickListener(view -> {
            // updateNetworkStatus sets this tag each time it runs, starting in onResume, so the
            // tag says which action the button stands for at that moment.
            int viewTag = (int) view.getTag();
            switch (viewTag) {
                case NEXT_TAG: {
                    FragmentManager fm = getChildFragmentManager();
                    // Shown through the child fragment manager under its simple class name. onStop
                    // finds it by that same tag, and onAttachFragment gives it this screen's
                    // navigation.
                    DialogFragment dialogFragment = new PasswordTyper();
                    Bundle args = new Bundle();
                    args.putByte("auth", auth);
                    args.putString("ssid", ssid);
                    dialogFragment.setArguments(args);
                    dialogFragment.show(fm, dialogFragment.getClass().getSimpleName());
                }
                break;
                case SETTINGS_TAG: {
                    startActivity(new Intent(UtilsK.ACTION_WIFI_SETTINGS));
                }
                break;
            }
        });

        return v;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        // The dialog's positive button uses this navigation reference to push
        // ScreenAirlinkProgress.
        if (childFragment instanceof PasswordTyper) {
            ((PasswordTyper) childFragment).navigation = getNavigation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Wi-Fi type applies only while this screen is resumed; onPause sets it back to ANY_TYPE.
        MainActivity.availabilityReceiver.setType(ConnectivityManager.TYPE_WIFI);
        // Events are taken only while the screen is resumed. They call updateNetworkStatus, which
        // also runs here at once instead of waiting for the first event.
        SubscriptionWindow.getConnectivitySubscription().subscribe(this);
        updateNetworkStatus();
    }

    @Override
    public void onStop() {
        // Dismisses an open password dialog when the screen stops, found through the tag that was
        // given to show().
        DialogFragment fragment = (PasswordTyper) getChildFragmentManager().findFragmentByTag(PasswordTyper.class.getSimpleName());
        if (fragment != null) {
            fragment.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        // Undoes onResume: stops connectivity events and sets the receiver back to ANY_TYPE.
        SubscriptionWindow.getConnectivitySubscription().unsubscribe(this);
        MainActivity.availabilityReceiver.setType(NetworkAvailability.Receiver.ANY_TYPE);
        super.onPause();
    }

    /**
     * Each pass enables the button first, so only the undefined-auth branch leaves it disabled.
     * With a null SSID the banner turns red, the button is tagged SETTINGS_TAG and the banner
     * opens Wi-Fi settings. Otherwise the button is tagged NEXT_TAG, and the auth mode chooses
     * between an error status with the button disabled and a ready status.
     */
    private void updateNetworkStatus() {
        ssid = getCurrentSsid();
        buttonNext.setEnabled(true);
        if (ssid == null) {
            networkName.setText(R.string.wifi_not_connected);
            networkStatus.setText(R.string.connect_to_wifi);
            networkStatus.setTextColor(MainActivity.context.getResources().getColor(android.R.color.white));
            connectivityContainer.setBackgroundResource(R.color.colorError);
            connectivityImage.setImageResource(R.drawable.wifi_not_ready);
            buttonNext.setTag(SETTINGS_TAG);
            buttonNext.setText(R.string.choose_wifi);
            connectivityContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(UtilsK.ACTION_WIFI_SETTINGS));
                }
            });
            stepImage.setImageResource(R.drawable.connect_to_wifi_failed);
        } else {
            // Cleared here because an earlier not-connected pass may have put a settings listener
            // on the banner.
            connectivityContainer.setOnClickListener(null);
            networkName.setText(ssid);
            connectivityImage.setImageResource(R.drawable.wifi_ready);
            buttonNext.setTag(NEXT_TAG);
            buttonNext.setText(R.string.step_continue);
            stepImage.setImageResource(R.drawable.connect_to_wifi_ok);

            auth = WiFiUtils.getAuthTypeBySsid(ssid);
            connectivityContainer.setBackgroundResource(android.R.color.transparent);

            if (auth == WiFiUtils.AuthModeUndefined) {
                networkStatus.setTextColor(MainActivity.context.getResources().getColor(R.color.colorError));
                connectivityImage.setImageResource(R.drawable.wifi_some_error);
                networkStatus.setText(R.string.wifi_auth_error);
                buttonNext.setEnabled(false);
            } else {
                networkStatus.setTextColor(MainActivity.context.getResources().getColor(R.color.colorSuccess));
                connectivityImage.setImageResource(R.drawable.wifi_ready);
                networkStatus.setText(R.string.wifi_ready);
            }
        }
    }

    /**
     * Returns the SSID only when the Wi-Fi NetworkInfo says it is connected and WifiManager gives
     * a non-empty name; otherwise it returns null. It also refreshes currentInfo along the way.
     */
    private @Nullable
    String getCurrentSsid() {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) MainActivity.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            setCurrentInfo();
            if (currentInfo != null && currentInfo.getSSID().length() > 0) {
                ssid = currentInfo.getSSID();
            }
        }

        // On API 17 and later, a 6-character SSID made of Home inside double quotes becomes Home
        // through substring(1, 5). A name without a quote at both ends is returned unchanged.
        if (ssid != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Strip the surrounding quotes the system may add to the SSID
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }

        return ssid;
    }

    private void setCurrentInfo() {
        // Gets WifiManager from the application context; getCurrentSsid reads the stored
        // connection info right after this call.
        currentInfo = (((WifiManager) MainActivity.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))).getConnectionInfo();
    }

    /**
     * Password prompt opened by NEXT_TAG. Its arguments carry auth and ssid from the parent
     * screen, and its navigation field is filled by the parent's onAttachFragment.
     */
    public static class PasswordTyper extends DialogFragment {
        NestedNavigation navigation;

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getContext().getResources().getString(R.string.enter_password_for) + " " + getArguments().getString("ssid"))
                    .setView(R.layout.password_dialog_layout)
                    .setPositiveButton(R.string.proceed, (dialog, which) -> {
                        dialog.dismiss();
                        Fragment f = new ScreenAirlinkProgress();
                        // If the new screen already has arguments, putAll copies them over the
                        // dialog's ssid, auth and password entries wherever the keys match.
                        Bundle fragmentBundle = f.getArguments();
                        Bundle dialogFragmentBundle = getArguments();


                        TextInputLayout passwordPlace = ((AlertDialog) dialog).findViewById(R.id.password_place);
                        EditText passwordField = passwordPlace.getEditText();
                        // The dialog's own arguments bundle is reused and extended with the typed
                        // password, so ScreenAirlinkProgress gets auth, ssid and password
                        // together.
                        dialogFragmentBundle.putString("password", passwordField.getText().toString());
                        if (fragmentBundle != null) {
                            dialogFragmentBundle.putAll(fragmentBundle);
                        }
                        f.setArguments(dialogFragmentBundle);
                        navigation.navigateTo(f);
                    }).create();
        }
    }

    @UiThread
    @Subscribe(tagged = {Subscribe.Tags.Create, Subscribe.Tags.Finish, Subscribe.Tags.Update})
    public void onConnectivityChanged(ConnectivityEvent event) {
        NetworkInfo networkInfo = event.getInfo();
        // Refreshes on a null info, on any Wi-Fi event, or when a network of another type
        // disconnects; for example, a CONNECTED event for mobile data is ignored.
        if (networkInfo == null || networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
            updateNetworkStatus();
        }
    }

    @Override
    public void onTextAdjusted(float size, int id) {
        // Keyed by view id, so a second report from the same label replaces its earlier size
        // instead of counting twice.
        sizes.put(id, size);
        if (allTextViewsAdjusted()) {
            // Gives all three labels the smallest reported size as both their minimum and their
            // current size; for example, reports of 16, 14 and 18 set all three to 14.
            MainActivity.runOnMainThread(() -> {
                float newSize = Collections.min(sizes.values());
                stepOne.setMinTextSize(newSize);
                stepTwo.setMinTextSize(newSize);
                stepThree.setMinTextSize(newSize);
                stepOne.setTextSize(newSize);
                stepTwo.setTextSize(newSize);
                stepThree.setTextSize(newSize);
            });
            // Clearing starts a new round, which waits again for a fresh report from each of the
            // three labels.
            sizes.clear();
        }
    }

    private boolean allTextViewsAdjusted() {
        return sizes.containsKey(stepOne.getId()) && sizes.containsKey(stepTwo.getId()) && sizes.containsKey(stepThree.getId());
    }

}
