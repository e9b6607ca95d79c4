/*
 * Lists the cameras found on the local network and offers three ways to add a new one: AirLink,
 * the camera's hotspot, or a typed serial. While the screen is resumed, a discovery subscription
 * appends each camera both to found and to the adapter, in the same order. That shared order lets
 * a tapped list position pick the camera, whose serial prefills ScreenAddManually. Pausing
 * disposes the search, and each resume clears both lists and searches again.
 */
package dssl.client.screens.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.restful.Cloud;
import dssl.client.screens.NestedScreen;
import dssl.client.screens.setup.hotspot.ScreenCameraModelSelection;
import dssl.client.services.SsdpCameraDiscovery;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Camera set-up: the cameras found on the local network (a tap adds one to the cloud account),
 * and the ways to bring a new camera onto the network: AirLink, the camera's hotspot, or its
 * serial number typed in. The set-up flows end back here.
 */
public class ScreenCameraDiscovery extends NestedScreen {
    @Inject
    Cloud cloud;
    @Inject
    SsdpCameraDiscovery discovery;

    /**
     * Parallel to the adapter's rows: index i in both is the same camera, which the click listener
     * relies on.
     */
    private final List<SsdpCameraDiscovery.Camera> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Disposable search;

    public ScreenCameraDiscovery() {
        setSectionId(R.layout.screen_camera_discovery);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built in onViewCreated, which runs before onResume, so onResume can clear and fill it.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.camera_discovery_list);
        list.setAdapter(adapter);
        // The tapped camera's serial goes to the manual-add screen, so the user only confirms it
        // and names the camera.
        list.setOnItemClickListener((parent, item, position, id) ->
                getNavigation().navigateTo(ScreenAddManually.newInstance(found.get(position).serial)));
        view.findViewById(R.id.camera_discovery_airlink).setOnClickListener(v ->
                getNavigation().navigateTo(ScreenAirLink.newInstance()));
        view.findViewById(R.id.camera_discovery_hotspot).setOnClickListener(v ->
                getNavigation().navigateTo(ScreenCameraModelSelection.newInstance()));
        // Null leaves the serial field empty for the user to type.
        view.findViewById(R.id.camera_discovery_manual).setOnClickListener(v ->
                getNavigation().navigateTo(ScreenAddManually.newInstance(null)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are cleared together so their indexes stay aligned and a returning user sees
        // no duplicates.
        found.clear();
        adapter.clear();
        // Results are moved to the main thread because they change the adapter; a failure is only
        // logged, and the cameras already listed stay.
        search = discovery.discover()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(camera -> {
                    found.add(camera);
                    // A camera with model "X1" and serial "123" shows as "X1 123"; with an empty
                    // model it shows just "123".
                    adapter.add(camera.model.isEmpty() ? camera.serial : camera.model + " " + camera.serial);
                }, error -> Timber.w(error, "camera discovery failed"));
    }

    @Override
    public void onPause() {
        // Stops discovery while the screen is not in the foreground.
        if (search != null) search.dispose();
        super.onPause();
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.preference_title_setup_camera);
    }
}
