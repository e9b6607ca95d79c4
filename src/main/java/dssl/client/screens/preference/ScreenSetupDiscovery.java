/*
 * Shows the servers found on the local network as rows that open the new-server form for that
 * server, plus a row that opens the same form empty. Each time the screen starts, the
 * found-servers category is emptied and a new discovery subscription fills it, one row per result
 * on the main thread. The subscription is disposed when the screen stops, so searching runs only
 * while the screen is visible. onCreatePreferences must run before onStart, because onStart uses
 * the category it looks up.
 */
package dssl.client.screens.preference;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.data.ServerRepository;
import dssl.client.restful.Cloud;
import dssl.client.restful.LocalTrassirModel;
import dssl.client.restful.Settings;
import dssl.client.screens.NestedPreferenceScreen;
import dssl.client.services.SsdpServerDiscovery;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Adding a server: the servers found on the local network, each opening the new-server form with
 * its address, and a row to type the address in.
 */
public class ScreenSetupDiscovery extends NestedPreferenceScreen {
    /**
     * Key under which the preference_setup_discovery XML declares the category that holds the
     * found-server rows.
     */
    private static final String PREFERENCE_KEY_CATEGORY_DISCOVERED = "preference_key_category_discovered_servers";
    /**
     * Key of the XML row that opens the form with no server filled in.
     */
    private static final String PREFERENCE_KEY_ADD_MANUALLY = "preference_key_add_manually";

    @Inject
    Cloud cloud;
    @Inject
    Settings settings;
    @Inject
    ServerRepository repository;
    @Inject
    SsdpServerDiscovery discovery;

    private PreferenceCategory discovered;
    private Disposable search;

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection runs before super.onAttach, so the injected fields are set before any later
        // lifecycle callback reads them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_setup_discovery);
        discovered = requirePreference(PREFERENCE_KEY_CATEGORY_DISCOVERED);
        requirePreference(PREFERENCE_KEY_ADD_MANUALLY).setOnPreferenceClickListener(preference -> {
            navigation.navigateTo(new RegistratorAccession());
            return true;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Drops the rows of an earlier start, so coming back to the screen lists each server only
        // from the new search.
        discovered.removeAll();
        // Results are moved to the main thread because addFound changes the preference hierarchy;
        // a failure is only logged, and rows already added stay.
        search = discovery.discover()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addFound, error -> Timber.w(error, "server discovery failed"));
    }

    @Override
    public void onStop() {
        // Stops the search while the screen is hidden; the next onStart clears the rows and
        // subscribes again.
        if (search != null) search.dispose();
        super.onStop();
    }

    private void addFound(LocalTrassirModel model) {
        Preference preference = new Preference(requireContext());
        // The row only shows and opens a found server, so it stores no value in shared
        // preferences.
        preference.setPersistent(false);
        preference.setTitle(model.getAddress());
        preference.setSummary(String.valueOf(model.getSdkPort()));
        preference.setOnPreferenceClickListener(p -> {
            RegistratorAccession accession = new RegistratorAccession();
            // The found model goes to the form, unlike the add-manually row, which opens the form
            // without one.
            accession.model = model;
            navigation.navigateTo(accession);
            return true;
        });
        discovered.addPreference(preference);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.preference_title_add_server);
    }
}
