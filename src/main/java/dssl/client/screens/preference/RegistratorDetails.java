/*
 * Shows and edits the details of one saved server (registrator): its connection settings, a live
 * connection-status row and a server-health panel. The fragment is built with newInstance, which
 * keeps the Registrator object in a field and only its name in the arguments. While the fragment
 * is resumed, it and the health row subscribe to the registrator's event subscription, and
 * DetailsChangeListener moves values between the preference rows and the registrator. onPause
 * saves the registrator through the app settings and unsubscribes both listeners. The remove menu
 * action checks channel usage on a background thread before it builds the delete dialog.
 */
package dssl.client.screens.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.eventbus.Subscribe;
import dssl.client.eventbus.UiThread;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.restful.Cloud;
import dssl.client.restful.CloudTrassir;
import dssl.client.restful.Health;
import dssl.client.restful.Registrator;
import dssl.client.restful.Server;
import dssl.client.screens.BasePreferenceScreen;
import dssl.client.util.StringUtils;
import dssl.client.widgets.preference.ConsecutiveEditTextPreference;
import dssl.client.widgets.preference.ExpectancePreferenceCategory;
import dssl.client.widgets.preference.IndicationPreference;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class RegistratorDetails extends RegistratorManipulator {
	/**
	 * Set only by newInstance and not restored from the arguments, so after the fragment is
	 * recreated it is null and onResume/onPause skip their work; it is also set to null after a
	 * confirmed delete.
	 */
	public Registrator registrator;

	/**
	 * The argument holds only the name, so getScreenTitle still has a title when registrator
	 * itself is gone.
	 */
	private static final String ARG_REGISTRATOR_NAME = "arg_registrator_name";
	private String registratorName;

	/**
	 * Preference keys that must match the keys in the preference_registrator_details XML; the
	 * host, ports and cloud switch are removed by key, and the username and password rows are
	 * refreshed by key.
	 */
	private static final String PREFERENCE_KEY_CATEGORY_REGISTRATOR_HEALTH = "preference_key_category_registrator_health";
	private static final String PREFERENCE_KEY_REGISTRATOR_HOST = "preference_key_registrator_host";
	private static final String PREFERENCE_KEY_REGISTRATOR_SDK_PORT = "preference_key_registrator_sdk_port";
	private static final String PREFERENCE_KEY_REGISTRATOR_VIDEO_PORT = "preference_key_registrator_video_port";
	private static final String PREFERENCE_KEY_REGISTRATOR_USERNAME = "preference_key_registrator_username";
	private static final String PREFERENCE_KEY_REGISTRATOR_PASSWORD = "preference_key_registrator_password";
	private static final String PREFERENCE_KEY_USE_CLOUD_CONNECT = "preference_key_use_cloud_connect";

	/**
	 * Both rows are built in code and added to healthCategory, not declared in the XML.
	 */
	private ConnectionState connectionStatePreference;
	private RegistratorHealth healthPreference;
	private ExpectancePreferenceCategory healthCategory;

	/**
	 * Call this rather than the constructor: it is what fills both the registrator field and the
	 * name argument that onCreate reads.
	 */
	public static RegistratorDetails newInstance(Registrator registrator) {
		RegistratorDetails instance = new RegistratorDetails();

		// A newly constructed fragment normally has no arguments, so this branch usually creates
		// the bundle.
		Bundle args = instance.getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putString(ARG_REGISTRATOR_NAME, registrator.getName());
		instance.setArguments(args);

		instance.registrator = registrator;

		return instance;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// requireArguments throws if the fragment was not created through newInstance.
		registratorName = requireArguments().getString(ARG_REGISTRATOR_NAME);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// The XML must be inflated first, because requirePreference and
		// removePreferenceRecursively below look up keys inside it.
		addPreferencesFromResource(R.xml.preference_registrator_details);

		connectionStatePreference = new ConnectionState(requireContext());
		healthPreference = new RegistratorHealth(requireContext());
		// Hidden until onAvailabilityChangedEvent sees the registrator online.
		healthPreference.setVisible(false);

		healthCategory = requirePreference(PREFERENCE_KEY_CATEGORY_REGISTRATOR_HEALTH);
		healthCategory.addPreference(connectionStatePreference);
		healthCategory.addPreference(healthPreference);

		// hide connection properties
		PreferenceScreen root = getPreferenceScreen();
		// A cloud server has no host or ports to edit, while any other server, including a null
		// registrator, loses the cloud-login switch instead.
		if (this.registrator instanceof CloudTrassir) {
			root.removePreferenceRecursively(PREFERENCE_KEY_REGISTRATOR_HOST);
			root.removePreferenceRecursively(PREFERENCE_KEY_REGISTRATOR_SDK_PORT);
			root.removePreferenceRecursively(PREFERENCE_KEY_REGISTRATOR_VIDEO_PORT);
		}
		else {
			root.removePreferenceRecursively(PREFERENCE_KEY_USE_CLOUD_CONNECT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// needed to work with server events
		if (this.registrator != null) {
			// A fresh listener is set on each resume and cleared in onPause, so edits are written
			// only while the registrator is attached.
			setOnChangeListener(new DetailsChangeListener());

			// The fragment receives the availability events and the health row receives Health and
			// disable/fail events; both are removed again in onPause or in the delete dialog.
			this.registrator.getEventSubscription().subscribe(this);
			this.registrator.getEventSubscription().subscribe(healthPreference);

			// Events sent before the subscription are not delivered here, so the current state is
			// applied once by hand with a null event.
			onAvailabilityChangedEvent(null);

			//for save last screen in history
			MainActivity.screen_history.last_showing_server_id = this.registrator.localId;
			MainActivity.screen_history.show_application_settings = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is detached before the registrator is saved, so no change handler runs
		// against it during or after the save.
		setOnChangeListener(null);
		if (this.registrator != null) {
			// Persists the edits made through DetailsChangeListener; this is skipped once a delete
			// has set registrator to null, so a removed server is not added back.
			TrassirApp.getInstance().appComponent.getSettings().addServer(this.registrator);

			// needed to work with server events
			registrator.getEventSubscription().unsubscribe(healthPreference);
			registrator.getEventSubscription().unsubscribe(this);
		}
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.registrator_details, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == R.id.action_registrator_remove) {
			// serverChannelsAreUsage runs on the io scheduler and the dialog is shown on the main
			// thread; an error is only logged and no dialog appears.
			Single.fromCallable(() -> TrassirApp.getInstance().appComponent.getSettings().serverChannelsAreUsage(registrator.localId))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showRemoveDialog, Timber::e);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getScreenTitle() {
		return registratorName;
	}

	@Subscribe
	@UiThread
	public void onAvailabilityChangedEvent(SessionAvailableEvent ignored) {
		// The category's progress indicator is shown only while a connection attempt is in
		// progress.
		healthCategory.setProgressVisible(registrator.isActiveConnectingNow());
		connectionStatePreference.indicateRegistratorConnection();
		// Health values are shown only for an online server; the status row itself is updated in
		// every state.
		healthPreference.setVisible(registrator.isOnline());
	}

	/* showRemoveDialog */
	private Boolean isRemovingChannelsFromTemplates = null;

	/**
	 * isRemovingChannelsFromTemplates is three-valued: null when the dialog has no checkbox,
	 * otherwise the checkbox state, starting at false. It decides both the toast text and the
	 * second argument of removeServer, which is true only when the checkbox was shown and left
	 * unchecked.
	 */
	private void showRemoveDialog(boolean serverChannelsAreUsage) {
		final int serverId = registrator.localId;
		Context context = getContext();
		if (context == null) return;

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.ThemeOverlay_Trassir_Dialog_Alert_DangerousAction)
			.setMessage(R.string.dialog_message_delete_server)
			.setPositiveButton(R.string.delete, (dialog, which) -> {
				@StringRes int textRes;
				// A ticked checkbox always picks the channels-removed toast, without counting
				// servers.
				if (isRemovingChannelsFromTemplates != null && isRemovingChannelsFromTemplates) { //checkbox was shown
					textRes = R.string.toast_removed_server_channels;
				}
				else { //only server channels removing checks
					// The count is taken through the stored server's id, so if the server is no
					// longer in settings both flags stay false and the plain removed toast is
					// chosen.
					Server server = TrassirApp.getInstance().appComponent.getSettings().getServer(serverId);
					boolean after_removing_only_one = false, after_removing_more_than_one = false;
					if (server != null) {
						int added_servers_count = TrassirApp.getInstance().appComponent.getSettings().getAddedServersCount(server.id);
						after_removing_only_one = added_servers_count == 1;    // only removing server is available
						after_removing_more_than_one = added_servers_count > 1;  // also we have alternatives
					}

					// Example: channels in use and a count of 1 give the without-channels toast; a
					// count of 3 gives the alternative-server toast whatever the channel usage; a
					// count of 0 gives the plain toast.
					if (serverChannelsAreUsage && after_removing_only_one) {
						textRes = R.string.toast_removed_server_without_channels;
					}
					else {
						textRes = after_removing_more_than_one
							? R.string.toast_removed_alternative_server
							: R.string.toast_removed_server;
					}
				}

				Toast.makeText(getContext(), textRes, Toast.LENGTH_LONG).show();

				// Inside the lambda, this is the fragment, so these calls undo the subscriptions
				// made in onResume before the server goes away.
				registrator.getEventSubscription().unsubscribe(healthPreference);
				registrator.getEventSubscription().unsubscribe(this);
				TrassirApp.getInstance().appComponent.getSettings()
					.removeServer(registrator.localId, isRemovingChannelsFromTemplates != null && !isRemovingChannelsFromTemplates);
				// Nulling the field makes the later onPause skip addServer and the unsubscribes.
				registrator = null;

				// stay on added servers layout
				if (!navigation.navigateBackTo(ScreenSetupDiscovery.class)) {
					// navigate to 'add server' for clear views stack
					if (!navigation.navigateBack()) {
						// Reached only when there is neither a ScreenSetupDiscovery nor any other
						// screen to go back to, so the stack is reset with that screen as root.
						navigation.navigateToRoot(new ScreenSetupDiscovery());
					}
				}
			})
			.setNegativeButton(R.string.cancel, null);

		// add option checkbox if needed
		if (serverChannelsAreUsage && TrassirApp.getInstance().appComponent.getSettings().getAddedServersCount(registrator.id) <= 1) {
			// The checkbox is offered only when channels are in use and at most one added server
			// has this id, and it starts unticked.
			isRemovingChannelsFromTemplates = false;
			View layout = getLayoutInflater().inflate(R.layout.layout_dialog_checkbox, null);
			CheckBox checkbox = layout.findViewById(R.id.checkbox_dialog);
			checkbox.setText(R.string.dialog_option_remove_server_channels);
			// The listener writes into the shared field that the positive-button lambda reads when
			// the user confirms.
			checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> isRemovingChannelsFromTemplates = isChecked);
			dialogBuilder.setView(layout);
		}
		else {
			// Reset on every dialog, so a value left from an earlier dialog is not reused.
			isRemovingChannelsFromTemplates = null;
		}

		// The builder's show creates and displays the dialog; Cancel has a null listener and only
		// closes it.
		dialogBuilder.show();
	}

	/**
	 * Completes unless the local server found for this address and port is a different saved entry
	 * that is already added, in which case it fails with the already-added hint text.
	 */
	private Completable validateLocalTrassir(String address, int port) {
		return getServerRepository()
			.getLocalServer(address, port)
			.flatMapCompletable(it -> Completable.create(emitter -> {
				// Matching this registrator's own localId passes, so keeping an unchanged address
				// or port is accepted.
				if (it.getId() != registrator.localId && it.isAdded()) {
					emitter.onError(new IllegalStateException(getString(R.string.hint_server_already_added)));
				}
				else {
					emitter.onComplete();
				}
			}));
	}

	private class SdkPortValidator implements ConsecutiveEditTextPreference.Validator {
		@Override
		public Completable validate(String text) {
			// The new port is checked with the current address, with 8080 passed to parsePort as
			// its default.
			int port = StringUtils.parsePort(text, 8080);
			return validateLocalTrassir(registrator.address, port);
		}
	}

	private class AddressValidator implements ConsecutiveEditTextPreference.Validator {
		@Override
		public Completable validate(String text) {
			// The new address is checked with the current SDK port, so both validators test the
			// same address and port pair from opposite sides.
			return validateLocalTrassir(text, registrator.getSdkPort());
		}
	}

	private class UserNameValidator implements ConsecutiveEditTextPreference.Validator {
		@Override
		public Completable validate(String text) {
			return Completable.create(emitter -> {
				// Only the empty string is rejected; whitespace-only names pass.
				if (!text.isEmpty()) emitter.onComplete();
				else emitter.onError(new IllegalStateException(getString(R.string.hint_user_is_empty)));
			});
		}
	}

	//===== Preferences=============================================================================
	private class DetailsChangeListener extends BasePreferenceScreen.InvokedChangeListener {
		/**
		 * Each key comes as a pair: the one-argument method copies the registrator's value into
		 * the row, and the two-argument method writes the value the user entered back into the
		 * registrator.
		 */
		@SuppressWarnings("unused")
		public void registrator_alternative_name(Preference preference) { ((EditTextPreference) preference).setText(registrator.getConnectionName()); }
		@SuppressWarnings("unused")
		public void registrator_alternative_name(Preference preference, Object value) { registrator.setConnectionName((String)value); }

		//----------------------------------------------------------------------------------------------
		@SuppressWarnings("unused")
		public void show_network_channels(Preference preference) { ((SwitchPreferenceCompat) preference).setChecked(registrator.showNetworkChannels); }
		@SuppressWarnings("unused")
		public void show_network_channels(Preference preference, Object value) { registrator.showNetworkChannels = (boolean) value; }

		//----------------------------------------------------------------------------------------------
		@SuppressWarnings("unused")
		public void registrator_host(Preference preference) {
			// Besides showing the current address, this attaches the validator that checks for a
			// duplicate server before the new host is accepted.
			ConsecutiveEditTextPreference pref = ((ConsecutiveEditTextPreference) preference);
			pref.setText(registrator.address);
			pref.setValidator(new AddressValidator());
		}

		@SuppressWarnings("unused")
		public void registrator_host(Preference preference, Object value) { registrator.address = (String) value; }

		//----------------------------------------------------------------------------------------------
		@SuppressWarnings("unused")
		public void registrator_sdk_port(Preference preference) {
			ConsecutiveEditTextPreference pref = (ConsecutiveEditTextPreference) preference;
			pref.setText("" + registrator.getSdkPort());
			pref.setValidator(new SdkPortValidator());
		}

		@SuppressWarnings("unused")
		public Object registrator_sdk_port(Preference preference, Object value) {
			// The typed text is parsed with 8080 as the default, and the port read back from the
			// registrator is returned as the value to save in place of the raw input.
			registrator.setSdkPort(StringUtils.parsePort((String)value, 8080));
			// save modified value
			return String.valueOf(registrator.getSdkPort());
		}

		//----------------------------------------------------------------------------------------------
		@SuppressWarnings("unused")
		public void registrator_video_port(Preference preference) { ((EditTextPreference) preference).setText("" + registrator.getVideoPort()); }
		@SuppressWarnings("unused")
		public Object registrator_video_port(Preference preference, Object value) {
			// Same pattern as the SDK port, but with 555 as the default passed to parsePort.
			registrator.setVideoPort(StringUtils.parsePort((String)value, 555));
			// save modified value
			return String.valueOf(registrator.getVideoPort());
		}

		//----------------------------------------------------------------------------------------------
		@SuppressWarnings("unused")
		public void use_cloud_connect(Preference preference) {
			((SwitchPreferenceCompat) preference).setChecked(registrator.useCloudLogin);
		}
		@SuppressWarnings("unused")
		public void use_cloud_connect(Preference preference, Object value) {
			// Switching cloud login off wipes the stored user and password, so the user must enter
			// them again.
			registrator.useCloudLogin = (boolean) value;

			if (!registrator.useCloudLogin) {
				registrator.setUser("");
				registrator.password = "";
			}
			// Both rows are refreshed so they switch between the cloud credentials and the
			// registrator's own, and between disabled and editable.
			updatePreferenceOnScreen(PREFERENCE_KEY_REGISTRATOR_USERNAME);
			updatePreferenceOnScreen(PREFERENCE_KEY_REGISTRATOR_PASSWORD);
		}

		//----------------------------------------------------------------------------------------------
		@SuppressWarnings("unused")
		public void registrator_username(Preference preference) {
			ConsecutiveEditTextPreference pref = ((ConsecutiveEditTextPreference) preference);
			// With cloud login on, the row shows the cloud account user and cannot be edited; the
			// validator still rejects an empty name when it is editable.
			pref.setText(registrator.useCloudLogin ? Cloud.getInstance().user : registrator.user);
			pref.setEnabled(!registrator.useCloudLogin);
			pref.setValidator(new UserNameValidator());
		}

		@SuppressWarnings("unused")
		public void registrator_username(Preference preference, Object value) {
			registrator.setUser((String) value);
		}

		//----------------------------------------------------------------------------------------------
		@SuppressWarnings("unused")
		public void registrator_password(Preference preference) {
			EditTextPreference pref = ((EditTextPreference) preference);
			pref.setText(registrator.useCloudLogin ? Cloud.getInstance().password : registrator.password);
			pref.setEnabled(!registrator.useCloudLogin);
		}
		@SuppressWarnings("unused")
		public void registrator_password(Preference preference, Object value) { registrator.password = (String) value; }

		//----------------------------------------------------------------------------------------------
		@SuppressWarnings("unused")
		public void registrator_enable(Preference preference) { ((SwitchPreferenceCompat) preference).setChecked(registrator.enable); }
		@SuppressWarnings("unused")
		public void registrator_enable(Preference preference, Object value) {
			// Enabling sets the COLD launch type before calling enable(); disabling also removes
			// the server's channels from the settings.
			if ((boolean) value) {
				registrator.setLaunchType(Server.LaunchType.COLD);
				registrator.enable();
			}
			else {
				registrator.disable();
				TrassirApp.getInstance()
					.appComponent
					.getSettings()
					.removeServerChannels(registrator);
			}
		}
	}

	//===== ConnectionState ========================================================================
	private class ConnectionState extends IndicationPreference {
		/**
		 * A status row whose title, summary and indication are driven by
		 * indicateRegistratorConnection.
		 */
		public ConnectionState(Context ctx) {
			super(ctx);

			//status and color will update automatically after connection with Registrator
			setEnabled(false);
			setSelectable(false);

			// Keeps the disabled, unselectable row from being drawn greyed out.
			setShouldDisableView(false);
		}

		public void indicateRegistratorConnection() {
			//connection indication
			if (registrator.isActiveConnectingNow()) {
				// The title follows a fixed priority: connecting, then online, then a recorded
				// last_error, then the disabled text.
				this.setTitle(R.string.connecting);
			}
			else if (registrator.isOnline()) {
				this.setTitle(R.string.connected_success);
			}
			else if (registrator.last_error != null) {
				this.setTitle(R.string.connected_failed);
			}
			else {
				this.setTitle(R.string.connection_disable);
			}
			// An online server gets an empty summary; any other state shows the connection summary
			// built from the registrator.
			if (registrator.isOnline()) {
				this.setSummary("");
			}
			else {
				updateServerConnectionSummary(registrator);
			}
			updateServerConnectionIndication(registrator);
		}
	}

	//===== RegistratorHealth ======================================================================
	private class RegistratorHealth extends Preference {
		/**
		 * These views are looked up again on every bind, so they are valid only after
		 * onBindViewHolder has run.
		 */
		private TextView cpu_value;
		private TextView uptime_value;
		private TextView disks_value;
		private TextView version_value;
		private TextView sp_value;
		private TextView gp_value;
		private TextView database_value;
		private TextView cameras_value;
		private TextView network_value;
		private TextView archive_days_value;
		private TextView scripts_value;

		//--------------------------------------------------------------------

		private final int unknown_text_color;
		/**
		 * Colours are resolved once in the constructor: unknown uses the disabled text colour,
		 * error the error colour, and normal the success colour.
		 */
		private final int error_text_color;
		private final int normal_text_color;

		public RegistratorHealth(Context ctx) {
			super(ctx);

			unknown_text_color = ContextCompat.getColor(ctx, R.color.textColorPrimaryDisabled);
			error_text_color = ContextCompat.getColor(ctx, R.color.colorError);
			normal_text_color = ContextCompat.getColor(ctx, R.color.colorSuccess);

			setLayoutResource(R.layout.server_health);
			setSelectable(false);
		}

		@Override
		public void onBindViewHolder(PreferenceViewHolder holder) {
			super.onBindViewHolder(holder);
			cpu_value = (TextView) holder.findViewById(R.id.CPUValue);
			disks_value = (TextView) holder.findViewById(R.id.disksValue);
			database_value = (TextView) holder.findViewById(R.id.databaseValue);
			cameras_value = (TextView) holder.findViewById(R.id.camerasValue);
			network_value = (TextView) holder.findViewById(R.id.networkValue);
			archive_days_value = (TextView) holder.findViewById(R.id.ArchiveDaysValue);
			scripts_value = (TextView) holder.findViewById(R.id.ScriptsValue);
			uptime_value = (TextView) holder.findViewById(R.id.UptimeValue);
			version_value = (TextView) holder.findViewById(R.id.VersionValue);
			sp_value = (TextView) holder.findViewById(R.id.SPLevelValue);
			gp_value = (TextView) holder.findViewById(R.id.GPLevelValue);

			// Health comes from the settings cache for this registrator's connection key, and a
			// null registrator shows every health value as unknown.
			refreshRegistratorHealth(registrator != null ? TrassirApp.getInstance().appComponent.getSettings().getServerHealth(registrator.connectionKey()) : null);
			refreshVersion();
		}

		@Subscribe
		@UiThread
		public void updateRegistratorHealthIcon(Health ignored) {
			// The Health value in the event is not used; notifyChanged makes the row bind again,
			// and the new values are read on that bind.
			notifyChanged();
		}

		@Subscribe(
			tagged = {Subscribe.Tags.Disable, Subscribe.Tags.Failed}
		)
		@UiThread
		public void onDisableRegistratorEvent(SessionAvailableEvent ignored) {
			// Runs only for events tagged Disable or Failed, so the row binds again and redraws
			// its values.
			notifyChanged();
		}

		private void refreshVersion() {
			String unknownText = MainActivity.context.getString(R.string.unknown);
			if (registrator != null && registrator.isOnline()) {
				if (registrator.version.length() == 0) {
					version_value.setText(unknownText);
					version_value.setTextColor(error_text_color);
				}
				else {
					// This exact version string is replaced by the old-server-version text, and
					// any other non-empty version is shown as it is.
					String version = registrator.version.equals("<= Trassir-3.0")
						? version_value.getResources().getString(R.string.server_version_is_old)
						: registrator.version;
					version_value.setText(version);
					version_value.setTextColor(normal_text_color);
				}

				if (registrator.sp_level.length() == 0) {
					sp_value.setText(unknownText);
					sp_value.setTextColor(error_text_color);
				}
				else {
					sp_value.setText(registrator.sp_level);
					sp_value.setTextColor(normal_text_color);
				}

				if (registrator.gp_level.length() == 0) {
					gp_value.setText(unknownText);
					gp_value.setTextColor(error_text_color);
				}
				else {
					gp_value.setText(registrator.gp_level);
					gp_value.setTextColor(normal_text_color);
				}
			}
			else {
				// An offline server shows version, SP and GP as unknown in the error colour,
				// unlike the health values, which use the unknown colour.
				version_value.setText(unknownText);
				version_value.setTextColor(error_text_color);

				sp_value.setText(unknownText);
				sp_value.setTextColor(error_text_color);

				gp_value.setText(unknownText);
				gp_value.setTextColor(error_text_color);
			}
		}

		private void refreshRegistratorHealth(@Nullable Health health) {
			String unknownText = MainActivity.context.getString(R.string.unknown);
			// Only the health values are reset here; version, SP and GP are handled by
			// refreshVersion.
			if (health == null) {
				cpu_value.setText(unknownText);
				cpu_value.setTextColor(unknown_text_color);

				uptime_value.setText(unknownText);
				uptime_value.setTextColor(unknown_text_color);

				disks_value.setText(unknownText);
				disks_value.setTextColor(unknown_text_color);

				database_value.setText(unknownText);
				database_value.setTextColor(unknown_text_color);

				cameras_value.setText(unknownText);
				cameras_value.setTextColor(unknown_text_color);

				network_value.setText(unknownText);
				network_value.setTextColor(unknown_text_color);

				archive_days_value.setText(unknownText);
				archive_days_value.setTextColor(unknown_text_color);

				scripts_value.setText(unknownText);
				scripts_value.setTextColor(unknown_text_color);
			}
			else {
				// When access is denied, every health value shows the no-access text and the
				// method returns before the numeric checks.
				if (health.access_denied) {
					String no_access = MainActivity.context.getString(R.string.no_access);
					cpu_value.setText(no_access);
					cpu_value.setTextColor(unknown_text_color);

					uptime_value.setText(no_access);
					uptime_value.setTextColor(unknown_text_color);

					disks_value.setText(no_access);
					disks_value.setTextColor(unknown_text_color);

					database_value.setText(no_access);
					database_value.setTextColor(unknown_text_color);

					cameras_value.setText(no_access);
					cameras_value.setTextColor(unknown_text_color);

					network_value.setText(no_access);
					network_value.setTextColor(unknown_text_color);

					archive_days_value.setText(no_access);
					archive_days_value.setTextColor(unknown_text_color);

					scripts_value.setText(no_access);
					scripts_value.setTextColor(unknown_text_color);

					return;
				}

				// A negative value means unknown here, and the same rule is used for uptime,
				// cameras and archive days.
				if (health.cpu < 0) {
					cpu_value.setText(unknownText);
					cpu_value.setTextColor(unknown_text_color);
				}
				else {
					cpu_value.setText(health.cpu + " %");
					// Below 95 is shown in the normal colour, so 94 % is normal and 95 % is shown
					// as an error.
					cpu_value.setTextColor(health.cpu < 95 ? normal_text_color : error_text_color);
				}

				if (health.uptime < 0) {
					uptime_value.setText(unknownText);
					uptime_value.setTextColor(unknown_text_color);
				}
				else {
					String uptime;
					String[] unit = MainActivity.context.getResources().getStringArray(R.array.uptime);
					Long[] part = {0L, 0L, 0L, 0L, 0L};

					long remainder = health.uptime;
					// The uptime is split into five parts using 365-day, 30-day, 24-hour,
					// 60-minute and 1-minute units, and leftover seconds are dropped. Example:
					// 90061 gives 0, 0, 1, 1, 1.
					part[0] = remainder / (365 * 24 * 60 * 60); remainder %= 365 * 24 * 60 * 60;
					part[1] = remainder / (30 * 24 * 60 * 60); remainder %= 30 * 24 * 60 * 60;
					part[2] = remainder / (24 * 60 * 60); remainder %= 24 * 60 * 60;
					part[3] = remainder / (60 * 60); remainder %= 60 * 60;
					part[4] = remainder / 60;

					// The first non-zero part is shown, followed by the next part when that is
					// non-zero. For 90061 the index stops at 2, giving 1 unit[2] 1 unit[3]. Under
					// 60 seconds every part is zero and unit[5] is used, so the array needs six
					// entries.
					int index = 0;
					while (index < 5 && 0 == part[index]) index++;
					// all parts are zero
					if (index == 5) uptime = unit[5];
					else if (index == 4 || part[index + 1] == 0) uptime = part[index] + " " + unit[index];
					else uptime = part[index] + " " + unit[index] + " " + part[index + 1] + " " + unit[index + 1];

					uptime_value.setText(uptime);
					uptime_value.setTextColor(normal_text_color);
				}

				// Maps a status code to a caption and colour: negative gives unknown, zero gives
				// error, and positive gives ok.
				class HealthCaption {
					public String caption = MainActivity.context.getString(R.string.error);
					public int color;

					public HealthCaption(int status) {
						color = error_text_color;

						if (status < 0) {
							caption = MainActivity.context.getString(R.string.unknown);
							color = unknown_text_color;
						}
						else if (status == 0) {
							caption = MainActivity.context.getString(R.string.error);
							color = error_text_color;
						}
						else {
							caption = MainActivity.context.getString(R.string.ok);
							color = normal_text_color;
						}
					}
				}

				HealthCaption caption = new HealthCaption(health.disks);
				disks_value.setText(caption.caption);
				disks_value.setTextColor(caption.color);

				caption = new HealthCaption(health.database);
				database_value.setText(caption.caption);
				database_value.setTextColor(caption.color);

				if (health.cameras_online < 0) {
					cameras_value.setText(unknownText);
					cameras_value.setTextColor(unknown_text_color);
				}
				else {
					// Shown as online / enabled and coloured as an error whenever the two differ,
					// including when more cameras are online than enabled.
					cameras_value.setText(health.cameras_online + " / " + health.cameras_enabled);
					cameras_value.setTextColor(health.cameras_online != health.cameras_enabled ? error_text_color : normal_text_color);
				}

				caption =  new HealthCaption(health.network);
				network_value.setText(caption.caption);
				network_value.setTextColor(caption.color);

				// A negative main archive value makes the whole archive row unknown, even if the
				// other archive values are set.
				if (health.disks_stat_main_days < 0) {
					archive_days_value.setText(unknownText);
					archive_days_value.setTextColor(unknown_text_color);
				}
				else {
					// The day counts are truncated to int, and each extra count is appended only
					// when above zero; for example 12.7, 0 and 3 give "12 / 3".
					String archive = "" + (int) health.disks_stat_main_days;

					if (health.disks_stat_priv_days > 0) archive += " / " + (int) health.disks_stat_priv_days;
					if (health.disks_stat_subs_days > 0) archive += " / " + (int) health.disks_stat_subs_days;

					archive_days_value.setText(archive);
					archive_days_value.setTextColor(normal_text_color);
				}

				caption = new HealthCaption(health.scripts);
				scripts_value.setText(caption.caption);
				scripts_value.setTextColor(caption.color);
			}
		}
	}
}
