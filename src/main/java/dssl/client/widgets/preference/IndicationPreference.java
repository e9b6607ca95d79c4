/*
 * Adds a widget layout with a connection indicator to the tinted settings row.
 * updateServerConnectionIndication maps the server's state to a colour resource. When the resource
 * changes, the row is rebound and onBindViewHolder paints the indicator's background with it. The
 * summary is updated separately through updateServerConnectionSummary.
 */
package dssl.client.widgets.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;

import dssl.client.R;
import dssl.client.restful.Server;
import dssl.client.util.UiUtils;

/**
 * A row that shows a server's connection: its state in words as the summary, and a coloured dot
 * (green online, yellow connecting, grey disabled, red otherwise).
 */
public class IndicationPreference extends CustomPreference {
    /**
     * The colour shows as disabled until the first update.
     */
    @ColorRes
    private int indicationColor = R.color.indication_disabled;

    public IndicationPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_indication);
    }

    public IndicationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_indication);
    }

    public void updateServerConnectionSummary(Server server) {
        setSummary(UiUtils.getLocalizedConnectionState(server, getContext().getResources()));
    }

    public void updateServerConnectionIndication(Server server) {
        int color;
        // The checks run in order, so a disabled connection is grey even if the server reports it
        // is online, and an online server is green even while it is connecting.
        if (server.isDisabledConnection()) {
            color = R.color.indication_disabled;
        } else if (server.isOnline()) {
            color = R.color.indication_online;
        } else if (server.isActiveConnectingNow()) {
            color = R.color.indication_connecting;
        } else {
            color = R.color.indication_failed;
        }
        // The row is rebound only when the colour changes, so frequent state updates do not redraw
        // an unchanged row.
        if (color != indicationColor) {
            indicationColor = color;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View indicator = holder.findViewById(R.id.connection_indicator);
        if (indicator != null) {
            indicator.setBackgroundColor(ContextCompat.getColor(getContext(), indicationColor));
        }
    }
}
