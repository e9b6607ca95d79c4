/*
 * Subclasses call createLocalTrassir with a filled model. After the login check, it asks the
 * ServerRepository for a server at the same address and SDK port, with the results delivered on
 * the main thread. An emitted server shows the already-added toast, and an error shows its
 * message. Completion calls add, which builds, stores and enables the LocalTrassir and opens its
 * details.
 */
package dssl.client.screens.preference;

import android.widget.Toast;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.restful.LocalTrassir;
import dssl.client.restful.LocalTrassirModel;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.util.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A settings page that adds a server by its address: the address and SDK port must not belong to a
 * server already added, and the login must not be empty. The server is then saved, connected, and
 * its details are shown.
 */
public abstract class RegistratorCreator extends RegistratorManipulator {
    /**
     * Cleared in onDestroy so a lookup that ends after the screen is gone does not reach
     * requireContext, which throws once the fragment is detached.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected void createLocalTrassir(LocalTrassirModel model) {
        if (model.getUser() == null || model.getUser().isEmpty()) {
            Toast.makeText(requireContext(), R.string.hint_user_is_empty, Toast.LENGTH_LONG).show();
            return;
        }
        // Main-thread delivery is needed because every callback shows a Toast or navigates.
        disposables.add(getServerRepository().getLocalServer(model.getAddress(), model.getSdkPort())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        existing -> Toast.makeText(requireContext(), R.string.hint_server_already_added, Toast.LENGTH_LONG).show(),
                        error -> Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_LONG).show(),
                        () -> add(model)));
    }

    private void add(LocalTrassirModel model) {
        LocalTrassir registrator = new LocalTrassir();
        // Each new server gets a fresh local id and connection key before it is stored.
        registrator.localId = Utils.generateLocalId();
        registrator.renewConnectionKey();
        registrator.address = model.getAddress();
        registrator.setSdkPort(model.getSdkPort());
        registrator.setUser(model.getUser());
        registrator.setPassword(model.getPassword());

        Settings settings = TrassirApp.getInstance().appComponent.getSettings();
        settings.addServer(registrator);
        registrator.setLaunchType(Server.LaunchType.COLD);
        registrator.enable();
        navigation.navigateToRoot(RegistratorDetails.newInstance(registrator));
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
