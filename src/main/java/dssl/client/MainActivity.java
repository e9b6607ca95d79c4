/*
 * Hosts the app's main screen. It wires the drawer, bottom bar and toolbar to a root navigation
 * object, loads cached settings, and then starts the cloud, alarm, billing and lifecycle-bound
 * background services. Startup runs in two stages: onCreate builds the views and navigation, while
 * onStart asks the settings cache to load, and onSettingsLoaded then registers observers and picks
 * the first screen from the launching intent or the coordinator. The alarm section, maintenance
 * banner, cloud subscription, connection manager and survey helpers all return early until the
 * settings are loaded, so both the lifecycle callbacks and the settings callback call them. Static
 * fields hold process-wide state: the current activity context, the screen history that deep links
 * fill, and the main-thread handler behind runOnMainThread.
 */
package dssl.client;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sergivonavi.materialbanner.Banner;

import dagger.Lazy;

import dssl.client.billing.BillingActivity;
import dssl.client.billing.BillingManager;
import dssl.client.cloud.AlarmsRepository;
import dssl.client.cloud.AlertsDelegate;
import dssl.client.dialogs.RateAppDialog;
import dssl.client.eventbus.Subscribe;
import dssl.client.eventbus.UiThread;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.events.SubscriptionWindow;
import dssl.client.extensions.ConfigurationUtils;
import dssl.client.extensions.WindowUtils;
import dssl.client.featuretoggle.FeatureToggleRegistry;
import dssl.client.firebase.firestore.FirestoreKt;
import dssl.client.firebase.settings.config.ConfigUtils;
import dssl.client.firebase.settings.config.SurveyConfig;
import dssl.client.navigation.BottomBarDelegate;
import dssl.client.navigation.BottomBarDelegateImpl;
import dssl.client.navigation.CoordinatorRoot;
import dssl.client.navigation.CoordinatorRootImpl;
import dssl.client.navigation.NavigationGlobalDirections;
import dssl.client.navigation.NavigationUtils;
import dssl.client.navigation.RootNavigation;
import dssl.client.navigation.RootNavigationImpl;
import dssl.client.navigationbar.NavigationBarDelegate;
import dssl.client.navigationbar.TrassirNavigationBar;
import dssl.client.network.Connection;
import dssl.client.network.LicenseManager;
import dssl.client.network.NetworkAvailability;
import dssl.client.network.Response;
import dssl.client.network.Tube;
import dssl.client.network.handlers.BaseResponseHandler;
import dssl.client.network.request.Request;
import dssl.client.news.repository.NewsRepository;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.Registrator;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.screens.ScreenSetup;
import dssl.client.screens.ScreenVideoPager;
import dssl.client.screens.SwitchScreenHistory;
import dssl.client.screens.archive.ScreenArchive;
import dssl.client.services.ChannelsScanner;
import dssl.client.services.CloudPeriodicalScaner;
import dssl.client.services.HealthScanner;
import dssl.client.services.SurveyNotificationWorker;
import dssl.client.util.CloudConnectionManager;
import dssl.client.util.StringUtils;
import dssl.client.util.UIHider;
import dssl.client.util.Utils;
import dssl.client.widgets.TouchManagableDrawerLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Provider;

import timber.log.Timber;

/**
 * Screens drive the toolbar, drawer and maintenance alerts through the NavigationBarDelegate and
 * AlertsDelegate methods. The activity also acts as the bottom bar's item listener.
 */
public class MainActivity extends PinCompatActivity implements NavigationBarDelegate,
		AlertsDelegate, BottomNavigationView.OnNavigationItemSelectedListener {

	/**
	 * Same string as the platform's view action; loadFromIntent compares against it to detect deep
	 * links.
	 */
	public static final String ACTION_VIEW = "android.intent.action.VIEW";
	public static final String ACTION_SERVER_VIEW = "com.trassir.SERVER_VIEW";

	/**
	 * Value that the EXTRAS_ATTRIBUTE_COMMAND extra must hold before showServerFromIntent opens a
	 * server.
	 */
	public static final String ATTRIBUTE_SHOW_SERVER = "show_server";

	/**
	 * Custom intent actions dispatched by loadFromIntent; ACTION_ADD_CAMERA only brings the wall
	 * screen forward.
	 */
	public static final String ACTION_ALARM_SETTINGS_VIEW =
			"dssl.client.action.ALARM_SETTINGS_VIEW";
	public static final String ACTION_CLOUD_GET_STARTED =
			"dssl.client.action.CLOUD_GET_STARTED";
	public static final String ACTION_ADD_CAMERA =
			"dssl.client.action.ADD_CAMERA_RESULT";

	/**
	 * Account name that processCloudGetStartedFromIntent compares with the current cloud user.
	 */
	public static final String EXTRA_CLOUD_ACCOUNT = "dssl.client.extra.CLOUD_ACCOUNT";

	public static final long FETCH_LATEST_NEWS_TIMEOUT = 5000L;
	public static final long FETCH_REMOTE_CONFIG_TIMEOUT = 5000L;

	public static final String KEY_DEVICE_ID = "device_id";
	/**
	 * Its value, defaulting to true, becomes the default of the first-launch flag in
	 * isFirstLaunch.
	 */
	private static final String PREFERENCE_KEY_SHOW_WELCOME_PAGE =
			"preference_key_show_welcome_page";
	/**
	 * Event name sent to Firebase In-App Messaging on every resume.
	 */
	private static final String EVENT_MAIN_SCREEN_SHOW = "main_screen_show";

	/**
	 * Deep-link tokens read by parseAction. "a" opens an alarm or a channel; "home" opens the
	 * money section only with type=money_statement.
	 */
	private static final String TRASSIR_ACTION_REDIRECT = "home";
	private static final String TRASSIR_ACTION_VIEW_ALARM = "a";
	private static final String TRASSIR_ACTION_TYPE_MONEY = "money_statement";

	private static final String EMPTY_ACTIVITY_TITLE = "";

	/**
	 * Positions in deep-link paths of the form /a/<server>/<channel>[/<timestamp>] or /a/<alarm
	 * id>. Segment 0 is always the action token.
	 */
	private static final int SERVER_GUID_SEGMENT_INDEX = 1;
	private static final int CHANNEL_GUID_SEGMENT_INDEX = 2;
	private static final int ALARM_ID_SEGMENT_INDEX = 1;
	private static final int TIMESTAMP_SEGMENT_INDEX = 3;

	/**
	 * Key of the first-launch flag in the default shared preferences; it is written false once the
	 * coordinator starts.
	 */
	private static final String IS_FIRST_LAUNCH = "first_launch";

	/**
	 * Set when onSettingsLoaded finishes its one-time setup and cleared in onDestroy. Together
	 * with context == this, it tells whether this instance is the initialised one.
	 */
	private static boolean init = false;
	/**
	 * Static handler on the main looper behind both runOnMainThread variants. onStop clears every
	 * pending callback on it, whoever posted it.
	 */
	private static Handler user_interface_handler = new Handler(Looper.getMainLooper());
	/**
	 * Shared screen state. showChannelFromIntent writes the wall pager state and the archive state
	 * at key 0 here before showing the wall.
	 */
	public static SwitchScreenHistory screen_history = new SwitchScreenHistory();
	/**
	 * Replaced on each onResume and unregistered in onPause.
	 */
	public static NetworkAvailability.Receiver availabilityReceiver = null;
	/**
	 * Activity last passed through onCreate. The static helpers isTablet, isPhoneDevice,
	 * isTabletDefaultOrientation and increaseDebugSecretCounter read it.
	 */
	public static Context context = null;
	/**
	 * Filled with the default display's metrics in onCreate.
	 */
	public static DisplayMetrics display_metrics = new DisplayMetrics();
	/**
	 * Main thread's group, captured in setupToolbar; the debug overlay counts and lists its
	 * threads.
	 */
	public static ThreadGroup thread_group = null;
	/**
	 * Time of the last call to doubleBackPressedConfirmed.
	 */
	public static long touchToExitTime = 0L;
	/**
	 * Hidden debug level, raised and persisted by increaseDebugSecretCounter. The toolbar long
	 * press needs at least 3, and the overlay lists threads above 4, shows logcat above 8 and
	 * restarts logcat periodically above 10.
	 */
	public static int touchSecretCounter = 0;

	public static enum BillingIntentCodes {
		SUCCESS,
		UNSUCCESS_COULD_NOT_BUY,
		UNSUCCESS_COULD_NOT_CONSUME,
		UNSUCCESS_JSON_EXCEPTION,
		UNSUCCESS_REMOTE_EXCEPTION
	}

	public static int GOOGLE_PLAY_BILLING_INTENT_CODE = 1001;

	public static String EXTRAS_ATTRIBUTE_COMMAND = "ru.dssl.android.command";
	public static String EXTRAS_ATTRIBUTE_SERVER_ID = "ru.dssl.android.server_id";
	public static String EXTRAS_ATTRIBUTE_SERVER_FROM_CLOUD = "ru.dssl.android.server_from_cloud";

	/**
	 * Field-injected dependencies. mCloud and mSettings are handed to the coordinator at the end
	 * of onCreate, so they must already be set by then.
	 */
	@Inject Settings mSettings;
	@Inject Cloud mCloud;
	@Inject Connection mConnection;
	@Inject SubscriptionWindow mSubscriptionWindow;
	@Inject FirebaseFirestore mFirestore;
	@Inject FirebaseRemoteConfig remoteConfig;
	@Inject BillingManager billingManager;
	@Inject LicenseManager licenseManager;
	@Inject CloudPeriodicalScaner cloudPeriodicalScanner;
	@Inject HealthScanner healthScanner;
	@Inject AlarmsRepository alarmsRepository;
	@Inject ChannelsScanner channelsScanner;
	@Inject WorkManager mWorkManager;

	@Inject
	CloudConnectionManager cloudConnectionManager;

	@Inject
	NewsRepository newsRepository;

	@Inject
	Provider<NewsRepository> newsRepositoryProvider;

	/**
	 * Set by onSettingsLoaded. Until then the cloud, alarm, banner and survey helpers return
	 * early, and each onStart asks the settings cache to load again.
	 */
	private boolean isSettingsLoaded = false;
	/**
	 * Both flags must be true before the pre-draw listener set in onCreate lets the content draw;
	 * onFragmentReady sets isUILoaded.
	 */
	protected boolean isUILoaded = false;
	protected boolean isNewsProcessed = false;

	/**
	 * Lazy, so the Tube is obtained only when onStop first calls get() to suspend it.
	 */
	@Inject Lazy<Tube> tube;

	private TrassirNavigationBar mNavigationBarFragment;
	private TouchManagableDrawerLayout drawer;
	private ConstraintLayout rootView;

	/**
	 * A non-null value means the subscription is live, so the creating helpers return instead of
	 * subscribing twice. The alarm counter lives from updateAlarmSection to onStop, the
	 * maintenance one until onPause, and the keyboard one from onCreate to onDestroy.
	 */
	private Disposable alarmsUnreadCounterDisposable = null;
	private Disposable maintenanceNodesDisposable = null;
	private Disposable keyboardVisibilityChangesDisposable = null;

	/**
	 * Starts at false so the combineLatest in updateMaintenanceBanner has a value before
	 * setCloudMaintenanceAlertsForced is first called. True lets the banner show even when cloud
	 * updates are disabled.
	 */
	private BehaviorSubject<Boolean> isCloudMaintenanceAlertsForced =
			BehaviorSubject.createDefault(false);

	/**
	 * The coordinator casts this object to NavigationGlobalDirections, so the RootNavigation
	 * implementation must also implement that interface.
	 */
	private RootNavigation rootNavigation = null;
	private CoordinatorRoot coordinatorRoot = null;
	private BottomBarDelegate bottomBarDelegate = null;
	private BottomNavigationView bottomNavigationView;
	/**
	 * Style 0 shows the toolbar with an opaque background; any other value hides its title and
	 * custom view and makes it transparent. While the style is nonzero, updateActionBar leaves the
	 * display flags alone.
	 */
	private int currentNavigataionBarStyle = 0;

	/**
	 * The initial set is cloned from the root container in initViews and restored for style 0. The
	 * no-toolbar set is built lazily by getRootViewNoToolbarConstraints.
	 */
	private ConstraintSet rootViewInitialConstraints = new ConstraintSet();
	private ConstraintSet rootViewNoToolbarConstraints = null;

	private boolean isKeyboardVisible = false;
	/**
	 * Starts false, so a first session event that reports the cloud offline changes nothing.
	 */
	private boolean lastCloudOnlineStatus = false;

	private SharedPreferences applicationSettings = null;
	private TransitionDrawable in_transition = null;
	public Toolbar mToolbar;
	private TextView debug_info_view = null;
	/**
	 * Non-null while the debug overlay is refreshing. The toolbar long press toggles it, and
	 * onPause stops it.
	 */
	private Timer memTimer = null;

	private LockManager<AppLockActivity> lockManager = null;

	private UIHider uiHider = null;

	/** The screens' navigation goes on in the activity recreated after a rotation. */
	@Override public Object onRetainCustomNonConfigurationInstance() {
		return rootNavigation;
	}

	@Override public void onUserInteraction() {
		// Forwards every touch or key interaction to the navigation. rootNavigation is set early
		// in onCreate, so it is present here.
		rootNavigation.onUserInteraction();
	}

	public void onBackPressed() {
		// An open drawer takes the back press; only when it is closed does the navigation handle
		// back.
		if (mNavigationBarFragment.isDrawerOpen()) {
			mNavigationBarFragment.closeDrawer();
			return;
		}
		rootNavigation.onBackPressed();
	}

	public void onChangeHealthNotificationLevel() {
		healthScanner.onNotificationLevelChanged(mSettings.app.health_notification_level);
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only configurations with a defined orientation close the drawer; ORIENTATION_UNDEFINED
		// leaves it as it is.
		if (newConfig.orientation != Configuration.ORIENTATION_UNDEFINED) {
			mNavigationBarFragment.closeDrawer();
		}
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Timber.d("onNewIntent");
		// Only the initialised current instance handles a new intent; intents that arrive before
		// its setup finishes are not dispatched here.
		if (init && context == this) {
			loadFromIntent(intent);
		}
	}

	@Override public void startActivity(Intent intent) {
		Timber.d("startActivity");
		try {
			// Clears an explicit component whose short class name equals the string below, so the
			// system resolves the intent itself. If no activity can handle the intent, a chooser
			// is started instead.
			if (intent.getComponent() != null &&
					".HtcLinkifyDispatcherActivity".equals(intent.getComponent().getShortClassName())) {
				intent.setComponent(null);
			}
			super.startActivity(intent);
		} catch (ActivityNotFoundException ignore) {
			super.startActivity(Intent.createChooser(intent, null));
		}
	}

	@Override public void setTitle(String title) {
		// A text title and a custom view are exclusive: each setter passes null for the other, and
		// in style 0 updateActionBar hides the null one.
		updateActionBar(title, null);
	}

	@Override public void setCustomTitleView(View customView) {
		updateActionBar(null, customView);
	}

	@Override public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Maps the bottom-bar ids to root screen indexes 0–3, the inverse of
		// setSelectedAtBottomNavigation. An unknown id returns false, so the bar does not select
		// it.
		int index = 0;

		switch (item.getItemId()) {
			case R.id.menu_action_wall:
				index = 0;
				break;
			case R.id.menu_action_review:
				index = 1;
				break;
			case R.id.menu_action_alarms:
				index = 2;
				break;
			case R.id.menu_action_settings:
				index = 3;
				break;
			default:
				return false;
		}

		rootNavigation.onRootScreenSelected(index);
		return true;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		// Set first so that isPhoneDevice below, and any static helper called during creation,
		// sees this activity.
		context = this;
		// Installed before super.onCreate, as the splash screen library requires.
		SplashScreen.installSplashScreen(this);
		// Before super.onCreate, where the screens restored after a recreation attach to it.
		rootNavigation = new RootNavigationImpl(this);
		// rootNavigation exists before this call, and onRetainCustomNonConfigurationInstance hands
		// the same object to the recreated activity.
		super.onCreate(savedInstanceState);

		// We want to control title
		super.setTitle(EMPTY_ACTIVITY_TITLE);

		// Phones are locked to portrait
		if (isPhoneDevice()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final View content = findViewById(android.R.id.content);
		// A pre-draw listener that returns false cancels the frame, so the content stays undrawn
		// and the splash remains until both flags are true.
		content.getViewTreeObserver().addOnPreDrawListener(() -> isUILoaded && isNewsProcessed);

		setContentView(R.layout.activity_main);

		// Fills the shared static metrics with the default display's values.
		getWindowManager().getDefaultDisplay().getMetrics(display_metrics);

		// initViews must come first: the drawer setup needs drawer, setupToolbar uses mToolbar,
		// and the bottom bar delegate needs bottomNavigationView.
		initViews();
		setUpNavigationDrawer();

		Timber.i("activity.onCreate");

		keyboardVisibilityChangesDisposable = WindowUtils
				.getKeyboardVisibilityChangesObservable(getWindow())
				.subscribe(this::onKeyboardVisibilityChanged);

		setupToolbar();

		uiHider = new UIHider(this);
		bottomBarDelegate = new BottomBarDelegateImpl(this, bottomNavigationView);
		rootNavigation.setBottomBarDelegate(bottomBarDelegate);

		// Created last because it needs the injected cloud and settings and the already built root
		// navigation.
		coordinatorRoot = new CoordinatorRootImpl(this, mCloud, mSettings,
				(NavigationGlobalDirections) rootNavigation
		);
	}

	@Override public void onStart() {
		super.onStart();

		// Loading starts on the first start, and since only onSettingsLoaded sets the flag, later
		// starts retry until it has completed.
		if (! isSettingsLoaded) {
			mSettings.loadCache(this::onSettingsLoaded);
			MainActivityKt.loadNewsConfig(this);
		}

		// These helpers return early before the settings load; onSettingsLoaded calls them again
		// once they have.
		scheduleSurveyNotificationIfAny();

		Timber.i("activity.onStart");
		startCloudConnectionManager();
		updateAlarmSection();
	}

	@Override protected void onResume() {
		// A fresh receiver on each resume, paired with the unregister in onPause.
		availabilityReceiver = new NetworkAvailability.Receiver();
		registerReceiver(availabilityReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
		);

		super.onResume();

		subscribeOnCloudEvents();
		Timber.i("activity.onResume");

		FirebaseInAppMessaging.getInstance().triggerEvent(EVENT_MAIN_SCREEN_SHOW);

		updateMaintenanceBanner();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(availabilityReceiver);

		// Stops banner updates while paused. The field is reset to null so the next
		// updateMaintenanceBanner subscribes again.
		if (maintenanceNodesDisposable != null) {
			maintenanceNodesDisposable.dispose();
			maintenanceNodesDisposable = null;
		}

		SubscriptionWindow.getCloudSubscription().unsubscribe(this);
		Timber.i("activity.onPause");

		// super.onPause sits in finally, so it runs even if stopping the debug timer throws.
		try {
			if (memTimer != null) {
				debug_info_view.setVisibility(View.GONE);
				memTimer.cancel();
				memTimer.purge();
				memTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onPause();
		}
	}

	@Override public void onStop() {
		Timber.i("activity.onStop");

		// The handler is static, so this drops every pending main-thread post, including delayed
		// ones from other callers.
		if (user_interface_handler != null) {
			user_interface_handler.removeCallbacksAndMessages(null);
		}

		// onStart restarts the cloud connection manager once the settings are loaded.
		tube.get().suspendAll();
		cloudConnectionManager.finish();

		// Nulled so the next onStart's updateAlarmSection subscribes again.
		if (alarmsUnreadCounterDisposable != null) {
			alarmsUnreadCounterDisposable.dispose();
			alarmsUnreadCounterDisposable = null;
		}

		super.onStop();
	}

	@Override public void onRestart() {
		super.onRestart();
		Timber.i("activity.onRestart");
	}

	@Override protected void onDestroy() {
		Timber.i("activity.onDestroy");
		mConnection.cancelAllRequests();

		// Removed under the same toggle that onSettingsLoaded checks when adding it.
		if (FeatureToggleRegistry.isAlarmsEnabled()) {
			getLifecycle().removeObserver(alarmsRepository);
		}

		if (keyboardVisibilityChangesDisposable != null) {
			keyboardVisibilityChangesDisposable.dispose();
			keyboardVisibilityChangesDisposable = null;
		}

		super.onDestroy();
		// Cleared so the next activity instance repeats the one-time setup in onSettingsLoaded.
		init = false;

		// The billing manager was bound in onSettingsLoaded; it is closed and dropped with the
		// activity.
		billingManager.close();
		billingManager = null;
	}

	private void onKeyboardVisibilityChanged(boolean newState) {
		// Stored first so isKeyboardVisible() reports the new state when the delegate recomputes
		// the bottom bar.
		isKeyboardVisible = newState;
		bottomBarDelegate.updateBottomNavigationVisibility();
	}

	@Subscribe
	@UiThread
	public void onCloudSessionAvailableEvent(SessionAvailableEvent event) {
		boolean isOnline = mCloud.isOnline();
		// Acts only on a change of state, and then only when the alarms feature is on. Example:
		// events seen as online, online, offline start the alarm updates once and stop them once.
		if (isOnline == lastCloudOnlineStatus) return;

		lastCloudOnlineStatus = isOnline;
		if (FeatureToggleRegistry.isAlarmsEnabled()) {
			if (isOnline) {
				alarmsRepository.startUpdates();
			} else {
				alarmsRepository.stopUpdates();
			}
		}
	}

	/**
	 * With no context, isTablet gives false and isPhoneDevice gives true, so the device counts as
	 * a phone until an activity is created.
	 */
	public static boolean isTablet() {
		return (context != null && Utils.isTabletDevice(context));
	}

	public static boolean isPhoneDevice() {
		return (context == null) || Utils.isPhoneDevice(context);
	}

	// True when the device's natural (rotation 0) orientation is landscape
	public static boolean isTabletDefaultOrientation() {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Configuration conf = context.getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();
		// Example: rotation 0 with a landscape configuration gives true; rotation 90 with a
		// portrait configuration also gives true; rotation 90 with a landscape configuration gives
		// false.
		return (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
				ConfigurationUtils.isLandscape(conf)) ||
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
						ConfigurationUtils.isPortrait(conf)));
	}

	public void onFragmentReady() {
		// If the news is already processed, the news dialog opens now, once the screens are ready.
		isUILoaded = true;

		if (isNewsProcessed) {
			coordinatorRoot.showNewsDialog(newsRepository.getLatestNewsIdToShow());
		}
	}

	public void setFullscreenMode(boolean isFullscreen) {
		if (uiHider != null) {
			uiHider.setFullscreen(isFullscreen);
		}
	}

	public RootNavigation getNavigationRoot() {
		return rootNavigation;
	}

	public CoordinatorRoot getCoordinatorRoot() {
		return coordinatorRoot;
	}

	public BottomBarDelegate getBottomBarDelegate() {
		return bottomBarDelegate;
	}

	private void updateActionBar(String title, View customView) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Outside style 0 the display flags stay off, but the title and view are still stored,
			// so setNavigationBarStyle(0) can later show a stored custom view.
			if (currentNavigataionBarStyle != 1) {
				actionBar.setDisplayShowTitleEnabled(title != null);
				actionBar.setDisplayShowCustomEnabled(customView != null);
			}

			actionBar.setTitle(title);
			actionBar.setCustomView(customView);
		}
	}

	private void scheduleSurveyNotificationIfAny() {
		// Does nothing before the settings load or when remote config has no survey. The unique
		// work is named by the survey URL with KEEP, so repeated onStart calls never requeue a
		// survey that is still pending; it fires after 25 s.
		if (! isSettingsLoaded) return;

		SurveyConfig config = ConfigUtils.getSurveyConfig(remoteConfig);

		if (config == null) return;

		OneTimeWorkRequest request =
				new OneTimeWorkRequest.Builder(SurveyNotificationWorker.class)
						.setInitialDelay(25, TimeUnit.SECONDS)
						.setInputData(SurveyNotificationWorker.Companion.createInputData(config))
						.build();

		mWorkManager.enqueueUniqueWork(config.getUrl(), ExistingWorkPolicy.KEEP, request);
	}

	private enum IntentAction {
		VIEW_ALARM,
		MONEY,
		UNKNOWN
	}

	/**
	 * The first path segment picks the action; with an empty path the host does
	 * (trassir://home?...). "home" also needs type=money_statement in the query. Any other value
	 * gives UNKNOWN.
	 */
	private IntentAction parseAction(Intent intent) {
		Uri data = intent.getData();
		if (data == null) return IntentAction.UNKNOWN;

		List<String> pathSegments = data.getPathSegments();
		String action = pathSegments.isEmpty() ? data.getHost() : pathSegments.get(0);
		if (action == null) return IntentAction.UNKNOWN;

		if (action.equals(TRASSIR_ACTION_VIEW_ALARM)) {
			return IntentAction.VIEW_ALARM;
		} else if (action.equals(TRASSIR_ACTION_REDIRECT)) {
			String type = data.getQueryParameter("type");
			if (TRASSIR_ACTION_TYPE_MONEY.equals(type)) {
				return IntentAction.MONEY;
			} else {
				return IntentAction.UNKNOWN;
			}
		} else {
			return IntentAction.UNKNOWN;
		}
	}

	private boolean showAlarmFromIntent(Intent intent) {
		Uri data = intent.getData();
		if (data == null) return false;
		List<String> pathSegments = data.getPathSegments();

		// The alarm form needs exactly two segments, with the id parsed from segment 1: /a/42
		// gives 42. A non-numeric id returns false, so loadFromIntent then tries the channel form.
		if (pathSegments.size() != 2) return false;
		long id;
		try {
			id = Long.valueOf(pathSegments.get(ALARM_ID_SEGMENT_INDEX));
		} catch (NumberFormatException nfe) {
			return false;
		}

		// Selects the alarms tab (index 2) before navigating to the alarm details.
		setSelectedAtBottomNavigation(2);

		rootNavigation.navigateTo(
				new NavigationUtils.Destination.AlarmDetails(id)
		);

		return true;
	}

	private boolean showChannelFromIntent(Intent intent) {
		Uri data = intent.getData();
		if (data == null) return false;
		List<String> pathSegments = data.getPathSegments();
		int segmentsSize = pathSegments.size();

		// At least three segments are needed, and a fourth is the timestamp. /a/S/C opens live
		// video; /a/S/C/T also stores an archive state at key 0 dated T.
		if (segmentsSize < 3) return false;
		String serverGuid = pathSegments.get(SERVER_GUID_SEGMENT_INDEX);
		String channelGuid = pathSegments.get(CHANNEL_GUID_SEGMENT_INDEX);
		String timestamp = segmentsSize > 3 ? pathSegments.get(TIMESTAMP_SEGMENT_INDEX)
				: null;

		ChannelId channelId = new ChannelId(channelGuid, serverGuid);
		MainActivity.screen_history.wallVideoPagerState = new ScreenVideoPager.State(channelId);

		if (timestamp != null) {
			ScreenArchive.State state = new ScreenArchive.State(channelId);
			state.setDate(timestamp);
			MainActivity.screen_history.archiveStates.put(0, state);
		} else {
			// Without a timestamp, any archive state left by an earlier link is removed, so the
			// wall opens live video.
			MainActivity.screen_history.archiveStates.delete(0);
		}

		coordinatorRoot.showWallScreen();
		return true;
	}

	private boolean showServerFromIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) return false;

		String command = extras.getString(EXTRAS_ATTRIBUTE_COMMAND);
		String serverId = extras.getString(EXTRAS_ATTRIBUTE_SERVER_ID);
		boolean isFromCloud = extras.getBoolean(EXTRAS_ATTRIBUTE_SERVER_FROM_CLOUD, false);

		// The extras are removed even when the command is rejected. On success, setIntent(null)
		// also stops selectStartingScreen or a later check from handling the same intent again.
		intent.removeExtra(EXTRAS_ATTRIBUTE_COMMAND);
		intent.removeExtra(EXTRAS_ATTRIBUTE_SERVER_ID);
		intent.removeExtra(EXTRAS_ATTRIBUTE_SERVER_FROM_CLOUD);

		if (command == null || serverId == null || ! command.equals(ATTRIBUTE_SHOW_SERVER)) {
			return false;
		}

		Timber.i("activity.showServerFromIntent");
		setIntent(null);
		setSelectedAtBottomNavigation(3);

		Server server;

		// Cloud servers are looked up by connection and others by strong server. Only a
		// Registrator opens details; otherwise the method still returns true with just the
		// settings tab selected.
		if (isFromCloud) {
			server = mSettings.getServerConnection(serverId);
		} else {
			server = mSettings.getStrongServer(serverId);
		}

		if (server instanceof Registrator) {
			coordinatorRoot.showFromSettings(
					new ScreenSetup.SettingsSubScreen.RegistratorDetails((Registrator) server)
			);
		}

		return true;
	}

	private boolean processCloudGetStartedFromIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		if (extras == null) return false;
		String cloudAccountSent = extras.getString(EXTRA_CLOUD_ACCOUNT, "");

		// An enabled cloud is disabled first and marked as a user logout. A matching account is
		// then re-enabled with invalid logins ignored; otherwise the credentials are cleared and
		// cloud settings open.
		if (mCloud.enable) {
			mCloud.isUserLogout = true;
			mCloud.disable();
		}

		if (mCloud.getUser().equals(cloudAccountSent)) {
			mCloud.shouldIgnoreInvalidLogin = true;
			mCloud.enable();
			coordinatorRoot.showWallScreen();
		} else {
			mCloud.setCredentials("", "");
			coordinatorRoot.showFromSettings(ScreenSetup.SettingsSubScreen.Cloud.INSTANCE);
		}

		return true;
	}

	public void updateAlarmSectionVisibility(boolean visible) {
		MenuItem item = bottomNavigationView.getMenu().findItem(R.id.menu_action_alarms);
		// The menu and window layout are touched only when the visibility actually changes.
		if (item.isVisible() != visible) {
			item.setVisible(visible);
			getWindow().getDecorView().requestLayout();
		}
	}

	public void updateAlarmBadgeCounter(int count) {
		// A positive count fills the drawer counter and the bottom badge. Zero or less clears the
		// drawer text and hides the badge only if one exists, since getBadge does not create one.
		if (count > 0) {
			mNavigationBarFragment.setNavigationItemCounter(
					R.id.menu_action_alarms,
					String.valueOf(count)
			);

			BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.menu_action_alarms);
			badge.setVisible(true);
			badge.setNumber(count);
		} else {
			mNavigationBarFragment.setNavigationItemCounter(R.id.menu_action_alarms, "");

			BadgeDrawable badge = bottomNavigationView.getBadge(R.id.menu_action_alarms);
			if (badge != null) {
				badge.setVisible(false);
			}
		}
	}

	private boolean loadFromIntent(Intent intent) {
		// feature: open live video/archive by deeplink
		// .../a/<server guid>/<channel guid>[/<timestamp>]
		// .../a/<alarm id>
		// trassir://home?type=money_statement
		if (intent != null) {
			// Returns true when the intent was handled, so selectStartingScreen skips the default
			// start. A view intent whose action parses as UNKNOWN falls out of the switch and
			// returns false.
			String action = intent.getAction();

			if (ACTION_VIEW.equals(action)) {
				IntentAction intentAction = parseAction(intent);

				switch (intentAction) {
					case VIEW_ALARM: {
						// The alarm form is tried first; if it rejects the path, the channel form
						// gets the same path.
						return showAlarmFromIntent(intent) || showChannelFromIntent(intent);
					}
					case MONEY: {
						onNavigationDrawerItemSelected(R.id.menu_action_money);
						return true;
					}
				}
			} else if (ACTION_ALARM_SETTINGS_VIEW.equals(action)) {
				coordinatorRoot.showAlarmSettings();
				return true;
			} else if (ACTION_SERVER_VIEW.equals(action)) {
				return showServerFromIntent(intent);
			} else if (ACTION_CLOUD_GET_STARTED.equals(action)) {
				return processCloudGetStartedFromIntent(intent);
			} else if (ACTION_ADD_CAMERA.equals(action)) {
				coordinatorRoot.showWallScreen();
				return true;
			}
		}

		return false;
	}

	public void selectStartingScreen() {
		// A handled intent takes priority over the default start. The coordinator starts only when
		// nothing is shown yet (not after a recreation), and only then is the first-launch flag
		// cleared.
		if (! loadFromIntent(getIntent())) {
			// isEmptyScreen is false after a recreation, because the retained navigation still
			// holds its screens.
			if (rootNavigation.isEmptyScreen()) {
				coordinatorRoot.start();
				setFirstLaunch(false);
			}
		}
	}

	private void setFirstLaunch(Boolean isFirst) {
		// applicationSettings is set in onSettingsLoaded, so this method and isFirstLaunch must
		// not run before it.
		SharedPreferences.Editor editor = applicationSettings.edit();
		editor.putBoolean(IS_FIRST_LAUNCH, isFirst);
		editor.apply();
	}

	public boolean isFirstLaunch() {
		// A stored first-launch value wins. Without one, the welcome-page preference decides,
		// defaulting to true: a fresh install gives true, and after the coordinator starts it
		// gives false.
		boolean isShowWelcome = applicationSettings.getBoolean(
				PREFERENCE_KEY_SHOW_WELCOME_PAGE, true
		);

		return applicationSettings.getBoolean(IS_FIRST_LAUNCH, isShowWelcome);
	}

	@Override public void navigateByMenuItem(int resourceId) {
		onNavigationDrawerItemSelected(resourceId);
	}

	private void addObservers() {
		// The process lifecycle, not the activity's, so these follow the whole app moving between
		// foreground and background. They are added once per init in onSettingsLoaded.
		Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
		lifecycle.addObserver(cloudPeriodicalScanner);
		lifecycle.addObserver(licenseManager);
		lifecycle.addObserver(mSubscriptionWindow);
		lifecycle.addObserver(healthScanner);
		lifecycle.addObserver(channelsScanner);
	}

	private void initViews() {
		bottomNavigationView = findViewById(R.id.bottom_navigation);
		bottomNavigationView.setOnNavigationItemSelectedListener(this);

		rootView = findViewById(R.id.screen_container_1);
		// Captures the layout's constraints before any style change, so style 0 can restore them.
		rootViewInitialConstraints.clone(rootView);
		drawer = findViewById(R.id.drawer_layout);

		mToolbar = findViewById(R.id.main_toolbar);
		setSupportActionBar(mToolbar);
	}

	private void setupToolbar() {
		// Captured here for the debug overlay; the long press below toggles that overlay.
		thread_group = Thread.currentThread().getThreadGroup();

		mToolbar.setLongClickable(true);
		mToolbar.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Below level 3 the long press does nothing and is not consumed.
				if (touchSecretCounter < 3) {
					return false;
				}

				if (debug_info_view == null) {
					// The stub is inflated only once; later presses reuse the view.
					debug_info_view = (TextView) ((ViewStub) findViewById(R.id.debug_stub))
							.inflate();
				}

				if (memTimer == null) {
					debug_info_view.setVisibility(View.VISIBLE);
					memTimer = new Timer("MemoryInfo");
					// Runs every 500 ms starting immediately. Each tick posts the UI work to the
					// view, and the task's fields persist across ticks to keep the logcat process,
					// reader and line buffer.
					memTimer.schedule(new TimerTask() {
						int updateLogcatTimeout = 0;
						Queue<String> queue = null;
						Process process = null;
						BufferedReader bufferedReader = null;
						InputStream stream = null;

						public void run() {
							debug_info_view.post(new Runnable() {
								public void run() {
									StringBuilder sb = new StringBuilder();
									sb.append("Heap alloc ");
									// Heap in use is total minus free, shown against the maximum
									// heap; native use is allocated minus free.
									sb.append(StringUtils.readableFileSize(
											Runtime.getRuntime().totalMemory() -
													Runtime.getRuntime().freeMemory()));
									sb.append(" from ");
									sb.append(StringUtils.readableFileSize(
											Runtime.getRuntime().maxMemory()));
									sb.append("\nNative alloc ");
									sb.append(StringUtils.readableFileSize(
											Debug.getNativeHeapAllocatedSize() -
													Debug.getNativeHeapFreeSize()));

									if (touchSecretCounter > 8) {
										if (process == null) {
											try {
												// "logcat -d" dumps the current log and exits, so
												// the read loop below ends at the end of the stream.
												process = Runtime.getRuntime().exec("logcat -d");
												stream = process.getInputStream();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										if (bufferedReader == null) {
											bufferedReader = new BufferedReader(
													new InputStreamReader(stream));
										}

										if (queue == null) {
											// Keeps only the last 20 lines
											queue = new LinkedList<String>() {
												@Override
												public boolean add(String object) {
													if (size() < 20) {
														return super.add(object);
													}

													super.removeFirst();
													return super.add(object);
												}
											};
										}

										String data;
										try {
											// Reads every line available on this tick into the
											// rolling buffer.
											while ((data = bufferedReader.readLine()) != null) {
												queue.add(data + "\n");
											}
										} catch (IOException e) {
											e.printStackTrace();
										}

										sb.append("\n").append(queue.toString());

										// Advances 500 per tick. It passes 10000 on the 21st tick,
										// about 10.5 s, and only then, with the counter above 10,
										// is the old logcat ended and a fresh one started.
										updateLogcatTimeout += 500;
										if (touchSecretCounter > 10 && updateLogcatTimeout > 10000) {
											updateLogcatTimeout = 0;
											process.destroy();
											try {
												bufferedReader.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
											process = null;
											bufferedReader = null;
										}
									} else {
										try {
											// Levels up to 8 show the thread count instead of
											// logcat; above 4 each thread's state and name follow.
											sb.append("\nThreads ").append(thread_group.activeCount());
											if (touchSecretCounter > 4) {
												int size = thread_group.activeCount();
												Thread[] threads = new Thread[size];
												thread_group.enumerate(threads);
												for (int i = 0; i < size; ++i) {
													Thread th = threads[i];
													sb.append("\n[")
															.append(th.getState().toString())
															.append("] ");
													sb.append(th.getName());
												}
											}
										} catch (Exception ignored) {
										}
									}

									debug_info_view.setTextSize(10);
									debug_info_view.setText(sb.toString());
								}
							});
						}
					}, 0, 500);
				} else {
					// A long press while the overlay runs hides it and stops the timer.
					debug_info_view.setVisibility(View.GONE);
					memTimer.cancel();
					memTimer.purge();
					memTimer = null;
				}

				// Always false, so the long click is never consumed.
				return false;
			}
		});
	}

	private void onSettingsLoaded() {
		isSettingsLoaded = true;

		// The PIN lock is set up on every settings load with PIN enabled, before the
		// once-per-activity guard below.
		if (mSettings.app.enable_pin) {
			lockManager = LockManager.getInstance();
			lockManager.enableAppLock(this, AppLockActivity.class);
			lockManager.showLockActivity(this);
		}

		boolean appIsRunning = init && context == this;
		if (appIsRunning) {
			return;
		}

		init = true;
		// Later code that reads or writes the first-launch flag depends on this being set here.
		applicationSettings = PreferenceManager.getDefaultSharedPreferences(context);

		billingManager.bindToService(this);

		// runOnMainThread runs the block inline when already on the main thread, otherwise it
		// posts it. selectStartingScreen comes last, after observers, cloud wiring and dialogs are
		// in place.
		runOnMainThread(() -> {
			addObservers();
			if (FeatureToggleRegistry.isAlarmsEnabled()) {
				getLifecycle().addObserver(alarmsRepository);
			}

			updateAlarmSection();
			updateMaintenanceBanner();
			subscribeOnCloudEvents();
			startCloudConnectionManager();

			RateAppDialog.onStart(this);
			RateAppDialog.showRateDialogIfNeeded(this);

			scheduleSurveyNotificationIfAny();
			selectStartingScreen();
		});
	}

	private void startCloudConnectionManager() {
		if (! isSettingsLoaded) return;
		cloudConnectionManager.start();
	}

	private void subscribeOnCloudEvents() {
		if (! isSettingsLoaded) return;
		SubscriptionWindow.getCloudSubscription().subscribe(MainActivity.this);
	}

	private void updateAlarmSection() {
		if (! isSettingsLoaded) return;

		if (FeatureToggleRegistry.isAlarmsEnabled()) {
			// The section is made visible before subscribing, and the existing-subscription check
			// keeps a single counter stream across restarts.
			updateAlarmSectionVisibility(true);

			if (alarmsUnreadCounterDisposable != null) {
				return;
			}

			// Observed on the main thread because each count updates views.
			alarmsUnreadCounterDisposable = alarmsRepository.getTotalUnprocessedCount()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this::updateAlarmBadgeCounter);
		}
	}

	@Override
	public void setCloudMaintenanceAlertsForced(boolean forced) {
		isCloudMaintenanceAlertsForced.onNext(forced);
	}

	private void updateMaintenanceBanner() {
		if (! isSettingsLoaded) return;
		if (maintenanceNodesDisposable != null) return;

		// combineLatest emits only after all four sources have emitted once; the pattern building
		// runs on the computation scheduler.
		maintenanceNodesDisposable = Observable.combineLatest(
				isCloudMaintenanceAlertsForced,
				mCloud.getEnableUpdates(),
				mCloud.getNodeUpdates(),
				FirestoreKt.getNodesUnderMaintenanceObservable(mFirestore),
				(isForced, areUpdatesEnabled, nodes, nodesUnderMaintenance) -> {
					final StringBuilder sb = new StringBuilder();
					boolean isEmergencyAlert = false;

					// Builds one regex of alternatives, each ending in ".*", with '*' replaced by
					// ".+". Example: masks ["cloud*", "eu1"] give "cloud.+.*|eu1.*", which matches
					// node "cloud3.x". A lone "*" skips the pattern and shows the banner for any
					// node.
					for (int i = 0; i < nodesUnderMaintenance.size(); ++i) {
						String maskAsPattern = nodesUnderMaintenance.get(i);

						if (maskAsPattern.equals("*")) {
							// Wildcard works fast, no need iterate over patterns
							isEmergencyAlert = true;
							break;
						}

						// Like cloud.* wildcard
						if (maskAsPattern.contains("*")) {
							maskAsPattern = maskAsPattern.replace("*", ".+");
						}

						if (i != 0) {
							sb.append('|');
						}
						sb.append(maskAsPattern);
						sb.append(".*");
					}

					Pattern pattern = Pattern.compile(sb.toString());
					boolean shouldShowBanner = isEmergencyAlert;

					if (! shouldShowBanner) {
						for (String node : nodes) {
							if (pattern.matcher(node).matches()) {
								shouldShowBanner = true;
								break;
							}
						}
					}

					// The banner needs a matching node (or the wildcard) and either forced alerts
					// or cloud updates enabled.
					return shouldShowBanner && (isForced || areUpdatesEnabled);
				})
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						showAlert -> {
							Banner banner = findViewById(R.id.maintenance_banner);
							// show and dismiss are called only when the banner's visibility needs
							// to change.
							if (showAlert) {
								if (! banner.isShown()) banner.show();
							} else {
								if (banner.isShown()) banner.dismiss();
							}
						},
						e -> Timber.e(e, "Maintenance nodes error")
				);
	}

	protected void setUpNavigationDrawer() {
		// Needs drawer from initViews, since setUp receives it.
		mNavigationBarFragment = (TrassirNavigationBar) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mNavigationBarFragment.setUp(R.id.navigation_drawer, drawer);
	}

	public void setSelectedAtBottomNavigation(int item) {
		// Maps indexes 0–3 to bottom-bar ids; other values are ignored. Setting the selected id
		// goes through the bar's listener, so onNavigationItemSelected runs as if tapped.
		int itemId;

		switch (item) {
			case 0:
				itemId = R.id.menu_action_wall;
				break;
			case 1:
				itemId = R.id.menu_action_review;
				break;
			case 2:
				itemId = R.id.menu_action_alarms;
				break;
			case 3:
				itemId = R.id.menu_action_settings;
				break;
			default:
				return;
		}

		bottomNavigationView.setSelectedItemId(itemId);
	}

	private boolean isRootMenuId(int id) {
		// A hidden item counts as non-root, so it goes through the switch in
		// onNavigationDrawerItemSelected.
		MenuItem item = bottomNavigationView.getMenu().findItem(id);
		return item != null && item.isVisible();
	}

	/**
	 * menuItemId is a menu resource id, not an index. Visible bottom-bar items are routed through
	 * the bottom bar so that its selection stays in sync. A hidden item falls through to the
	 * switch.
	 */
	public void onNavigationDrawerItemSelected(int menuItemId) {
		// 'Root' items menu must have other logic
		if (isRootMenuId(menuItemId)) {
			bottomNavigationView.setSelectedItemId(menuItemId);
			return;
		}

		// others menu items
		switch (menuItemId) {
			case R.id.menu_action_news:
				// The feed opens when its toggle is on; otherwise the latest news opens, and
				// nothing happens when there is none.
				if (FeatureToggleRegistry.isNewsFeedEnabled()) {
					rootNavigation.navigateTo(NavigationUtils.Destination.NewsFeed.INSTANCE);
				} else {
					Long id = newsRepository.getLatestNewsId();
					if (id != null) {
						rootNavigation.navigateTo(
								new NavigationUtils.Destination.News(id)
						);
					}
				}
				break;
			case R.id.menu_action_services:
				rootNavigation.navigateTo(NavigationUtils.Destination.MyServices.INSTANCE);
				break;
			case R.id.menu_action_modules:
				rootNavigation.navigateTo(NavigationUtils.Destination.ModulesAdaptive.INSTANCE);
				break;
			case R.id.menu_action_chat:
				coordinatorRoot.showSupportDialog();
				break;
			case R.id.menu_action_signin:
				coordinatorRoot.showFromSettings(ScreenSetup.SettingsSubScreen.Cloud.INSTANCE);
				break;
			case R.id.menu_action_signout:
				mCloud.isUserLogout = true;
				mCloud.disable();
				break;
			case R.id.menu_action_money:
				// A legal entity always gets its own billing screen; otherwise the billing toggle
				// chooses between the billing activity and account management.
				if (mCloud.isLegalEntity) {
					rootNavigation.navigateTo(NavigationUtils.Destination.LegalEntityBilling.INSTANCE);
				} else if (FeatureToggleRegistry.isBillingEnabled()) {
					startActivity(new Intent(this, BillingActivity.class));
				} else {
					rootNavigation.navigateTo(NavigationUtils.Destination.AccountManagement.INSTANCE);
				}
				break;
			case R.id.menu_action_info:
				coordinatorRoot.showFromSettings(ScreenSetup.SettingsSubScreen.About.INSTANCE);
				break;
			default:
				break;
		}
	}

	public void setHealthScannerTimeout(long timeout) {
		healthScanner.setTimeout(timeout);
	}

	@Override public void setNavigationButtonAsUp() {
		if (mNavigationBarFragment != null) {
			mNavigationBarFragment.setNavigationButtonAsUp();
		}
	}

	@Override public void hideActionBarNavigationButton() {
		if (mNavigationBarFragment != null) {
			mNavigationBarFragment.hideActionBarNavigationButton();
		}
	}

	@Override public void setNavigationButtonAsHome() {
		if (mNavigationBarFragment != null) {
			mNavigationBarFragment.setNavigationButtonAsHome();
		}
	}

	@Override public void setNavigationBarStyle(int style) {
		// Repeating the current style does nothing.
		if (style == currentNavigataionBarStyle) return;
		currentNavigataionBarStyle = style;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) return;

		int toolbarBackgroundOpacity;
		boolean setVisible;

		switch (style) {
			case 0: {
				// In style 0 a stored custom view takes precedence: a custom view shows with the
				// title hidden, and without one the title shows.
				setVisible = actionBar.getCustomView() != null;
				toolbarBackgroundOpacity = 255;
				break;
			}
			default: {
				setVisible = false;
				toolbarBackgroundOpacity = 0;
			}
		}

		if (style == 0) {
			actionBar.setDisplayShowTitleEnabled(! setVisible);
			actionBar.setDisplayShowCustomEnabled(setVisible);

			rootViewInitialConstraints.applyTo(rootView);
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(false);

			getRootViewNoToolbarConstraints().applyTo(rootView);
		}

		// mutate() keeps the alpha change on this toolbar's drawable only, not on others sharing
		// its state.
		mToolbar.getBackground().mutate().setAlpha(toolbarBackgroundOpacity);
	}

	@Override public void setUndetectableDrawerZone(float left, float right) {
		drawer.setUndetectableRange(left, right);
	}

	@Override public void clearUndetectableDrawerZone() {
		drawer.clearUndetectableRange();
	}

	@Override public boolean isDrawerOpen() {
		return mNavigationBarFragment != null
				&& mNavigationBarFragment.isDrawerOpen();
	}

	@Override public void setNavigationProgress(float progress) {
		if (mNavigationBarFragment != null) {
			mNavigationBarFragment.setNavigationButtonProgress(progress);
		}
	}

	public boolean isKeyboardVisible() {
		return isKeyboardVisible;
	}

	public boolean isBottomNavigationRequired() {
		return rootNavigation.isBottomNavigationRequired();
	}

	public static boolean isMainThread() {
		return (Looper.myLooper() == Looper.getMainLooper());
	}

	public static void runOnBackgroundThread(final Runnable runnable, String queue_name,
	                                         long start_delay) {
		// Wraps the runnable in a background request named after its class, whose handler runs it.
		// The queue name is set only when non-null and the delay only when positive.
		final Request request = Connection.makeBackgroundRequest(runnable.getClass().getName());
		request.addHandler(new BaseResponseHandler() {
			public void process(Response response) {
				runnable.run();
			}
		});
		if (queue_name != null) {
			request.setQueueName(queue_name);
		}
		if (start_delay > 0) {
			request.setStartDelay(start_delay);
		}
		request.execute();
	}

	public static void runOnBackgroundThread(final Runnable runnable, String queue_name) {
		runOnBackgroundThread(runnable, queue_name, 0);
	}

	public static void runOnBackgroundThread(final Runnable runnable, long delay) {
		runOnBackgroundThread(runnable, null, delay);
	}

	private ConstraintSet getRootViewNoToolbarConstraints() {
		// Cloned from the container at first use. It then chains the banner at the parent top
		// above the toolbar, so the banner sits over the transparent toolbar area.
		if (rootViewNoToolbarConstraints == null) {
			rootViewNoToolbarConstraints = new ConstraintSet();
			rootViewNoToolbarConstraints.clone(rootView);
			rootViewNoToolbarConstraints
					.connect(R.id.maintenance_banner, ConstraintSet.TOP,
							ConstraintSet.PARENT_ID, ConstraintSet.TOP
					);
			rootViewNoToolbarConstraints
					.connect(R.id.maintenance_banner, ConstraintSet.BOTTOM,
							R.id.main_toolbar, ConstraintSet.TOP
					);
			rootViewNoToolbarConstraints
					.connect(R.id.main_toolbar, ConstraintSet.TOP,
							R.id.maintenance_banner, ConstraintSet.BOTTOM
					);
		}

		return rootViewNoToolbarConstraints;
	}

	/**
	 * Logs at error level whenever the wrapped work takes over 10 ms; for example, a 25 ms run
	 * logs "... worked time: 25ms".
	 */
	public static class MainThreadRunnable implements Runnable {
		private Runnable delegate;

		public MainThreadRunnable(Runnable runnable) {
			delegate = runnable;
		}

		public void run() {
			long time = System.currentTimeMillis();
			delegate.run();
			time = System.currentTimeMillis() - time;

			if (time > 10) {
				Log.e("runOnMainThread", delegate.getClass().getName() + " worked time: " + time + "ms");
			}
		}
	}

	public static void runOnBackgroundThread(final Runnable runnable) {
		runOnBackgroundThread(runnable, 0);
	}

	public static void runOnMainThread(Runnable runnable) {
		// Runs inline when already on the main thread, or when the handler is null; otherwise it
		// posts. The delayed variant always posts, even from the main thread.
		if (user_interface_handler != null && ! isMainThread()) {
			user_interface_handler.post(new MainThreadRunnable(runnable));
		} else {
			new MainThreadRunnable(runnable).run();
		}
	}

	public static void runOnMainThread(Runnable runnable, long delay) {
		if (user_interface_handler != null) {
			user_interface_handler.postDelayed(new MainThreadRunnable(runnable), delay);
		}
	}

	public static void increaseDebugSecretCounter() {
		// Needs the static context set. commit writes the new level synchronously.
		touchSecretCounter++;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putInt("preference_key_debug_secret_counter", touchSecretCounter);
		editor.commit();
	}

	public static boolean doubleBackPressedConfirmed() {
		final long TIMEOUT_MS = 2000L;
		// True when the previous call was under 2000 ms ago, and every call resets the time: calls
		// at 0 and 1500 ms give true, at 0 and 2500 ms give false.
		boolean ret = touchToExitTime + TIMEOUT_MS > System.currentTimeMillis();
		touchToExitTime = System.currentTimeMillis();
		return ret;
	}

	private boolean openGLES20Supported() {
		ActivityManager mgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is OpenGL ES 2.0.
		return (mgr.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000);
	}

	public static boolean isInForegroundApp() {
		// True while the whole process is at least STARTED, meaning one of its activities is
		// visible.
		return ProcessLifecycleOwner.get()
				.getLifecycle()
				.getCurrentState()
				.isAtLeast(Lifecycle.State.STARTED);
	}
}
