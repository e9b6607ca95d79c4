/*
 * Feeds a RecyclerView with service rows: the owner hands in a list through setServices, each row
 * is inflated from my_services_item and filled from its ServiceEntity, and clicks reach the
 * ServiceItemClickListener given at construction.
 */
package dssl.client.myservices.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dssl.client.R;
import dssl.client.myservices.entity.ServiceEntity;
import dssl.client.restful.ChannelId;

/** The rows of "my services", one per service; a click names the service's channel. */
public class MyServicesAdapter extends RecyclerView.Adapter<MyServicesItemViewHolder> {

    public interface ServiceItemClickListener {
        void onChannelServiceSelected(ChannelId channelId);
    }

    private final List<ServiceEntity> services = new ArrayList<>();
    private final ServiceItemClickListener listener;

    public MyServicesAdapter(ServiceItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * show until the next call; then every row is redrawn.
     */
    public void setServices(List<ServiceEntity> services) {
        this.services.clear();
        this.services.addAll(services);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyServicesItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyServicesItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.my_services_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyServicesItemViewHolder holder, int position) {
        holder.fillWithEntity(services.get(position));
        // Set again on every bind, as holders are reused for other positions.
        holder.bindClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }
}
