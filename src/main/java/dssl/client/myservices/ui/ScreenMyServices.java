/*
 * Shows the paid services in a vertical list. On view creation it wires an adapter and an
 * empty-state view to MyServicesViewModel's LiveData and starts a load; tapping a row opens that
 * channel's set-up on the current tab.
 */
package dssl.client.myservices.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.navigation.NavigationUtils;
import dssl.client.restful.ChannelId;
import dssl.client.screens.Screen;

/** "My services": one row per paid service of the cloud account; a row opens its channel's set-up. */
public class ScreenMyServices extends Screen implements MyServicesAdapter.ServiceItemClickListener {
    @Inject
    DaggerViewModelFactory viewModelFactory;

    public ScreenMyServices() {
        setSectionId(R.layout.screen_my_services);
    }

    public static ScreenMyServices newInstance() {
        return new ScreenMyServices();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injects before super so viewModelFactory is set by the time onViewCreated builds the
        // view model.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.menu_services);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyServicesAdapter adapter = new MyServicesAdapter(this);
        RecyclerView list = view.findViewById(R.id.my_services_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
        View empty = view.findViewById(R.id.my_services_empty);
        // Scoped to the fragment, not its view, so the view model and its last list outlast a
        // recreated view.
        MyServicesViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(MyServicesViewModel.class);
        // Observed with the view's lifecycle, so each recreated view gets one observer and the old
        // one goes with the old view.
        viewModel.getServices().observe(getViewLifecycleOwner(), services -> {
            adapter.setServices(services);
            empty.setVisibility(services.isEmpty() ? View.VISIBLE : View.GONE);
        });
        // Runs on every view creation, so coming back to the screen reads the tariffs again.
        viewModel.load();
    }

    @Override
    public void onChannelServiceSelected(ChannelId channelId) {
        // No sub-screen is named here, unlike showTariffChange, which names TARIFF_CHANGE.
        navRoot.navigateTo(new NavigationUtils.Destination.ChannelSetup(channelId, null));
    }
}
