/*
 * Lists a cloud channel's indicator history page by page. loadPage asks Cloud for PAGE_SIZE
 * entries starting at loaded. showPage appends their rows, advances loaded, and shows the more
 * button only after a full page. Response callbacks post to the main thread before touching views.
 * showPage and showFailure both re-enable the button that loadPage disables.
 */
package dssl.client.screens.cloudchannel.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.network.Response;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.screens.NestedScreen;

/**
 * The indicator history of a cloud channel's device (/indicator-history), a table of time and
 * indicator, read a page at a time.
 */
public class HealthHistoryTableView extends NestedScreen {
    private static final String ARG_CHANNEL_ID = "channelId";
    static final int PAGE_SIZE = 20;

    /**
     * A main-thread handler, which the response callbacks post to because they update views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The number of entries received so far, which is also the offset of the next page.
     */
    private int loaded = 0;

    public HealthHistoryTableView() {
        setSectionId(R.layout.screen_health_history);
    }

    public static HealthHistoryTableView newInstance(ChannelId channelId) {
        HealthHistoryTableView screen = new HealthHistoryTableView();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_CHANNEL_ID, channelId);
        screen.setArguments(arguments);
        return screen;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.channel_settings_history);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view starts with an empty table, so counting restarts even if this fragment
        // instance kept its old count.
        loaded = 0;
        view.findViewById(R.id.health_history_more).setOnClickListener(v -> loadPage());
        loadPage();
    }

    private void loadPage() {
        ChannelId channelId = requireArguments().getParcelable(ARG_CHANNEL_ID);
        Cloud cloud = TrassirApp.getInstance().appComponent.getCloud();
        // The button stays disabled until a page or a failure is shown, so a second tap cannot
        // request the same offset while the first request is pending.
        requireView().findViewById(R.id.health_history_more).setEnabled(false);
        cloud.getDeviceHealthHistory(channelId, loaded, PAGE_SIZE, new JsonResponseHandler() {
            @Override
            public void process(Response response) {
                try {
                    // The reply is an object whose history array holds the page. Parsing happens
                    // on the callback's thread, and only the drawing is posted.
                    JSONArray page = new JSONObject(response.received_string).getJSONArray("history");
                    handler.post(() -> showPage(page));
                } catch (JSONException e) {
                    // For a malformed reply, the exception is stored on the response and nothing
                    // is posted.
                    response.error_result = e;
                }
            }

            @Override
            public void failed(Response response) {
                handler.post(() -> showFailure());
            }
        }, cloud.getCameraByDeviceGuid(channelId.server));
    }

    private void showPage(JSONArray page) {
        View view = getView();
        // The reply may arrive after the view is gone, and then it is dropped.
        if (view == null)
            return;
        TableLayout table = view.findViewById(R.id.health_history_table);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        for (int i = 0; i < page.length(); i++) {
            JSONObject entry = page.optJSONObject(i);
            if (entry == null)
                continue;
            TableRow row = (TableRow) inflater.inflate(R.layout.health_history_row, table, false);
            // time is in seconds. For example, 90 becomes 90000 ms, and a missing time reads as 0.
            Date time = new Date(entry.optLong("time") * 1000);
            ((TextView) row.findViewById(R.id.health_history_time)).setText(
                    DateFormat.getDateFormat(view.getContext()).format(time) + " "
                            + DateFormat.getTimeFormat(view.getContext()).format(time));
            ((TextView) row.findViewById(R.id.health_history_indicator)).setText(entry.optString("indicator"));
            table.addView(row);
        }
        // Entries that are not objects are skipped but still counted, so the next offset matches
        // the number of entries returned.
        loaded += page.length();
        TextView status = view.findViewById(R.id.health_history_status);
        status.setText(R.string.health_history_empty);
        // The empty text shows only if nothing has loaded at all. Any successful page also
        // replaces an earlier failure text.
        status.setVisibility(loaded == 0 ? View.VISIBLE : View.GONE);
        View more = view.findViewById(R.id.health_history_more);
        more.setEnabled(true);
        // Fewer than PAGE_SIZE entries, for example 7 of 20, marks the last page and hides the
        // button. Exactly 20 keeps the button, even if the next page turns out empty.
        more.setVisibility(page.length() == PAGE_SIZE ? View.VISIBLE : View.GONE);
    }

    private void showFailure() {
        View view = getView();
        if (view == null)
            return;
        TextView status = view.findViewById(R.id.health_history_status);
        status.setText(R.string.health_history_failed);
        status.setVisibility(View.VISIBLE);
        // loaded is left unchanged, so pressing more retries the same offset, and the rows already
        // shown stay.
        view.findViewById(R.id.health_history_more).setEnabled(true);
    }
}
