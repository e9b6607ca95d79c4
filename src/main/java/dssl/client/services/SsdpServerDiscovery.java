/*
 * Maps each VideoServer answer to a LocalTrassirModel from its LOCATION URL and drops repeats of
 * the same address and port.
 */
package dssl.client.services;

import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.restful.LocalTrassirModel;
import io.reactivex.Observable;

/**
 * Finds the video servers on the local network, each as a new-server form's model (its address
 * and SDK port).
 */
@Singleton
public class SsdpServerDiscovery {
    public static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:VideoServer:1";
    private static final int DEFAULT_SDK_PORT = 8080;

    private final SsdpDiscovery discovery;

    @Inject
    public SsdpServerDiscovery(SsdpDiscovery discovery) {
        this.discovery = discovery;
    }

    public Observable<LocalTrassirModel> discover() {
        return discovery.search(SEARCH_TARGET)
                .map(answer -> {
                    LocalTrassirModel model = new LocalTrassirModel();
                    Uri location = Uri.parse(answer.header("location"));
                    // An empty or host-less location falls back to the address the answer came
                    // from.
                    model.setAddress(location.getHost() != null ? location.getHost() : answer.address);
                    // Uri gives -1 when the location has no port, which becomes 8080; a location
                    // with port 8081 gives 8081.
                    model.setSdkPort(location.getPort() > 0 ? location.getPort() : DEFAULT_SDK_PORT);
                    return model;
                })
                .distinct(model -> model.getAddress() + ":" + model.getSdkPort());
    }
}
