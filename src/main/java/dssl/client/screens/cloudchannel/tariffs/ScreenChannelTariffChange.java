/*
 * Lets the user pick a cloud channel's tariff. onViewCreated gets a ChannelTariffChangeViewModel
 * scoped to this fragment and observes its three LiveData. The catalogue rebuilds a RadioGroup
 * with one row per tariff, the current tariff id fills a text line through getTariffName, and a
 * failure shows a toast. The apply button hands the checked row's tariff id to the model, which
 * does the network work.
 */
package dssl.client.screens.cloudchannel.tariffs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import org.json.JSONObject;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Settings;
import dssl.client.screens.NestedScreen;

/** A cloud channel's tariff: the account's tariffs to choose from, the chosen one sent to the cloud. */
public class ScreenChannelTariffChange extends NestedScreen {
    private static final String ARG_CHANNEL_ID = "channelId";

    /**
     * Both fields are filled by AndroidSupportInjection in onAttach and are null before that.
     */
    @Inject
    Settings settings;
    @Inject
    DaggerViewModelFactory viewModelFactory;

    public ScreenChannelTariffChange() {
        setSectionId(R.layout.screen_channel_tariff_change);
    }

    public static ScreenChannelTariffChange newInstance(ChannelId channelId) {
        ScreenChannelTariffChange screen = new ScreenChannelTariffChange();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_CHANNEL_ID, channelId);
        screen.setArguments(arguments);
        return screen;
    }

    public ChannelId getChannelId() {
        return requireArguments().getParcelable(ARG_CHANNEL_ID);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection runs before super.onAttach so the fields are set before any later lifecycle
        // step reads them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.video_button_change_tariff);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ChannelTariffChangeViewModel model = new ViewModelProvider(this, viewModelFactory).get(ChannelTariffChangeViewModel.class);
        Channel channel = settings.getChannel(getChannelId());
        ((TextView) view.findViewById(R.id.tariff_change_channel)).setText(channel != null ? channel.name : "");
        TextView current = view.findViewById(R.id.tariff_change_current);
        RadioGroup list = view.findViewById(R.id.tariff_change_list);

        model.getTariffs().observe(getViewLifecycleOwner(), tariffs -> {
            // Every catalogue delivery rebuilds the rows from scratch, so repeated deliveries
            // leave no duplicates.
            list.removeAllViews();
            for (int i = 0; i < tariffs.length(); i++) {
                JSONObject tariff = tariffs.optJSONObject(i);
                RadioButton row = new RadioButton(requireContext());
                // A generated id lets the RadioGroup track the checked row and lets
                // getCheckedRadioButtonId find it.
                row.setId(View.generateViewId());
                // The tag holds the tariff id that the apply button sends.
                row.setTag(tariff.optString("id"));
                row.setText(tariff.optString("name") + " \u2014 "
                        + getString(R.string.tariff_cost, tariff.optString("price")));
                list.addView(row);
                // The row is checked after addView, against the current tariff known at rebuild
                // time; a later current-tariff change updates only the text line, not the check.
                row.setChecked(row.getTag().equals(model.getCurrentTariff().getValue()));
            }
        });
        model.getCurrentTariff().observe(getViewLifecycleOwner(), id -> current.setText(getString(R.string.cloud_camera_tariff,
                ChannelTariffChangeViewModel.getTariffName(id, getString(R.string.channel_no_tariff)))));
        model.getFailed().observe(getViewLifecycleOwner(), failed -> {
            if (failed) Toast.makeText(requireContext(), R.string.tariff_change_failed, Toast.LENGTH_SHORT).show();
        });

        view.findViewById(R.id.tariff_change_apply).setOnClickListener(v -> {
            // With nothing checked the id is View.NO_ID, findViewById returns null and nothing is
            // sent.
            View checked = list.findViewById(list.getCheckedRadioButtonId());
            if (checked != null)
                model.changeTariff((String) checked.getTag());
        });
    }
}
