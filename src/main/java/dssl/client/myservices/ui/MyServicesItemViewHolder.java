/*
 * Shows one subscribed service as a row in a RecyclerView list. The constructor binds the row's
 * child views and keeps the item view's Context for resource lookups. fillWithEntity copies the
 * name, tariff, archive-depth caption, price caption, thumbnail channel and a green or red health
 * dot from a ServiceEntity. bindClickListener reports the thumbnail's channel on click, so rows
 * that are refilled by fillWithEntity report the current channel.
 */
package dssl.client.myservices.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dssl.client.R;
import dssl.client.myservices.entity.ServiceEntity;
import dssl.client.restful.ChannelId;
import dssl.client.ui.ThumbnailView2;
import dssl.client.util.CurrencyUtils;

import java.math.BigDecimal;

public class MyServicesItemViewHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.health_indicator) View healthIndicatorView;
	@BindView(R.id.thumbnail) ThumbnailView2 thumbnailView;
	@BindView(R.id.name) TextView nameView;
	@BindView(R.id.tariff) TextView tariffView;
	@BindView(R.id.archive_depth) TextView archiveDepthView;
	@BindView(R.id.price) TextView priceView;

	/**
	 * Captured once in the constructor and used for every later resource or string lookup, so
	 * resolving captions does not need a Context argument.
	 */
	private Context localContext;

	public MyServicesItemViewHolder(View itemView) {
		super(itemView);
		// Binding must happen before any field annotated with BindView is read; fillWithEntity
		// relies on all six views being set here.
		ButterKnife.bind(this, this.itemView);
		localContext = this.itemView.getContext();
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	public void fillWithEntity(ServiceEntity entity) {
		ChannelId cid = entity.getChannelId();
		nameView.setText(entity.getName());
		tariffView.setText(entity.getTariff());
		archiveDepthView.setText(constructArchiveDepthCaption(entity));
		priceView.setText(constructPriceCaption(entity.getTariffPrice(), entity.getSubscriptionPrice(), entity.getCurrencySymbol()));
		thumbnailView.setChannelId(cid);
		// isAlive alone picks the drawable: true gives the green circle, false the red one.
		Drawable healthIndicator = localContext.getResources().getDrawable(entity.isAlive() ?
				R.drawable.health_green_circle : R.drawable.health_red_circle);
		healthIndicatorView.setBackground(healthIndicator);
	}

	public void bindClickListener(MyServicesAdapter.ServiceItemClickListener listener) {
		// The channel is read from thumbnailView when the click happens, not when the listener is
		// set, so one listener stays correct after fillWithEntity changes the channel.
		itemView.setOnClickListener(v -> listener.onChannelServiceSelected(thumbnailView.getChannelId()));
	}

	private String constructArchiveDepthCaption(ServiceEntity entity) {
		// The archive depth is passed twice: first to pick the plural form, then as the format
		// argument, so a depth of 7 picks the form for 7 and prints 7.
		return localContext.getResources().getQuantityString(
				R.plurals.archive_days_plurals, entity.getArchiveDepth(), entity.getArchiveDepth());
	}

	private String constructPriceCaption(BigDecimal tarrifPrice, BigDecimal subscribePrice, String currencySymbol) {
		String formattedPrice = CurrencyUtils.formatCurrency(tarrifPrice, currencySymbol, subscribePrice);
		// The formatted amount is placed into the tariff_cost string, so the caption's wording
		// comes from resources, not from CurrencyUtils.
		return localContext.getString(R.string.tariff_cost, formattedPrice);
	}
}
