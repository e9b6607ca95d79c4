/*
 * Shows one channel as a tile with a thumbnail, the channel name, an optional tariff line and an
 * icon for where the channel comes from, and opens the wall video pager for that channel when
 * tapped. The three-argument constructor inflates the layout, resolves the channel's server to
 * choose the icon and the fromCloudTrassir flag, and fills in the name; setChannel later swaps the
 * channel and refreshes name and thumbnail. Names come from Settings by channel id, and updateName
 * moves the work onto the main thread when called from another thread.
 */
package dssl.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.navigation.CoordinatorRoot;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.CloudTrassir;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.screens.ScreenVideoPager;
import dssl.client.ui.ThumbnailView2;

public class FlowChannelPreview extends RelativeLayout implements View.OnClickListener {

	private ThumbnailView2 thumbnail_view = null;

	public ChannelId channel_id = null;
	private TextView channel_info_textview = null;
	private TextView channel_info_tariff = null;

	/**
	 * Fetched once per instance and used for server, channel and show_channel_name lookups.
	 */
	private Settings settings = TrassirApp.getInstance().appComponent.getSettings();

	/**
	 * Set only by the three-argument constructor; onClick uses it to show the wall screen.
	 */
	private CoordinatorRoot coordinatorRoot = null;

	public FlowChannelPreview(Context context, AttributeSet as) {
		super(context, as);
	}

	public FlowChannelPreview(Context context, AttributeSet as, int defStyle) {
		super(context, as, defStyle);
	}

	public FlowChannelPreview(Context context, CoordinatorRoot root, ChannelId channelId) {
		super(context);

		this.coordinatorRoot = root;
		this.channel_id = channelId;

		Server server = null;
		// Cloud cameras use the Cloud singleton; other channels resolve their server from
		// Settings, which may give null.
		if (channelId != null && channelId.fromCloudCamera){
			server = Cloud.getInstance();
		}else {
			server = settings.getStrongServer(channel_id);
		}

		// The flag is written only when a server was found, so without one it keeps whatever value
		// the id already had.
		if ( server != null && channel_id != null)
			channel_id.fromCloudTrassir = server instanceof CloudTrassir;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.video_channel_preview, this);

		thumbnail_view = findViewById(R.id.thumbnail_view);
		thumbnail_view.setChannelId(channel_id);

		channel_info_textview = findViewById(R.id.channel_info_textview);
		channel_info_tariff = findViewById(R.id.channel_info_tariff);
		updateChannelName();


		// Icon precedence: cloud camera (merged or plain), then remote, then by server: none
		// found, cloud registrator, or plain registrator.
		ImageView iconMode = findViewById(R.id.playback_icon);
		if (iconMode != null && channel_id != null){
			if (channel_id.fromCloudCamera){
				if (channel_id.isMerged){
					iconMode.setImageResource(R.drawable.ic_merged);
				}else {
					iconMode.setImageResource(R.drawable.ic_cloud_channel);
				}
			}else if (channel_id.isRemote()){
				iconMode.setImageResource(R.drawable.ic_remote);

			}else {
                if (server == null) {
                	iconMode.setImageResource(R.drawable.video_channel_camera);
                }else if (channel_id.fromCloudTrassir) {
                    iconMode.setImageResource(R.drawable.ic_cloud_registrator);
                } else {
                    iconMode.setImageResource(R.drawable.ic_registrator);
                }
			}
		}

		setOnClickListener(this);
	}

	/**
	 * The texts stay unchanged when Settings has no channel for the id; the tariff line is shown
	 * only for a non-empty tariff, formatted into the cloud_camera_tariff string.
	 */
	private void updateChannelName(){
		Channel channel = getChannel();
		if (channel != null) {
			channel_info_textview.setText(channel.name);
			if (channel.tariff != null && channel.tariff.length() > 0){
				channel_info_tariff.setVisibility(VISIBLE);
				channel_info_tariff.setText(String.format(MainActivity.context.getString(R.string.cloud_camera_tariff), channel.tariff));
			}else {
				channel_info_tariff.setVisibility(GONE);
			}
		}
	}

	public Channel getChannel() {
		return settings.getChannel(channel_id);
	}

	/**
	 * Example: A to B sets only store; null to B sets both flags, so updateName runs twice; A to A
	 * or null to null updates only the thumbnail.
	 */
	public void setChannel(ChannelId channel_id) {
		boolean store = false;
		boolean reset_preview = false;

		if(channel_id != null && !channel_id.equals(this.channel_id)
				|| channel_id == null && this.channel_id != null) store = true;

		if(channel_id != null && this.channel_id == null) reset_preview = true;
		
		if(reset_preview) {
			updateName();
		}
		
		this.channel_id = channel_id;

		if(store) {
			updateName();
		}

		thumbnail_view.setChannelId(channel_id);
	}

	public void updateName() {
		// Nothing is refreshed while the show_channel_name app setting is off.
		if(!settings.app.show_channel_name)
			return;

		// TextViews must be changed on the UI thread, so calls from other threads are posted
		// there.
		if (MainActivity.isMainThread()) {
			updateChannelName();
		} else {
			MainActivity.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					updateChannelName();
				}
			});
		}	
	}

	/**
	 * Stores a pager state for this channel in the shared screen history and drops the archive
	 * state entry under key 0 before switching to the wall screen.
	 */
	public void onClick(View view) {
		// переход в слот-режим
		MainActivity.screen_history.wallVideoPagerState = new ScreenVideoPager.State(channel_id);
		MainActivity.screen_history.archiveStates.delete(0);

		coordinatorRoot.showWallScreen();
	}
}
