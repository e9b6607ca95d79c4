/*
 * Keeps the app's single cloud account session: credentials read from preferences, the home nodes
 * found for the account, and the cameras and registrator models those nodes report. A session
 * renewal runs as one request group. First, /home-find on the cloud host (FindCloudHome, possibly
 * repeated on a region host) fills homeNodeSessions and homeNodeConnections under the same
 * "node|account" keys and picks the primary home. Then renewSessionInternal sends /weblogin to
 * each node (WebloginToCloud), and finished weblogins lead to /health per online node
 * (UpdateCloudHealth), then /available-resources and /client-exchange for that node. Progress
 * lives in the per-node JSON flags startingWeblogin, finishWeblogin, updatingHealth and sid, and
 * is reported through setAvailabilty, cloud-subscription events and the Rx subjects; logout and
 * clearInnerStates reset it.
 */
package dssl.client.restful;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dagger.Lazy;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.analytics.CloudRegistratorsCountProperty;
import dssl.client.analytics.CustomTrace;
import dssl.client.auth.SessionKt;
import dssl.client.auth.SessionManager;
import dssl.client.billing.legals.LegalAccountInfo;
import dssl.client.billing.legals.LegalAccountInfoKt;
import dssl.client.cloud.AlarmsRepository;
import dssl.client.cloud.Credentials;
import dssl.client.cloud.PushRecipientRegistry;
import dssl.client.data.CameraRepository;
import dssl.client.data.CloudUserRepository;
import dssl.client.data.ServerRepository;
import dssl.client.eventbus.EventDispatcher;
import dssl.client.eventbus.Produce;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.CloudBalanceChanged;
import dssl.client.events.CloudShutdownEvent;
import dssl.client.events.ConnectivityEvent;
import dssl.client.events.EnumerateCloudCameras;
import dssl.client.events.EnumerateCloudTrassirModels;
import dssl.client.events.ServiceEditEvent;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.events.Subscription;
import dssl.client.events.SubscriptionWindow;
import dssl.client.featuretoggle.FeatureToggleRegistry;
import dssl.client.models.CloudCurrencies;
import dssl.client.models.CloudTariffs;
import dssl.client.models.OauthResponse;
import dssl.client.network.Connection;
import dssl.client.network.Response;
import dssl.client.network.TrassirApi;
import dssl.client.network.handlers.BaseResponseHandler;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.handlers.ResponseHandler;
import dssl.client.network.request.HttpsRequest;
import dssl.client.network.request.Request;
import dssl.client.network.request.RequestGroup;
import dssl.client.util.Optional;
import dssl.client.util.StringUtils;
import dssl.client.util.Utils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * One cloud connection per app component. It extends Server so it shares the availability states,
 * sid and request building of device connections. Through SubscriptionWindow's cloud subscription
 * it is also the producer of session, model, camera and channel events.
 */
@Singleton
public class Cloud extends Server implements CloudContracts {
    private static final String TAG = Cloud.class.getSimpleName();

    /**
     * Resolved on first get(); holds the per-device channel maps that the camera methods here
     * read, replace and remove by camera id.
     */
    private Lazy<Settings> settings;
    /**
     * Creates one Server per home node while /home-find replies are parsed in FindCloudHome and
     * FindSharedHome.
     */
    private DeviceFactory deviceFactory;
    private ServerRepository serverRepository;
    private CameraRepository cameraRepository;
    private CloudUserRepository cloudUserRepository;
    private AlarmsRepository alarmsRepository;
    private PushRecipientRegistry pushRecipientRegistry;

    /**
     * Registrator models keyed by connection key. Every read and write holds modelsGuard, and
     * callers that iterate get a copy from copyOfTrassirModels so that events are sent without the
     * lock held.
     */
    private HashMap<String, CloudTrassirModel> models;
    private ReentrantLock modelsGuard;

    /**
     * Cameras keyed by camera.connectionKey(), guarded by camerasGuard. After a logout that is not
     * a user logout, the map holds CloudCameraPlaceholder entries until every node's health has
     * completed and removeCameraPlaceholders drops them.
     */
    private HashMap<String, CloudCamera> cameras = null;
    private ReentrantLock camerasGuard = new ReentrantLock();
    /**
     * Connection key of a camera mapped to the ids of its channels that are streaming now. An
     * emptied set lets didStopStreamCameraChannel disable the camera after a delay.
     */
    private HashMap<String, Set<String>> streamingCameraChannels;
    /**
     * Device guids asked to stream before their camera was known. The set is created on first use,
     * emptied of a guid when that camera arrives or is forgotten, and dropped to null by shutdown.
     */
    private Set<String> waitingStreamingCamera;

    /**
     * Key returned by /oauth. updateCredentials uses it as the auth key only when password is
     * blank; null and "" both count as empty in oauthIsEmpty.
     */
    private String oauthKey;

    /**
     * Sent as guest_key in weblogin, with null sent as empty. The automatic weblogin to all homes
     * after /home-find starts only while this is null: at start, and after logout.
     */
    public String guestKey = null;
    public boolean supportMultiaccount = false;
    /**
     * Host of the account's own primary home node. While it is set, makeRequest sends every cloud
     * request there instead of the default address. A 404 from /home-find sets it to address.
     */
    public String primaryHome = null;
    /**
     * Region of the primary home. While null, the first primary home in a /home-find reply is
     * taken; getPrimaryRegion falls back to address.
     */
    private String primaryRegion = null;
    /**
     * Account of the primary home. Together with primaryHome it forms the "node|account" key under
     * which requestBalanceRefresh finds the primary node connection.
     */
    public String primaryAccount = null;
    /**
     * Region host from a /home-find entry that has a region but no node. makeRequest uses it only
     * while primaryHome is null.
     */
    public String redirect = null;
    /**
     * Session key "node|account" mapped to the home object from /home-find plus the flags sid,
     * startingWeblogin, finishWeblogin, updatingHealth and is_mine. Resets assign a new object, so
     * loops already holding the old one keep iterating it.
     */
    public JSONObject homeNodeSessions = null;
    public boolean regionRedirect = false;
    /**
     * Set true once every node's health request has completed. It makes isActiveConnectingNow
     * false even if the inherited state still says connecting.
     */
    public boolean areUpdatedDevices = false;
    public boolean isLegalEntity = false;
    public boolean partner = false;
    public boolean paySystemEnable = true;
    /**
     * Callers set this before logout to mark a logout the user asked for. logout then drops
     * placeholders, channels and alarms instead of keeping them, and clears the flag.
     */
    public boolean isUserLogout = false;
    /**
     * When true, a "bad username or password" weblogin failure clears the error and renews the
     * session instead of marking the cloud inactive.
     */
    public boolean shouldIgnoreInvalidLogin = false;
    /**
     * One Server per home node under the same keys as homeNodeSessions. Weblogin, health and
     * node-scoped requests are built from these connections.
     */
    private ConcurrentHashMap<String, Server> homeNodeConnections = null;
    /**
     * True from the start of a renewal's /home-find until FindCloudHome or FindRegionNodes finish
     * it. While true, renewSessionInternal does not start node weblogins.
     */
    private boolean homeFindNow = false;
    /**
     * NONE makes renewSessionInternal return at once. UNKNOWN, or GOOGLE with silent login, and no
     * oauth key, turns a renewal into a silent Google sign-in. Stored in preferences by enum name.
     */
    private AuthenticationMethod authenticationMethod = AuthenticationMethod.UNKNOWN;

    /**
     * Health group of the last runUpdateHealthRequests call that had a request. updateHealths
     * re-executes it when idle instead of building a new one.
     */
    private RequestGroup healthCloudHomeRequests = null;
    /**
     * Group of /home-find requests nested in the renew group. It is created once per renewal and
     * read by the shared-home and redirect lookups.
     */
    private RequestGroup findCloudRegionRequests = null;
    /**
     * Group for region-redirect /home-find requests. FindRegionNodes executes it once the first
     * /home-find completes.
     */
    private RequestGroup regionCloudHomeRequests = null;
    /**
     * Allows renewSessionInternal to try a silent Google sign-in. A successful /oauth clears it
     * and logout sets it again.
     */
    private boolean silentLogin = true;

    /**
     * Balance values come from setBalanceInformation. An empty currency means unknown and triggers
     * a /currencies request there.
     */
    private float balance = 0.f;
    private float negativeBalance = 0.f;
    private String currency = "";
    /**
     * BehaviorSubject, so a new subscriber gets the latest user name at once.
     */
    private Subject<String> userUpdates = BehaviorSubject.create();
    /**
     * Receives an event only when UpdateCloudHealth.reset sees every node's health done.
     */
    private Subject<SessionAvailableEvent> cloudEvents = BehaviorSubject.create();
    /**
     * Addresses of the current home nodes. Starts empty and is emptied again on user logout.
     */
    private Subject<Set<String>> userNodes = BehaviorSubject.createDefault(Collections.emptySet());
    /**
     * Holds an empty Optional whenever the credential parts are incomplete. getCredentials hides
     * those values.
     */
    private BehaviorSubject<Optional<Credentials>> credentialsSubject = BehaviorSubject.create();

    private LegalAccountInfo legalAccountInfo = null;
    private GoogleSignInClient googleSignInClient;

    /**
     * Set when setCredentials switches to another user. getLaunchType reports PEONEER until the
     * next sign-in trace finishes.
     */
    private boolean isAccountChanged;
    /**
     * Makes subscribeToEvents and unsubscribeFromEvents idempotent, so the connectivity
     * subscription is registered at most once.
     */
    private boolean subscribed;
    private boolean isUpdated = false;
    /**
     * Counters for the session trace: one counts WAIT_RECONNECTING_TIMEOUT states, the other each
     * AVAILABLE state reached while a sign-in trace was open.
     */
    private int sessionFailsConnectingCount;
    private int sessionSuccessfullyConnectedCount;

    private FirebaseAnalytics analytics;
    private SharedPreferences applicationSettings;
    private Context context;

    /**
     * Parallel lists filled by GetAvailableTimezones, matched by index. Both are null until
     * loaded, and again when a reply is empty or fails to parse.
     */
    private List<String> timezoneNames = null,
                         timezoneUTCs = null;
    /**
     * Sign-in trace runs from the first connecting state to AVAILABLE; the session trace then runs
     * until the cloud becomes unavailable.
     */
    private CustomTrace traceSignIn,
                        traceSession;

    /**
     * Restores state from default shared preferences. analytics and enable are assigned before
     * setUser because setUser calls updateCloudUserProperty, which reads both.
     */
    @Inject
    public Cloud(Context context,
                 Connection connection,
                 PushRecipientRegistry pushRecipientRegistry,
                 Lazy<Settings> settings,
                 DeviceFactory deviceFactory,
                 ServerRepository serverRepository,
                 CameraRepository cameraRepository,
                 CloudUserRepository cloudUserRepository,
                 AlarmsRepository alarmsRepository) {
        models = null;
        modelsGuard = new ReentrantLock();

        cameras = null;
        camerasGuard = new ReentrantLock();
        streamingCameraChannels = null;
        waitingStreamingCamera = null;

        this.context = context;
        this.settings = settings;
        this.pushRecipientRegistry = pushRecipientRegistry;
        this.deviceFactory = deviceFactory;
        this.serverRepository = serverRepository;
        this.cameraRepository = cameraRepository;
        this.cloudUserRepository = cloudUserRepository;
        this.alarmsRepository = alarmsRepository;

        // The connection has to be set before anything builds a request through makeRequest.
        setConnection(connection);
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.applicationSettings = PreferenceManager.getDefaultSharedPreferences(context);
        prepareGoogleSignIn();

        homeNodeSessions = new JSONObject();
        homeNodeConnections = new ConcurrentHashMap<>();

        id = "cloud";
        setSdkPort(443);

        // The cloud starts disabled unless a previous saveToPreferences stored true.
        enable = applicationSettings.getBoolean("preference_key_cloud_enable", false);
        cloudAddressFromSettings();
        // setUser also emits on userUpdates and credentialsSubject; with no primaryHome yet, the
        // credentials emitted are empty.
        setUser(applicationSettings.getString("preference_key_cloud_account", context.getString(R.string.default_cloud_user)));
        setPassword(applicationSettings.getString("preference_key_cloud_password", context.getString(R.string.default_cloud_password)));
        // The stored value must be an enum constant name, as saveToPreferences writes it; any
        // other text makes valueOf throw IllegalArgumentException.
        authenticationMethod = AuthenticationMethod.valueOf(applicationSettings.getString("preference_key_cloud_auth_type", AuthenticationMethod.UNKNOWN.toString()));
        models = new HashMap<>();
        cameras = new HashMap<>();
        streamingCameraChannels = new HashMap<>();

        // Publishes the restored enable flag on the inherited enableUpdates subject.
        enableUpdates.onNext(enable);
        // Its producers (registrator models, cameras) answer whoever subscribes to the cloud's events.
        SubscriptionWindow.getCloudSubscription().subscribe(this);
    }

    public void saveUser() {
        cloudUserRepository.saveUser(user);
    }

    public boolean isUserLegalEntity() {
        return isLegalEntity;
    }

    /**
     * Compares ignoring case with the demo user name from resources.
     */
    public boolean isDemoAccount() {
        return user.equalsIgnoreCase(context.getResources().getString(R.string.demo_user));
    }

    public boolean isSilentLogin() {
        return silentLogin;
    }

    @Override
    public boolean isUserSignedIn() {
        // Signed in requires both the enabled flag and a non-empty user name; a restored user
        // alone does not count.
        return this.enable && this.user.length() > 0;
    }

    public void setSilentLogin(boolean silent) {
        silentLogin = silent;
    }

    public boolean isPartner() {
        return partner;
    }

    public boolean isPaySystemEnable() {
        return paySystemEnable;
    }

    public GoogleSignInClient getGoogleSignInClient() {
        return googleSignInClient;
    }

    public AuthenticationMethod getAuthenticationMethod() {
        return authenticationMethod;
    }

    /**
     * Observed on the computation scheduler, so subscribers never run on the thread that called
     * setUser.
     */
    public Observable<String> getUserUpdates() {
        return userUpdates.observeOn(Schedulers.computation());
    }

    public LegalAccountInfo getLegalAccountInfo() {
        return this.legalAccountInfo;
    }

    private void setOauthKey(String oauthKey) {
        this.oauthKey = oauthKey;
        updateCredentials();
    }

    @Override
    public void setUser(String user) {
        super.setUser(user);
        updateCloudUserProperty();
        userUpdates.onNext(this.user);
        updateCredentials();
    }

    private void setPassword(String password) {
        this.password = password;
        updateCredentials();
    }

    private void setPrimaryHome(String primaryHome) {
        this.primaryHome = primaryHome;
        updateCredentials();
    }

    /**
     * Publishes the credentials that match the current fields. Synchronized, so the setters that
     * call it emit one at a time.
     */
    private synchronized void updateCredentials() {
        // A non-blank password wins over the oauth key. With password "" and oauth key "k", the
        // auth key is "k".
        String authKey = StringUtils.isNotBlank(password) ? password : oauthKey;

        // Credentials are built only when user, the auth key and primaryHome are all non-blank.
        // Example: right after logout primaryHome is null, so an empty Optional is emitted.
        Credentials credentials = StringUtils.isNotBlank(user, authKey, primaryHome)
                ? new Credentials(user, password, oauthKey, primaryHome)
                : null;

        credentialsSubject.onNext(Optional.from(credentials));
    }

    /**
     * Drops the empty values and any value equal, by Credentials.equals, to the one before it;
     * subscribers see only complete, changed credentials.
     */
    public Observable<Credentials> getCredentials() {
        return credentialsSubject.observeOn(Schedulers.computation())
                .filter(o -> o.getValue() != null)
                .map(Optional::getValue)
                .distinctUntilChanged();
    }

    public Observable<SessionAvailableEvent> getSessionUpdates() {
        return cloudEvents.observeOn(Schedulers.computation());
    }

    public Observable<Set<String>> getNodeUpdates() {
        return userNodes.observeOn(Schedulers.computation());
    }

    /**
     * Stores the balance values, and notifies only when not silent and at least one value differs.
     * Example: balance 10 to 10, same currency, nothing is sent.
     */
    public void setBalanceInformation(float balance, float negativeBalance, String currency, boolean silent) {
        // The comparison uses the old values, so it must run before the fields are overwritten
        // below.
        boolean notify = !silent
                && (this.balance != balance || this.negativeBalance != negativeBalance || !this.currency.equals(currency));

        this.balance = balance;
        this.currency = currency;
        this.negativeBalance = negativeBalance;

        if (notify) {
            SubscriptionWindow.getCloudSubscription().send(new CloudBalanceChanged(), Subscribe.Tags.Update);
        }

        // An empty currency after the update starts a /currencies request on each call until one
        // is set.
        if (this.currency.isEmpty()) {
            Timber.d("Fallback at balance information parsing: currency is empty");
            getCurrencies();
        }
    }

    /**
     * A home is the user's primary one only when its is_primary flag is set and its account equals
     * the current user exactly, case included.
     */
    public boolean isPrimaryHomeNode(JSONObject home) {
        boolean is_primary = Utils.optBoolean(home, "is_primary",false);
        String user = home.optString("account", "");
        return is_primary && this.user.contentEquals(user);
    }

    /**
     * Lets updateHealths hold off while any node still waits for its weblogin.
     */
    private boolean isAnySessionStartingWeblogin() {
        Iterator<String> keys = homeNodeSessions.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject session = homeNodeSessions.optJSONObject(key);
            if (session != null && session.optBoolean("startingWeblogin", false)) {
                return true;
            }
        }
        return  false;
    }

    /**
     * True only when there is at least one session and every session is a JSON object with
     * updatingHealth true. The flag is true once a node's health request completed or failed, not
     * while it runs.
     */
    private boolean isAllSessionsHealthUpdated() {
        boolean result = false;
        synchronized (homeNodeSessions) {
            result = true;
            Iterator<String> keys = homeNodeSessions.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject session = homeNodeSessions.optJSONObject(key);
                if (session != null && session.optBoolean("updatingHealth", false))
                    continue;
                return false;
            }
            // With no sessions the loop never returns false, so this keeps the empty case false.
            if (homeNodeSessions.length() == 0)
                result = false;
        }
        return result;
    }

    /**
     * Same rule for finishWeblogin, which WebloginToCloud.reset sets: true only for a non-empty
     * set of sessions that all finished weblogin.
     */
    private boolean isAllSessionsCompleteWeblogin() {
        boolean result = false;
        synchronized (homeNodeSessions) {
            result = true;
            Iterator<String> keys = homeNodeSessions.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject session = homeNodeSessions.optJSONObject(key);
                if (session != null && session.optBoolean("finishWeblogin", false))
                    continue;
                return false;
            }
            if (homeNodeSessions.length() == 0)
                result = false;
        }
        return result;
    }

    /**
     * Enables a camera that a stream was requested for before the camera was known, and forgets
     * its guid so this happens only once.
     */
    public void enableWaitingStreamingCamera(CloudCamera cloud_camera) {
        if (waitingStreamingCamera != null && waitingStreamingCamera.contains(cloud_camera.id)) {
            waitingStreamingCamera.remove(cloud_camera.id);
            cloud_camera.enable();
        }
    }

    /**
     * An Update connectivity event restarts the cloud fully: shutdown runs logout, then enable
     * starts again.
     */
    @Subscribe(tagged = Subscribe.Tags.Update)
    public void onNetworkChange(ConnectivityEvent connectivity) {
        shutdown();
        enable();
    }

    /**
     * A Create connectivity event in the connected state re-enables the cloud only when the
     * inherited isReadyForRenewSession allows a renewal.
     */
    @Subscribe(tagged = Subscribe.Tags.Create)
    public void onNetworkConnected(ConnectivityEvent connectivity) {
        NetworkInfo info = connectivity.getInfo();

        if (info.getState() == NetworkInfo.State.CONNECTED) {
            if (isReadyForRenewSession()) {
                enable();
            }
        }
    }

    /**
     * A missing NetworkInfo counts as a disconnect. A DISCONNECTED state shuts down only a cloud
     * that is online.
     */
    @Subscribe(tagged = Subscribe.Tags.Finish)
    public void onNetworkDisconnected(ConnectivityEvent connectivityEvent) {
        NetworkInfo info = connectivityEvent.getInfo();
        // A disconnect while offline is ignored, so repeated events do not run logout again.
        if (info == null || (info.getState() == NetworkInfo.State.DISCONNECTED && this.isOnline())) {
            this.shutdown();
        }
    }

    @Deprecated
    public static Cloud getInstance() {
        return TrassirApp.Companion.getInstance().getAppComponent().getCloud();
    }

    /**
     * "IsNotCloudUser" when disabled; otherwise demo or regular, by isDemoAccount.
     */
    private void updateCloudUserProperty() {
        String value = enable ? (isDemoAccount() ? "DemoCloudUser" : "CloudUser") : "IsNotCloudUser";
        analytics.setUserProperty("cloud_user", value);
    }

    /**
     * Called from renewSession; disable calls unsubscribeFromEvents.
     */
    private synchronized void subscribeToEvents() {
        if (subscribed) return;
        subscribed = true;
        SubscriptionWindow.getConnectivitySubscription().subscribe(this);
    }

    private synchronized void unsubscribeFromEvents() {
        if (!subscribed) return;
        subscribed = false;
        SubscriptionWindow.getConnectivitySubscription().unsubscribe(this);
    }

    /**
     * Requests an ID token with email and profile; handleGoogleSignIn later sends that token to
     * /oauth.
     */
    private void prepareGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .requestProfile()
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    @Override
    public Subscription getEventSubscription() {
        return SubscriptionWindow.getCloudSubscription();
    }

    /**
     * commit writes synchronously, so the values are on disk when this returns. The keys are the
     * ones the constructor reads, except that the host goes under its own key.
     */
    public void saveToPreferences() {
        SharedPreferences.Editor prefEdit = applicationSettings.edit();
        prefEdit.putBoolean("preference_key_cloud_enable", enable);
        prefEdit.putString("preference_key_cloud_host", address);
        prefEdit.putString("preference_key_cloud_account", user);
        prefEdit.putString("preference_key_cloud_password", password);
        prefEdit.putString("preference_key_cloud_auth_type", authenticationMethod.toString());
        prefEdit.commit();
    }

    /**
     * The user changes first, so the account-change check compares with the old user. Each setter
     * emits on credentialsSubject, and the last emission carries the new password with the oauth
     * key cleared.
     */
    public void setCredentials(String user, String password) {
        if (!this.user.equals(user))
            isAccountChanged = true;
        setUser(user);
        setOauthKey("");
        setPassword(password);
    }

    /**
     * Clearing the password makes updateCredentials fall back to the oauth key.
     */
    public void setOauthCredentials(String user, String oauthkey) {
        setUser(user);
        setOauthKey(oauthkey);
        setPassword("");
    }

    public void setAuthenticationMethod(AuthenticationMethod method) {
        authenticationMethod = method;
    }

    /**
     * Falls back to the cloud address while no primary home region is known.
     */
    public String getPrimaryRegion() {
        return (primaryRegion == null) ? (address) : (primaryRegion);
    }

    /**
     * Maps "ru" and "cn" to themselves and any other region, including an empty string, to the
     * default subdomain. A null region throws NullPointerException in the string switch.
     */
    public static String getSubDomainByRegion(String region) {
        switch (region) {
            case "ru":
                return "ru";
            case "cn":
                return "cn";
            default:
                return "sigma";
        }
    }

    /**
     * "cn" maps to "zh" and "ua" and "ru" to themselves; any other non-null region gets "en".
     */
    public static String getUserLanguageByRegion(String region) {
        switch (region) {
            case "ru":
                return "ru";
            case "cn":
                return "zh";
            case "ua":
                return "ua";

            // rest of regions
            default:
                return "en";
        }
    }

    public boolean hasCameras() {
        boolean hasAny = false;
        camerasGuard.lock();
        try {
            hasAny = cameras.size() > 0;
        } finally {
            camerasGuard.unlock();
        }
        return hasAny;
    }

    /**
     * Shallow copy under the lock, so callers can iterate and send events while other threads
     * change the map.
     */
    HashMap<String, CloudCamera> copyOfCameras() {
        HashMap<String, CloudCamera> result = null;
        camerasGuard.lock();
        try {
            result = new HashMap<>(cameras);
        } finally {
            camerasGuard.unlock();
        }
        return result;
    }

    HashMap<String, CloudTrassirModel> copyOfTrassirModels() {
        HashMap<String, CloudTrassirModel> result = null;
        modelsGuard.lock();
        try {
            result = new HashMap<>(models);
        } finally {
            modelsGuard.unlock();
        }
        return result;
    }

    /**
     * Returns a new list, so changes to the model map after the call do not show in it.
     */
    public List<CloudTrassirModel> getTrassirModels() {
        modelsGuard.lock();
        try {
            return new ArrayList<>(models.values());
        } finally {
            modelsGuard.unlock();
        }
    }

    /**
     * Built from a snapshot; null entries and shared cameras are left out.
     */
    public List<CloudCamera> getOwnedCameras() {
        List<CloudCamera> ownedCameras = new LinkedList<>();
        for(Map.Entry<String, CloudCamera> it : copyOfCameras().entrySet()) {
            CloudCamera camera = it.getValue();
            if (camera != null && !camera.isShared)
                ownedCameras.add(camera);
        }
        return ownedCameras;
    }

    /**
     * Ends the cloud session. Cameras are kept as placeholders with their channels saved, or
     * removed entirely when isUserLogout is set. Then all session fields and request groups are
     * reset and shutdown events are sent.
     */
    public void logout() {
        // The cached session is cleared first, so nothing can reuse it while the rest resets.
        SessionManager.setCachedSession(null);
        HashMap<String, CloudCamera> camerasCopy = copyOfCameras();

        HashMap<String, CloudCameraPlaceholder> placeholders = new HashMap<>();
        List<Channel> cloudChannels = new ArrayList<>();
        // Works on a copy because the map is cleared and refilled further down.
        for (Map.Entry<String, CloudCamera> entry : camerasCopy.entrySet()) {
            CloudCamera camera = entry.getValue();

            Server.Channels channels = settings.get().getServerChannels(camera.id);
            // Normal logout: each real camera is wrapped in a placeholder, announced with Create,
            // and its channels are collected for saving.
            if (!isUserLogout) {
                if (!(camera instanceof CloudCameraPlaceholder)) {
                    camera = new CloudCameraPlaceholder(camera);
                    getEventSubscription().send(camera, Subscribe.Tags.Create);
                }

                // The cast holds because the camera is either an existing placeholder or the one
                // just built. Entries are keyed by the placeholder's connection key.
                placeholders.put(camera.connectionKey(), (CloudCameraPlaceholder) camera);

                if (channels != null) {
                    cloudChannels.addAll(channels.values());
                }
            } else {
                CloudShutdownEvent shutdownEvent = new CloudShutdownEvent(channels);
                SubscriptionWindow.getChannelSubscription().send(shutdownEvent, Subscribe.Tags.Delete);
                settings.get().removeServerChannels(camera);
            }
        }

        // User logout: the flags are reset and per-account data is dropped. Push unregistration
        // runs here, before setSid("") below, because it needs the current sid.
        if (isUserLogout) {
            isUserLogout = false; // Reset flag when logout
            shouldIgnoreInvalidLogin = false; // Reset the flag

            if (FeatureToggleRegistry.isAlarmsEnabled() && primaryHome != null) {
                pushRecipientRegistry.unregister(primaryHome, getCurrentSid());
            }

            alarmsRepository.clearAll();

            cameraRepository.deleteCloudCameraChannels();
            cameraRepository.deleteCameraPlaceholders();  // drop data for placeholders
            settings.get().removeCloudTrassirChannels();
            CloudTariffs.clear();
            userNodes.onNext(Collections.emptySet());
        } else {
            cameraRepository.saveCameraPlaceholders(placeholders.values());
            cameraRepository.saveCloudCameraChannels(cloudChannels);
        }

        // Clearing primaryHome also makes updateCredentials emit empty credentials.
        areUpdatedDevices = false;
        setPrimaryHome(null);
        setSid("");
        guestKey = null;
        setOauthKey(null);
        supportMultiaccount = false;
        homeNodeSessions = new JSONObject();
        homeNodeConnections.clear();
        // After this the map holds only the placeholders built above, or nothing after a user
        // logout.
        camerasGuard.lock();
        try {
            cameras.clear();
            cameras.putAll(placeholders);
        } finally {
            camerasGuard.unlock();
        }
        modelsGuard.lock();
        try {
            models.clear();
        } finally {
            modelsGuard.unlock();
        }

        attemptConnectionCount = 0;
        silentLogin = true;
        // Cancels requests the connection still holds for this server before the groups are
        // dropped.
        connection.cancelServerRequests(this);

        // The group fields are copied, then cleared under renew_session_guard. The copies are
        // cancelled after the lock is released.
        RequestGroup regionCloudHomeRequests = this.regionCloudHomeRequests;
        RequestGroup findCloudRegionRequests = this.findCloudRegionRequests;
        renew_session_guard.lock();
        if (renew_session_requests != null) {
            renew_session_requests.cancel();
            renew_session_requests = null;
        }
        this.findCloudRegionRequests = null;
        this.regionCloudHomeRequests = null;
        renew_session_guard.unlock();

        if (findCloudRegionRequests != null) {
            findCloudRegionRequests.cancel();
        }
        if (regionCloudHomeRequests != null) {
            regionCloudHomeRequests.cancel();
        }
        if (healthCloudHomeRequests != null) {
            healthCloudHomeRequests.cancel();
        }
        healthCloudHomeRequests = null;
        isOnline = false;
        renew_session_guard.lock();
        renew_session_requests = null;
        renew_session_guard.unlock();
        // Goes through setAvailabilty, so the session trace ends here.
        setAvailabilty(AvailabilityState.NOT_AVAILABLE);

        // Listeners first get the new NOT_AVAILABLE state, then the shutdown on channel and cloud
        // subscriptions.
        getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Update );

        SubscriptionWindow.getChannelSubscription().send(new CloudShutdownEvent(), Subscribe.Tags.Finish);
        SubscriptionWindow.getCloudSubscription().send(new CloudShutdownEvent(), Subscribe.Tags.Finish);
    }

    public boolean isGoogleSignInAvailable() {
        return googleSignInClient != null;
    }

    /**
     * Starts a full sign-in unless one is running: inner state is cleared and renewal begins with
     * EnableAndConnect. The settings are saved and the address reloaded even when a connect is
     * already in progress.
     */
    @Override
    public void connect() {
        lastConnectionLog = null;
        if (!isActiveConnectingNow()) {
            clearInnerStates();
            renewSessionInternal(new EnableAndConnect());
        }

        saveToPreferences();
        cloudAddressFromSettings();

        // Push registration also depends on the alarms feature toggle and a non-empty user.
        if (FeatureToggleRegistry.isAlarmsEnabled() && !user.isEmpty()) {
            pushRecipientRegistry.register();
        }
    }

    /**
     * Addresses, not keys: two accounts on the same node give one entry.
     */
    private Set<String> getNodes() {
        Set<String> result = new HashSet<>(homeNodeConnections.size());
        for (Server server : homeNodeConnections.values()) {
            result.add(server.address);
        }
        return result;
    }

    /**
     * Uses the default host unless the stored global host is non-empty. Example: stored "" keeps
     * the default; a different non-empty value replaces it.
     */
    private void cloudAddressFromSettings() {
        address = context.getString(R.string.default_cloud_host);

        String globaldb = applicationSettings.getString("preference_key_cloud_globaldb", "");
        if (!globaldb.contentEquals("")) {
            if (!globaldb.contentEquals(address)) {
                address = globaldb;
            }
        }
    }

    /**
     * Resets per-session state before a new connect. Unlike logout it keeps cameras and models and
     * sends no events.
     */
    private void clearInnerStates() {
        primaryRegion = null;
        setPrimaryHome(null);
        isOnline = false;
        homeNodeSessions = new JSONObject();
        homeNodeConnections.clear();
        healthCloudHomeRequests = null;
        last_error = null;
        redirect = null;
        setOauthKey(null);
        renew_session_guard.lock();
        renew_session_requests = null;
        renew_session = null;
        regionCloudHomeRequests = null;
        findCloudRegionRequests = null;
        renew_session_guard.unlock();
    }

    /**
     * Starts a silent Google sign-in unless a connection is already in progress. The result goes
     * to handleGoogleSignIn, synchronously if the task has already succeeded, otherwise through a
     * completion listener.
     */
    private void performSilentGoogleSignIn() {
        if (isActiveConnectingNow()) return;
        setAuthenticationMethod(AuthenticationMethod.GOOGLE);
        setAvailabilty(AvailabilityState.CONNECTING);
        Task<GoogleSignInAccount> task = googleSignInClient.silentSignIn();
        if (task.isSuccessful()) {
            handleGoogleSignIn(task);
        } else {
            task.addOnCompleteListener(this::handleGoogleSignIn);
        }
    }

    /**
     * On success, sends the account's ID token to /oauth through makeCloudOauth, then takes the
     * account email as the user. On ApiException, signs out of Google, clears the oauth key and
     * sets method NONE, so renewSessionInternal stops, and marks the cloud NOT_AVAILABLE. Returns
     * whether sign-in succeeded.
     */
    public boolean handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        last_error = null;
        try {
            // getResult throws ApiException for a failed task, and this method handles only that
            // exception type.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
            Timber.tag("GMS").e("GoogleSignIn: successful");

            JSONObject oauthRequest = new JSONObject();
            try {
                oauthRequest.put("token", idToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            makeCloudOauth(oauthRequest);

            // Runs after makeCloudOauth, so any logout inside it comes before the new user is set;
            // OauthLoginHandler later sets the login from the reply.
            setUser(account.getEmail());
        } catch (ApiException e) {
            Timber.tag("GMS").e("GoogleSignIn: failed with code %s", GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            int statusCode = e.getStatusCode();

            // Only SIGN_IN_FAILED sets a user-visible error and sends Failed; other codes, such as
            // a missing previous sign-in, send a plain Update.
            googleSignInClient.signOut();
            setOauthKey(null);
            setAuthenticationMethod(AuthenticationMethod.NONE);
            setAvailabilty(AvailabilityState.NOT_AVAILABLE);

            if (statusCode == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                last_error = context.getString(R.string.google_auth_failed);
                SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Failed);
            } else {
                SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Update);
            }
            return false;
        }
        return true;
    }

    /**
     * An enabled cloud is logged out first so the old session is dropped before the new login. The
     * request then carries the token type and the country code as locale.
     */
    private void makeCloudOauth(JSONObject requestJson) {
        if (enable) {
            logout();
        }

        setAuthenticationMethod(AuthenticationMethod.GOOGLE);
        // Enabled before the request goes out, so the renewal started by OauthLoginHandler is not
        // skipped as disabled.
        enable = true;

        try {
            requestJson.put("type", "google_token");
            requestJson.put("locale", context.getString(R.string.country_code));
        } catch (JSONException ignored) { }

        cloudOauthConnection(new OauthLoginHandler(), requestJson.toString());
    }

    private boolean oauthIsEmpty() {
        return oauthKey == null || oauthKey.equals("");
    }

    /**
     * Streaming state is dropped before logout, so the delayed disable tasks find no sets to act
     * on.
     */
    @Override
    public void shutdown() {
        streamingCameraChannels.clear();
        waitingStreamingCamera = null;
        logout();
    }

    /**
     * Turns the cloud off: balance and oauth key are cleared and settings saved. Delete is sent
     * for each model and each non-placeholder camera, then the enumerations end with Complete for
     * cameras and Finish for models. Placeholders get no Delete here.
     */
    @Override
    public void disable() {
        unsubscribeFromEvents();

        super.disable();

        this.balance = 0.f;
        this.currency = "";

        googleSignInClient.signOut();
        setOauthKey(null);
        saveToPreferences();

        // Iterates copies, so subscribers reacting to Delete cannot disturb the loop.
        for(Map.Entry<String, CloudTrassirModel> it: copyOfTrassirModels().entrySet() ) {
            SubscriptionWindow.getCloudSubscription().send(it.getValue(), Subscribe.Tags.Delete);
        }

        for(Map.Entry<String, CloudCamera> it: copyOfCameras().entrySet() ) {
            CloudCamera camera = it.getValue();
            if (camera instanceof CloudCameraPlaceholder) continue;
            SubscriptionWindow.getCloudSubscription().send(camera, Subscribe.Tags.Delete);
        }

        SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudCameras(), Subscribe.Tags.Complete);
        SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudTrassirModels(), Subscribe.Tags.Finish);

        updateCloudUserProperty();
    }

    /**
     * The display name is the primary region, or the address before one is known.
     */
    @Override
    public String getName() {
        return getPrimaryRegion();
    }

    /**
     * Adds or replaces a model by connection key. A replacement sends Update; a new model sends
     * Create, restarts its enabled but offline server connection and saves it for the current
     * user. Any existing server settings first take the model's name and node key.
     */
    public synchronized void addTrassirModel(CloudTrassirModel model) {
        Server server = settings.get().getServerConnection(model.getConnectionKey());
        if (server != null) {
            server.name = model.getName();
            server.nodeKey = model.getNodeKey();
        }

        boolean replace = false;
        modelsGuard.lock();
        try {
            // put returns the previous value, so a non-null result means this key was already
            // present.
            replace = models.put(model.getConnectionKey(), model) != null;
        } finally {
            modelsGuard.unlock();
        }

        if (replace) {
            SubscriptionWindow.getCloudSubscription().send(model, Subscribe.Tags.Update);

        } else {
            SubscriptionWindow.getCloudSubscription().send(model, Subscribe.Tags.Create);

            // A new model can bring a node key a connection lacked, so an enabled offline
            // connection is restarted to use it.
            if (server != null && server.enable && !server.isOnline()) {
                server.shutdown();
                server.enable();
            }

            serverRepository.saveServer(model, user);
        }
    }

    /**
     * Finds the model for a server by connection key. Failing that, it matches guid plus the key
     * built from guid and hub, and in that case rewrites the server's key to the model's. HashMap
     * order is unspecified, so among several matches any one may be returned.
     */
    public synchronized CloudTrassirModel findTrassirModel(Server server) {

        for(Map.Entry<String, CloudTrassirModel> it: copyOfTrassirModels().entrySet()) {
            CloudTrassirModel model = it.getValue();
            if (it.getKey().contentEquals(server.connectionKey())) {
                return model;
            }

            // Second chance: the same device under the key built from its guid and hub is linked
            // to the model's current key.
            if (model.getGuid().contentEquals(server.id)) {

                String key = Utils.createConnectionKey(model.getGuid(), model.getHub());
                if (server.connectionKey().contentEquals(key)) {
                    server.setConnectionKey(model.getConnectionKey());
                    return model;
                }
            }
        }

        return null;
    }

    public synchronized CloudTrassirModel getTrassirModel(String device_key) {
        modelsGuard.lock();
        try {
            return models.get(device_key);
        } finally {
            modelsGuard.unlock();
        }
    }

    /**
     * Stores a camera with its merged channel set and announces each channel. isDataFromHealth
     * picks which set is filtered as CHANNEL_LOST and which as CHANNEL before the merge into
     * channelsInHealth.
     */
    public void addOrReplaceCameraWithChannels(CloudCamera camera, Channels channelsWasInHealth, Channels channelsInHealth, boolean isDataFromHealth) {
        Channels usedHealth = new Channels();
        if (isDataFromHealth) {
            usedHealth.putAllByResourseType(channelsWasInHealth, CloudResponseParser.ChannelResourceType.CHANNEL_LOST);
            usedHealth.putAllByResourseType(channelsInHealth, CloudResponseParser.ChannelResourceType.CHANNEL);
        } else {
            usedHealth.putAllByResourseType(channelsInHealth, CloudResponseParser.ChannelResourceType.CHANNEL_LOST);
            usedHealth.putAllByResourseType(channelsWasInHealth, CloudResponseParser.ChannelResourceType.CHANNEL);
        }
        // channelsInHealth is changed in place and becomes the camera's stored channel set.
        channelsInHealth.putAll(usedHealth);
        settings.get().setServerChannels(camera.id, channelsInHealth);

        addCamera(camera);
        // Sends the camera found by guid, which is the earlier instance when addCamera kept an
        // existing entry.
        SubscriptionWindow.getCloudSubscription().send(getCameraByDeviceGuid(camera.id), Subscribe.Tags.Update);
        for (Map.Entry<String, Channel> it : channelsInHealth.entrySet()) {
            Channel channel = it.getValue();

            // A channel that was in the old set gets Update; one seen for the first time gets
            // Create, on both the camera's and the channel's subscriptions.
            if (channelsWasInHealth!= null && channelsWasInHealth.containsKey(it.getKey())) {
                camera.getEventSubscription().send(channel, Subscribe.Tags.Update);
                SubscriptionWindow.getChannelSubscription(channel.id).send(channel, Subscribe.Tags.Update);
            } else {
                camera.getEventSubscription().send(channel, Subscribe.Tags.Create);
                SubscriptionWindow.getChannelSubscription(channel.id).send(channel, Subscribe.Tags.Create);
            }
        }

        // A stream requested before the camera existed can start now.
        enableWaitingStreamingCamera(camera);
    }

    /**
     * Overwrites the entry without sending any event.
     */
    public synchronized void replaceCamera(CloudCamera camera) {
        camerasGuard.lock();
        try {
            cameras.put(camera.connectionKey(), camera);
        } finally {
            camerasGuard.unlock();
        }
    }

    public synchronized void removeCameraByConnectionKey(String camera_connection_key) {
        camerasGuard.lock();
        try {
            cameras.remove(camera_connection_key);
        } finally {
            camerasGuard.unlock();
        }
    }

    /**
     * Returns false when the key already exists; then only Update is sent and the map is left as
     * is. Otherwise the camera is stored and Create sent. The method is synchronized, so other
     * synchronized adders cannot run between the check and the put.
     */
    public synchronized boolean addCamera(CloudCamera camera) {
        try {
            boolean contains = false;
            camerasGuard.lock();
            try {
                contains = !cameras.isEmpty() && cameras.containsKey(camera.connectionKey());
            } finally {
                camerasGuard.unlock();
            }

            if (contains) {
                SubscriptionWindow.getCloudSubscription().send(camera, Subscribe.Tags.Update);
                return false;
            }

            camerasGuard.lock();
            try {
                cameras.put(camera.connectionKey(), camera);
            } finally {
                camerasGuard.unlock();
            }
            // Any exception is logged and the method still returns true.
            SubscriptionWindow.getCloudSubscription().send(camera, Subscribe.Tags.Create);

        } catch (Exception e) {
            Timber.e("Failed to add camera %s", camera);
        }
        return true;
    }

    /**
     * Skipped when any camera with the same guid exists, so a placeholder never hides a real
     * camera.
     */
    synchronized void addCameraPlaceholder(CloudCameraPlaceholder camera) {
        CloudCamera existCamera = getCameraByDeviceGuid(camera.id);
        if (existCamera != null) return;

        camerasGuard.lock();
        try {
            cameras.put(camera.connectionKey(), camera);
        } finally {
            camerasGuard.unlock();
        }

        SubscriptionWindow.getCloudSubscription().send(camera, Subscribe.Tags.Create);
    }


    /**
     * Removes each placeholder completely: Delete for the camera, channel shutdown, stored
     * channels and the map entry. UpdateCloudHealth runs this once all nodes are updated.
     */
    private void removeCameraPlaceholders() {
        for(Map.Entry<String, CloudCamera> it: copyOfCameras().entrySet()) {
            CloudCamera camera = it.getValue();
            if (!(camera instanceof CloudCameraPlaceholder))
                continue;

            SubscriptionWindow.getCloudSubscription().send(camera, Subscribe.Tags.Delete);

            Channels channels = settings.get().getServerChannels(camera.id);
            CloudShutdownEvent shutdownEvent = new CloudShutdownEvent(channels);
            SubscriptionWindow.getChannelSubscription().send(shutdownEvent, Subscribe.Tags.Delete);
            settings.get().removeServerChannels(camera);

            removeCameraByConnectionKey(it.getKey());
        }
    }

    public synchronized CloudCamera getCameraByConnectionKey(String camera_key) {
        camerasGuard.lock();
        try {
            return cameras.get(camera_key);
        } finally {
            camerasGuard.unlock();
        }
    }

    /**
     * Linear search over a snapshot by device guid; with duplicates across nodes the first found
     * in hash order wins.
     */
    public CloudCamera getCameraByDeviceGuid(String camera_guid) {
        for(Map.Entry<String, CloudCamera> it: copyOfCameras().entrySet()) {
            if (it.getValue().id.contentEquals(camera_guid))
                return it.getValue();
        }
        return null;
    }

    public CloudCamera getCameraByDeviceId(long devIndex) {
        for(Map.Entry<String, CloudCamera> it: copyOfCameras().entrySet()) {
            if (it.getValue().deviceId == devIndex)
                return it.getValue();
        }
        return null;
    }

    /**
     * Resolves the connection that serves a channel. A channel with a non-empty tariff on a camera
     * that has a vtrassir connection uses that connection; otherwise the camera itself.
     */
    public synchronized CloudCamera getCameraConnectionByChannelId(ChannelId channel_id) {
        CloudCamera camera = getCameraByDeviceGuid(channel_id.server);
        if (camera == null) return null;

        Channel channel = camera.getChannel(channel_id.channel);
        if (channel != null && channel.tariff != null && channel.tariff.length() > 0 && camera.vtrassir != null)
            return camera.vtrassir;
        return camera;
    }

    /**
     * Records that a channel is about to stream. An unknown camera's guid is remembered so
     * addOrReplaceCameraWithChannels can enable it later. A disabled or INACTIVE_CLOUD_CAMERA
     * camera is reset to NOT_AVAILABLE and enabled.
     */
    public void willBeStartStreamCameraChannel(ChannelId channel_id) {
        CloudCamera camera = getCameraConnectionByChannelId(channel_id);
        if (camera == null) {
            if (waitingStreamingCamera == null)
                waitingStreamingCamera = new HashSet<>();
            waitingStreamingCamera.add(channel_id.server);

            return;
        }

        if (!camera.enable || camera.getCurrentAvailability() == AvailabilityState.INACTIVE_CLOUD_CAMERA) {
            camera.setAvailabilty(AvailabilityState.NOT_AVAILABLE);
            camera.enable();
        }

        String camera_connection_key = camera.connectionKey();
        Set<String> streaming_channels = null;
        // The set is created once per connection key and shared with didStopStreamCameraChannel.
        if (!streamingCameraChannels.containsKey(camera_connection_key)) {
            streaming_channels = new HashSet<>();
            streamingCameraChannels.put(camera_connection_key, streaming_channels);

        } else
            streaming_channels = streamingCameraChannels.get(camera_connection_key);

        streaming_channels.add(channel_id.getId());
    }

    /**
     * Removes a channel from the streaming set. For an enabled camera it schedules a check 8000 ms
     * later that disables the camera if its set is then empty.
     */
    public void didStopStreamCameraChannel(ChannelId channel_id) {
        CloudCamera camera = getCameraConnectionByChannelId(channel_id);
        if (camera == null)
            return;

        String camera_connection_key = camera.connectionKey();
        Set<String> started_channels = streamingCameraChannels.get(camera_connection_key);
        if (started_channels == null)
            return;
        started_channels.remove(channel_id.getId());

        if (camera.enable) {
            final String f_camera_connection_key = camera_connection_key;
            final ChannelId f_channel_id = channel_id;
            // Example: stop at t=0 and restart at t=3 s adds the channel back, so at t=8 s the set
            // is non-empty and the camera stays enabled.
            MainActivity.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    if (!streamingCameraChannels.containsKey(f_camera_connection_key))
                        return;

                    Set<String> streaming_channels = streamingCameraChannels.get(f_camera_connection_key);
                    // The delayed task looks up the set again, because shutdown or
                    // forgetCloudCamera may have removed it meanwhile.
                    if (streaming_channels == null || !streaming_channels.isEmpty())
                        return;

                    CloudCamera camera = getCameraConnectionByChannelId(f_channel_id);
                    if (camera == null)
                        return;

                    camera.disable();
                    if (waitingStreamingCamera != null)
                        waitingStreamingCamera.remove(camera.id);
                    streamingCameraChannels.remove(f_camera_connection_key);
                }
            }, 8000L);
        }
    }

    /**
     * Re-logs in one node whose sid was lost. The node is marked startingWeblogin, which pauses
     * updateHealths, and the cloud goes to WAIT_RECONNECTING_TIMEOUT with a Failed event.
     */
    public void renewSessionForNode(String node_key) {
        Server server = homeNodeConnections.get(node_key);
        if (server == null)
            return;

        JSONObject session_info = homeNodeSessions.optJSONObject(node_key);
        if (session_info == null)
            return;

        // put on an existing JSONObject with a non-null key and a boolean does not throw here; the
        // catch only satisfies the checked exception.
        try {
            session_info.put("startingWeblogin", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setAvailabilty(Server.AvailabilityState.WAIT_RECONNECTING_TIMEOUT);
        SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Failed);

        String user = session_info.optString("account");
        HttpsRequest request = server.makeRequest();
        request.ignoreOfflineServer(true);
        request.renewExpiredSesion(false);
        request.setServerSessionId("");

        // The user's own node cannot be re-logged in alone, so the whole session restarts. A node
        // of another account gets a fresh weblogin with an empty password.
        if (user.contentEquals(this.user)) {
            //	logout and reconnect
            logout();
            renewSessionInternal(new EnableAndConnect());

        } else {
            webloginToCloudNode(request, new Cloud.WebloginToCloud(node_key), user);
        }
        request.execute();
    }

    public String getNodeSid(String nodeid) {
        return getAttributeFromNode(nodeid, "sid");
    }

    public String getNode(String nodeid) {
        return getAttributeFromNode(nodeid, "node");
    }

    /**
     * Returns null when the key is empty, the session is missing, or the attribute is empty; the
     * empty initial value is never returned.
     */
    private String getAttributeFromNode(String nodeKey, String attribute) {
        String value = "";
        if (!TextUtils.isEmpty(nodeKey)) {
            JSONObject sessionInfo = homeNodeSessions.optJSONObject(nodeKey);
            if (sessionInfo != null) {
                value= sessionInfo.optString(attribute);
                if (!value.isEmpty()) {
                    return value;
                }
            }
        }
        return null;
    }

    public boolean isHealthUpdating() {
        return healthCloudHomeRequests != null && healthCloudHomeRequests.isExecuting();
    }

    public void forceUpdateHealths() { runUpdateHealthRequests(); }

    /**
     * Chooses the cheapest next step. No sid: renew first, and retry from the renew handler if the
     * cloud came online. Otherwise it waits while connecting with no nodes, while any node waits
     * for weblogin, or while health runs. An idle old health group is re-run, else a new one is
     * built.
     */
    public void updateHealths() {
        if (isDisabledConnection())
            return;

        // The retry happens in reset, which runs once the renew group ends, whether it succeeded
        // or failed.
        if (getCurrentSid().length() == 0 && isReadyForRenewSession()) {
            renewSessionInternal(new JsonResponseHandler() {
                public void reset(Response response) {
                    if (Cloud.this.isOnline())
                        Cloud.this.updateHealths();
                }
            });
            return;
        }

        if (homeNodeSessions.length() == 0 && isActiveConnectingNow())
            return;

        if (isAnySessionStartingWeblogin())
            return;

        if (healthCloudHomeRequests != null && healthCloudHomeRequests.isExecuting())
            return;

        if (healthCloudHomeRequests != null && !healthCloudHomeRequests.isExecuting()) {
            healthCloudHomeRequests.execute();

        } else {
            runUpdateHealthRequests();
        }
    }

    public void updateHealthForNode(Request request, String node_key) {
        // Building UpdateCloudHealth resets this node's updatingHealth to false.
        // isAllSessionsHealthUpdated stays false until this request completes or fails. Manual
        // executing leaves starting the request to the caller or its group.
        request.addHandler(new UpdateCloudHealth(node_key));
        request.setManualExecuting();
        request.get("/health");
    }

    /**
     * Builds one health request per online node into a group that starts after 2000 ms and holds
     * 30000 ms after finishing. The group's handler sets WAIT_CLOUD_DEVICES when it runs and
     * AVAILABLE on completion if online with no error.
     */
    private void runUpdateHealthRequests() {
        RequestGroup request_group = Connection.makeRequestGroup("updateCloudHealths");
        request_group.setStartDelay(2000L);
        request_group.setPostDelay(30000L);
        request_group.addHandler(new BaseResponseHandler() {
            @Override
            public void running(Request request) {
                Cloud.this.setAvailabilty(AvailabilityState.WAIT_CLOUD_DEVICES);
                SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(Cloud.this), Subscribe.Tags.Requested);
                SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudTrassirModels(), Subscribe.Tags.Running);
            }

            @Override
            public void complete(Response response) {
                if (Cloud.this.isOnline() && Cloud.this.last_error == null) {
                    Cloud.this.setAvailabilty(Server.AvailabilityState.AVAILABLE);
                    SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(Cloud.this), Subscribe.Tags.Complete);
                }
                // Once any health group has completed, getLaunchType reports HOT.
                Cloud.this.isUpdated = true;
                SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudTrassirModels(), Subscribe.Tags.Finish);
            }
        });

        boolean has_request = false;
        Iterator<String> keys = homeNodeSessions.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject session = homeNodeSessions.optJSONObject(key);
            if (session == null)
                continue;

            // Only online node connections get a health request
            Server server = homeNodeConnections.get(key);
            // Offline node connections get no request, so their updatingHealth flags are left as
            // they were.
            if (server != null && server.isOnline()) {
                HttpsRequest request = server.makeRequest();
                request.ignoreOfflineServer(true);
                request.renewExpiredSesion(false);
                updateHealthForNode(request, key);
                request_group.addRequest("UpdateHealthFor:" + session.optString("account"), request);
                has_request = true;
            }
        }
        // Without any online node the field becomes null, so the next updateHealths builds a fresh
        // group.
        healthCloudHomeRequests = has_request ? request_group : null;
        if (has_request && !request_group.isExecuting())
            request_group.execute();
    }

    /**
     * Fetches /balance from the primary node, found by the same key FindCloudHome builds. Example:
     * primaryHome "n1" and account "a" give "n1|a". Does nothing when that connection is missing
     * or offline.
     */
    public void requestBalanceRefresh() {
        Server primaryNode = homeNodeConnections.get(primaryHome + '|' + primaryAccount);
        if (primaryNode == null) {
            Timber.d("Could not request balance: no home node");
            return;
        }

        if (!primaryNode.isOnline()) {
            Timber.d("Could not request balance: home node is offline");
            return;
        }

        Request request = primaryNode.makeRequest();
        request.addHandler(new UpdateBalanceHandler());
        request.get("/balance");
    }

    public boolean userHasDefinedCurrency() {
        return currency != null && !currency.isEmpty();
    }

    public String getUserCurrency() {
        return currency;
    }

    public float getUserBalance() {
        return balance;
    }

    public float getUserMaxNegativeBalance() {
        return negativeBalance;
    }

    /**
     * Uses the request's server node key as the session key.
     */
    @Override
    public void updateHealth(Request request) {
        updateHealthForNode(request, request.server.nodeKey);
    }

    public void deleteCloudCameraInformation(CloudCamera camera) {
        if (camera != null) {
            forgetCloudCamera(camera);
        }
        updateHealths();
    }

    /**
     * Only shared cameras of that user are forgotten; one health refresh follows.
     */
    public void forgetCloudCamerasFromUser(String userName) {
        for (Map.Entry<String, CloudCamera> it: copyOfCameras().entrySet() ) {
            CloudCamera camera = it.getValue();
            if (camera != null && camera.isShared && camera.user.equals(userName)) {
                forgetCloudCamera(camera);
            }
        }
        updateHealths();
    }
    /**
     * Removes a camera's events, channels and streaming state and disables it. The entry stays in
     * the cameras map; callers follow with updateHealths.
     */
    private void forgetCloudCamera(CloudCamera camera) {
        SubscriptionWindow.getCloudSubscription().send(camera, Subscribe.Tags.Delete);
        Channels channels = settings.get().getServerChannels(camera.id);
        CloudShutdownEvent shutdownEvent = new CloudShutdownEvent(channels);
        SubscriptionWindow.getChannelSubscription().send(shutdownEvent, Subscribe.Tags.Delete);
        settings.get().removeServerChannels(camera);
        if (waitingStreamingCamera != null) {
            waitingStreamingCamera.remove(camera.id);
        }

        if (streamingCameraChannels != null) {
            streamingCameraChannels.remove(camera.connectionKey());
        }
        camera.disable();
    }

    /**
     * Looks up the homes of another account. The request joins the find-region group when one
     * exists, but is executed either way.
     */
    public void createFindCloudHomeRequestForAccount(String user) {
        Request request = findCloudHome(user, new FindSharedHome());
        request.renewExpiredSesion(false);

        RequestGroup findCloudRegionRequests = this.findCloudRegionRequests;
        if (findCloudRegionRequests != null)
            findCloudRegionRequests.addRequest("find-shared-cloud-home", request);
        request.execute();
    }

    /**
     * Builds, without starting, a POST /home-find on the "cloud" queue. JSONObject.quote escapes
     * the name, so a user a"b is sent as "a\"b".
     */
    private Request findCloudHome(String user_name, ResponseHandler find_home_handler) {
        Request request = makeRequest();
        request.ignoreOfflineServer(false);
        request.renewExpiredSesion(false);
        request.addHandler(find_home_handler);
        request.json_encode_parameters = true;
        request.setManualExecuting();
        request.setQueueName("cloud");
        request.post("/home-find", "{\"user\" : " + JSONObject.quote(user_name) + "}");

        return request;
    }

    private void webloginToCloud(Request request, ResponseHandler weblogin_handler, String params) {
        request.ignoreOfflineServer(false);
        request.addHandler(weblogin_handler);
        request.setQueueName("cloud");
        request.setManualExecuting();
        request.post("/weblogin", params);
    }

    /**
     * Fields shared by all weblogins, form-encoded. recaptcha is sent empty, and a null guest or
     * oauth key is sent as an empty value.
     */
    private StringBuilder getCommonWebloginParams(String account) {
        StringBuilder params = new StringBuilder();
        String object_oauthkey = (oauthKey != null ? oauthKey : "");
        String object_guestkey = (guestKey != null ? guestKey : "");
        params.append("recaptcha=").append("&")
              .append("client=Mobile Trassir Client for Android").append("&")
              .append("guest_key=").append(object_guestkey).append("&")
              .append("oauth_key=").append(object_oauthkey).append("&")
              .append("login=").append(Uri.encode(account));

        return params;
    }

    /**
     * Adds the account name, app version, locale, the encoded password and this.user as username.
     * With a null account the account_name pair is left out, leaving an empty field between two
     * ampersands.
     */
    private void webloginToPrimaryNode(Request request, ResponseHandler weblogin_handler, String account) {
        String object_account = (account != null ? "account_name=" + Uri.encode(account) : "");
        String object_password = (password != null ? Uri.encode(password) : "");
        StringBuilder params = getCommonWebloginParams(account)
                .append("&")
                .append(object_account).append("&")
                .append("version=").append(StringUtils.getVersionNameAsInt()).append("&")
                .append("locale=").append(context.getString(R.string.country_code)).append("&")
                .append("password=").append(object_password).append("&")
                .append("username=").append(Uri.encode(user));

        webloginToCloud(request, weblogin_handler, params.toString());
    }

    /**
     * Same common fields with an empty password.
     */
    private void webloginToCloudNode(Request request, ResponseHandler weblogin_handler, String account) {
        StringBuilder params = getCommonWebloginParams(account)
                .append("&")
                .append("password=");
        webloginToCloud(request, weblogin_handler, params.toString());
    }

    public void searchDevice(ResponseHandler handler, String guid) {
        Request request = makeRequest();
        request.ignoreOfflineServer(false);
        request.renewExpiredSesion(false);
        request.addHandler(handler);
        request.get("/device-search", "device_id=" + Uri.encode(guid));
    }

    /**
     * params is appended to the path as a query string; body is sent as JSON.
     */
    public void addDeviceToCloud(ResponseHandler handler, String params, String body) {
        Request request = makeRequest();
        request.ignoreOfflineServer(false);
        request.renewExpiredSesion(false);
        request.addHandler(handler);
        request.json_encode_parameters = true;
        request.post("/device-add?" + params, body);
    }

    /**
     * Uses Server.makeRequest directly, so the primaryHome and redirect routing of this class's
     * makeRequest does not apply, then points the request at the fixed oauth host.
     */
    public void cloudOauthConnection(ResponseHandler handler, String body) {
        HttpsRequest request = super.makeRequest();
        request.renewExpiredSesion(false);
        request.setServerAddress("https://cloud-ru.example");
        request.ignoreOfflineServer(false);
        request.renewExpiredSesion(false);
        request.addHandler(handler);
        Log.e(TAG, "cloudOauthConnection: " + address);
        request.json_encode_parameters = true;
        request.post("/oauth", body);
    }

    /**
     * Connecting ends for the cloud once all devices are updated, whatever the inherited state
     * says.
     */
    @Override
    public boolean isActiveConnectingNow() {
        return super.isActiveConnectingNow() && !areUpdatedDevices;
    }

    /**
     * Public renewal entry. It registers for connectivity events and skips disabled, inactive or
     * already-connecting clouds. An attempt is counted only when the inherited
     * isReadyForRenewSession allows one.
     */
    @Override
    public void renewSession(final JsonResponseHandler response) {
        subscribeToEvents();

        if (isDisabledConnection() || isInactiveConnection())
            return;

        if (isActiveConnectingNow())
            return;

        if (isReadyForRenewSession()) {
            lastConnectionLog = null;
            attemptConnectionCount++;
        }

        renewSessionInternal(response);
    }

    /**
     * Either starts a renewal group or joins the running one. A new group runs /home-find; a
     * joined group adds the handler and, once homes are known, sends the node weblogins.
     * FindCloudHome re-enters here with WebloginToAllHomes for that second step.
     */
    public void renewSessionInternal(final JsonResponseHandler main_response) {
        if(authenticationMethod == AuthenticationMethod.NONE)
            return;

        // Without an oauth key, method UNKNOWN, or GOOGLE with silent login on, goes through
        // Google instead; the /oauth reply calls back here with a key.
        if (oauthIsEmpty() && (authenticationMethod == AuthenticationMethod.UNKNOWN
                || (authenticationMethod == AuthenticationMethod.GOOGLE && isSilentLogin()))) {
            performSilentGoogleSignIn();
            return;
        }

        RequestGroup main_request_group = null;
        boolean is_new_request_group = false;

        // The guard makes sure only one caller creates the group; concurrent callers join it
        // instead.
        renew_session_guard.lock();
        // A new group resets the redirect and region so /home-find starts from the cloud host.
        if (renew_session_requests == null) {
            areUpdatedDevices = false;
            setAvailabilty(AvailabilityState.CONNECTING);
            redirect = null;
            primaryRegion = null;
            getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Running);

            is_new_request_group = true;
            main_request_group = Connection.makeRequestGroup("Cloud renew session");
            renew_session_requests = main_request_group;
        } else {
            main_request_group = renew_session_requests;
        }
        renew_session_guard.unlock();

        if (main_request_group != null && is_new_request_group) {
            RequestGroup request_group = findCloudRegionRequests;
            boolean find_region_requests_is_new = false;
            // An existing find-region group, for example one a shared-home lookup joined, is
            // reused instead of replaced.
            if (request_group == null) {
                find_region_requests_is_new = true;
                request_group = Connection.makeRequestGroup("FindCloudRegion");
                renew_session_guard.lock();
                findCloudRegionRequests = request_group;
                renew_session_guard.unlock();
                main_request_group.addGroup("FindRegions", request_group);
            }

            // One AntispamRenewSession per group decides what happens when the group ends.
            main_request_group.addHandler(new AntispamRenewSession());
            homeFindNow = true;
            // The home lookup is queued in the find-region group, and FindRegionNodes runs any
            // region redirect once it completes.
            if (find_region_requests_is_new) {
                Request request = findCloudHome(user, new FindCloudHome());
                request.renewExpiredSesion(false);
                request.addHandler(new FindRegionNodes());
                request_group.putRequest("find-cloud-home-region", request);
            }
            main_request_group.addHandler(main_response);
            main_request_group.execute();

        } else if (main_request_group != null) {
            // Joining callers still get their handler called when the group ends.
            main_request_group.addHandler(main_response);

            // Weblogins start only if none is stored as renew_session, no /home-find is running,
            // devices are not updated and homes are known.
            if (renew_session == null && !homeFindNow && !areUpdatedDevices && homeNodeSessions.length() != 0) {
                Iterator<String> keys = homeNodeSessions.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject session_info = homeNodeSessions.optJSONObject(key);
                    if (session_info != null) {
                        boolean is_primary = isPrimaryHomeNode(session_info);

                        Server server = homeNodeConnections.get(key);
                        if (server == null)
                            continue;
                        String user = session_info.optString("account");
                        HttpsRequest request = server.makeRequest();
                        request.ignoreOfflineServer(true);
                        request.renewExpiredSesion(false);
                        request.setServerSessionId("");
                        // Every node gets the primary-node parameters, and every handler here is
                        // built with primary set to true.
                        webloginToPrimaryNode(request, new WebloginToCloud(key, true), user);
                        request.addHandler(main_response);
                        // The primary node's request is stored as renew_session, which stops this
                        // branch from starting weblogins again.
                        if (is_primary) {
                            renew_session_guard.lock();
                            renew_session = request;
                            renew_session_guard.unlock();
                        }
                        // A disabled cloud builds the requests but sends none.
                        if (enable) {
                            // Send http request to server only if Cloud enabled
                            main_request_group.addRequest("weblogin-to-cloud: " + key, request);
                            request.execute();
                        }
                    }
                }
            }
        }
    }

    @Override
    public String generatePasswordFromCloudSid() {
        return "CLOUDPLAINSID " + getCurrentSid();
    }

    /**
     * Routes cloud requests to the primary home when known, else to the region redirect, else to
     * the address Server.makeRequest set. Expired sessions are not renewed automatically.
     */
    @Override
    public HttpsRequest makeRequest() {
        HttpsRequest request = super.makeRequest();
        request.renewExpiredSesion(false);

        if (primaryHome != null) {
            request.setServerAddress("https://"+ primaryHome);

        } else if (redirect != null) {
            request.setServerAddress("https://"+ redirect);
        }

        return request;
    }

    /** The cloud's current state, for whoever subscribes after it was sent. */
    @Produce
    public SessionAvailableEvent produceSessionState() {
        return new SessionAvailableEvent(this);
    }

    @Produce
    public CloudTrassirModel enumerateCloudTrassirModels() {
        Request request = Connection.makeBackgroundRequest("enumerateCloudTrassirModels");
        request.addHandler(new BaseResponseHandler() {
            @Override
            public void running(Request request) {
                SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudTrassirModels(), Subscribe.Tags.Running);
            }
            @Override
            public void process(Response response) {
                for (Map.Entry<String, CloudTrassirModel> it : copyOfTrassirModels().entrySet()) {
                    SubscriptionWindow.getCloudSubscription().send(it.getValue(), Subscribe.Tags.Produced);
                }
            }
            @Override
            public void reset(Response response) {
                SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudTrassirModels(), Subscribe.Tags.Finish);
            }
        });
        request.execute();
        return null;
    }

    /**
     * Same pattern for cameras, with a Processed event before the Produced events.
     */
    @Produce
    public CloudCamera enumerateCloudCameras() {
        Request request = Connection.makeBackgroundRequest("enumerateCloudCameras");
        request.addHandler(new BaseResponseHandler() {
            @Override
            public void running(Request request) {
                SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudCameras(), Subscribe.Tags.Running);
            }

            @Override
            public void process(Response response) {
                SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudCameras(), Subscribe.Tags.Processed);

                for (Map.Entry<String, CloudCamera> it : copyOfCameras().entrySet()) {
                    SubscriptionWindow.getCloudSubscription().send(it.getValue(), Subscribe.Tags.Produced);
                }
            }
            @Override
            public void reset(Response response) {
                SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudCameras(), Subscribe.Tags.Finish);
            }
        });
        request.execute();
        return null;
    }

    /**
     * Unlike the two producers above, channels are dispatched synchronously, camera by camera.
     */
    @Produce
    public Channel enumerateCloudCameraChannels(final EventDispatcher dispatcher) {
        for (Map.Entry<String, CloudCamera> it : copyOfCameras().entrySet()) {
            it.getValue().enumerateChannels(new Settings.Visitor() {
                @Override
                public void look(Channel element) {
                    dispatcher.dispatch(element);
                }
            });
        }
        return null;
    }

    @Override
    public void enumerateChannels(Settings.Visitor visitor) {
        for (Map.Entry<String, CloudCamera> it : copyOfCameras().entrySet()) {
            it.getValue().enumerateChannels(visitor);
        }
    }

    /**
     * Repeating the current state is ignored, so traces and counters react only to real changes.
     */
    @Override
    public void setAvailabilty(AvailabilityState availability) {
        if (availability == this.availability) return;

        // The primary weblogin puts the cloud online; fetching devices or renewing keeps it so.
        boolean online = isOnline;
        super.setAvailabilty(availability);
        // After the change, any connecting state restores the previous isOnline value.
        if (super.isActiveConnectingNow())
            isOnline = online;
        updateTraces();
    }

    public void updateDevParametersForDevice(CloudCamera cloudCamera) {
        String params = "device_guid=" + cloudCamera.id;

        sendGenericGetRequest("/device-parameters", params, new CloudCamera.UpdateCameraDeviceParameters(cloudCamera), cloudCamera);
    }

    public List<String> getTimezonesNames() {
        return timezoneNames;
    }

    public List<String> getTimezonesUTCs() {
        return timezoneUTCs;
    }

    public void getAvailableTimezonesFromCloud() {
        Request request = makeRequest();
        request.ignoreOfflineServer(false);
        request.renewExpiredSesion(false);
        request.addHandler(new GetAvailableTimezones());
        request.get("/get-timezones");
    }

    public void getTariffs() {
        getTariffs(null, null);
    }

    /**
     * Both callbacks may be null. The language comes from the country code resource.
     */
    public void getTariffs(Runnable successCallback, Runnable errorCallback) {
        Request request = makeRequest();
        request.addHandler(new UpdateCloudTariffs(successCallback, errorCallback));
        request.get("/user-tariffs?lang=" + context.getString(R.string.country_code));
    }

    public void getCurrencies() {
        Request request = makeRequest();
        request.addHandler(new UpdateCloudCurrencies());
        request.get("/currencies");
    }

    /**
     * First page: offset 0, limit 100.
     */
    public void getDeviceHealthHistory(ChannelId channelId, JsonResponseHandler responseHandler, CloudCamera cloudCamera) {
        getDeviceHealthHistory(channelId, 0, 100, responseHandler, cloudCamera);
    }

    private void getAvailableResoursesForNode(final String nodeKey) {
        Server nodeServer = homeNodeConnections.get(nodeKey);
        if (nodeServer == null) {
            Timber.i("Tried to retrieve available resources from node by key %s: empty connection", nodeKey);
            return;
        }
        sendGenericGetRequest("/available-resources", "", new AvailableResourcesResponseHandler(nodeKey), nodeServer);
    }


    /**
     * Fetches the legal account data from the primary home with the current sid and stores the
     * parsed result; errors are only logged.
     */
    private void setupLegalEntityData() {
        TrassirApi.getCloudApi(this.primaryHome)
                .getUserData(getCurrentSid())
                .subscribe(
                        response -> this.legalAccountInfo = LegalAccountInfoKt.toLegalAccountInfo(response),
                        Timber::e
                );
    }

    private void getCloudServerTrailsForNode(final String nodeKey) {
        Server nodeServer = homeNodeConnections.get(nodeKey);
        if (nodeServer == null) {
            Timber.i("Tried to retrieve trails from node by key %s: empty connection", nodeKey);
            return;
        }
        sendGenericGetRequest("/client-exchange", "", new ClientExchangeHandler(serverRepository), nodeServer);
    }

    /**
     * Asks the camera's node for health history of one device.
     */
    public void getDeviceHealthHistory(ChannelId channelId, int offset, int limit, JsonResponseHandler responseHandler, CloudCamera cloudCamera) {
        // replace removes every "-m", so "abc-m" becomes "abc".
        final String deviceGuid = channelId.getServerId().replace("-m", "");
        String params = "device_guid=" + deviceGuid +
                        "&offset=" + Integer.toString(offset) +
                        "&limit=" + Integer.toString(limit);
        sendGenericGetRequest("/indicator-history", params, responseHandler, cloudCamera);
    }

    /**
     * Handlers run in the order added: the caller's first, then a health refresh on reset, so the
     * refreshed list no longer holds the erased device.
     */
    public void eraseDeviceFromCloud(ChannelId channelId, JsonResponseHandler responseHandler) {
        final String deviceGuid = channelId.getServerId();
        String params = "device_guid=" + deviceGuid;
        Request request = makeRequest();
        request.ignoreOfflineServer(false);
        request.renewExpiredSesion(false);
        request.addHandler(responseHandler);
        // Health is refreshed from the erase's reply, so that it no longer lists the device.
        request.addHandler(new BaseResponseHandler() {
            @Override
            public void reset(Response response) {
                updateHealths();
            }
        });
        request.get("/device-erase", params);
    }

    /**
     * Asks which users the device is shared with. The body holds only the device guid.
     */
    public void getSharedCameraUsers(ChannelId channel, JsonResponseHandler responseHandler) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("device_guid", channel.getServerId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        sendGenericPostRequest("/granted-shares-for-device", bodyJson, responseHandler);
    }

    private void sendGenericGetRequest(String uri, String params, JsonResponseHandler responseHandler) {
        sendGenericGetRequest(uri, params, responseHandler, null);
    }

    /**
     * Without a server the request goes to the cloud. A CloudCamera is swapped for its node's
     * connection by nodeKey; a missing connection is logged and the request dropped.
     */
    private void sendGenericGetRequest(String uri, String params, JsonResponseHandler responseHandler, Server server) {
        Request request;
        if (server == null) {
            request = makeRequest();
        } else {
            if (server instanceof CloudCamera) {
                server = homeNodeConnections.get(server.nodeKey);
            }
            if (server == null) {
                Timber.d("Tried to send query to %s to empty connection", uri);
                return;
            }
            request = server.makeRequest();
        }

        request.ignoreOfflineServer(false);
        request.renewExpiredSesion(false);
        if (responseHandler != null) {
            request.addHandler(responseHandler);
        }

        request.get(uri, params);
    }

    /**
     * Health is refreshed right after sending, not after the reply.
     */
    public void blockUser(JSONObject jsonObject, JsonResponseHandler responseHandler) {
        sendGenericPostRequest("/blacklist-add", jsonObject, responseHandler);
        updateHealths();
    }

    public void publishChannel(JSONObject jsonObject, JsonResponseHandler staticResponseHandler) {
        sendGenericPostRequest("/tv-update", jsonObject, staticResponseHandler);
    }

    public void refreshPublishingDescription(JSONObject jsonObject, JsonResponseHandler responseHandler) {
        sendGenericPostRequest("/tv-get", jsonObject, responseHandler);
    }

    /**
     * A null or empty parameter string posts to the bare path. The reply handler refreshes the
     * camera node's health.
     */
    public void serviceEdit(JSONArray jsonArray, String parameters, CloudCamera cloudCamera) {
        String uri = (parameters == null || parameters.isEmpty()) ? "/service-edit" : "/service-edit?" + parameters;
        sendGenericPostRequest(uri, jsonArray.toString(), new ServiceEdit(cloudCamera.nodeKey), cloudCamera);
    }

    public void requestShareCamera(JSONObject jsonObject, JsonResponseHandler responseHandler) {
        sendGenericPostRequest("/share-create", jsonObject, responseHandler);
    }

    public void requestCameraGuestUserRights(JSONObject jsonObject, JsonResponseHandler responseHandler) {
        sendGenericPostRequest("/role-edit", jsonObject, responseHandler);
    }

    private void sendGenericPostRequest(String uri, JSONObject body, JsonResponseHandler jsonResponseHandler) {
        sendGenericPostRequest(uri, body, jsonResponseHandler, null);
    }

    private void sendGenericPostRequest(String uri, String body, JsonResponseHandler jsonResponseHandler) {
        sendGenericPostRequest(uri, body, jsonResponseHandler, null);
    }

    private void sendGenericPostRequest(String uri, JSONObject body, JsonResponseHandler jsonResponseHandler, CloudCamera cloudCamera) {
        sendGenericPostRequest(uri, body.toString(), jsonResponseHandler, cloudCamera);
    }

    /**
     * With a camera, the request goes to its node's connection by nodeKey; otherwise to the cloud
     * through makeRequest.
     */
    private void sendGenericPostRequest(String uri, String body, JsonResponseHandler jsonResponseHandler, CloudCamera cloudCamera) {
        Request request;
        if (cloudCamera == null) {
            request = makeRequest();
        } else {
            Server server = homeNodeConnections.get(cloudCamera.nodeKey);
            request = server.makeRequest();
        }
        request.json_encode_parameters = true;
        request.ignoreOfflineServer(false);
        request.renewExpiredSesion(false);

        if (jsonResponseHandler != null) {
            request.addHandler(jsonResponseHandler);
        }
        request.post(uri, body);
    }

    public String getCloudLink(){
        return getName();
    }

    public boolean isDisconnectedChannel(ChannelId channelId) {
        CloudCamera camera = getCameraByDeviceGuid(channelId.server);
        if (camera != null && camera.health.health_connection_state == DeviceHealth.HealthConnectionState.DISCONNECTED) {
            return true;
        }
        return false;
    }

    public boolean isSharedChannel(ChannelId channelId) {
        CloudCamera camera = getCameraByDeviceGuid(channelId.server);
        if (camera != null && camera.isShared) {
            return true;
        }
        return false;
    }

    public boolean isBlockedChannel(ChannelId channelId) {
        CloudCamera camera = getCameraByDeviceGuid(channelId.server);
        if (camera != null && camera.isBlocked) {
            return true;
        }
        return false;
    }

    /**
     * Always false while the subscription-camera feature is off.
     */
    public boolean isSubscribeChannel(ChannelId channelId) {
        if (!FeatureToggleRegistry.isSubscriptionCameraEnabled()) return false;

        CloudCamera camera = getCameraByDeviceGuid(channelId.server);
        return camera != null && camera.isSubscribe;
    }

    public SubscriptionCameraBalance getSubscriptionBalance(ChannelId channelId) {
        CloudCamera camera = getCameraByDeviceGuid(channelId.server);
        return camera != null ? camera.subscriptionBalance : null;
    }

    /**
     * Runs after every state change. The sign-in trace starts at the first connecting state, and
     * each WAIT_RECONNECTING_TIMEOUT counts a fail. NOT_AVAILABLE, DISABLED_CLOUD or
     * INACTIVE_CLOUD ends the session trace. AVAILABLE closes an open sign-in trace, counts a
     * success, clears isAccountChanged and starts a session trace.
     */
    private void updateTraces() {
        if (traceSignIn == null && isActiveConnectingNow()) {
            beginSignInTrace();
        }

        if (availability == AvailabilityState.WAIT_RECONNECTING_TIMEOUT) {
            sessionFailsConnectingCount++;
        }

        // Returning here skips the AVAILABLE branch below, which those states cannot match anyway.
        if (traceSession != null && (availability == AvailabilityState.NOT_AVAILABLE
                || availability == AvailabilityState.DISABLED_CLOUD
                || availability == AvailabilityState.INACTIVE_CLOUD)) {
            finishSessionTrace();
            return;
        }

        if (traceSignIn != null && availability == AvailabilityState.AVAILABLE) {
            finishSignInTrace();
            sessionSuccessfullyConnectedCount++;
            isAccountChanged = false;
            if (traceSession == null) {
                beginSessionTrace();
            }
        }
    }

    private void beginSignInTrace() {
        traceSignIn = new CustomTrace("cloud_signin", getName());
    }

    /**
     * An account change outranks an earlier update: PEONEER, then HOT once a health group
     * completed, else COLD.
     */
    @Override
    public LaunchType getLaunchType() {
        if (isAccountChanged) {
            return LaunchType.PEONEER;
        }
        if (isUpdated) {
            return LaunchType.HOT;
        }
        return LaunchType.COLD;
    }

    /**
     * The nodes metric is added only when sessions exist. Any method other than GOOGLE, including
     * UNKNOWN and NONE, is reported as "email".
     */
    private void finishSignInTrace() {
        int nodesCount = homeNodeSessions.length();
        if (nodesCount != 0) {
            traceSignIn.putMetric("nodes", nodesCount);
        }
        String authorizeType = getAuthenticationMethod() == AuthenticationMethod.GOOGLE ? "google" : "email";
        LaunchType launchType = getLaunchType();
        traceSignIn.putAttribute("authorize_type", authorizeType);
        traceSignIn.putAttribute("launch_type", launchType.metricName);
        traceSignIn.close();
        traceSignIn = null;
    }

    private void beginSessionTrace() {
        traceSession = new CustomTrace("cloud_session", getName());
    }

    /**
     * Safe to call with no open trace; it returns at once.
     */
    private void finishSessionTrace() {
        if (traceSession == null) return;

        traceSession.putMetric("reconnect", sessionSuccessfullyConnectedCount);
        traceSession.putMetric("fails", sessionFailsConnectingCount);
        traceSession.close();
        traceSession = null;
    }

    public void setUpdated(boolean value) {
        isUpdated = value;
    }

    /**
     * NONE blocks renewals; UNKNOWN and GOOGLE can lead to a silent Google sign-in.
     */
    public enum AuthenticationMethod {
        NONE,
        UNKNOWN,
        EMAIL,
        GOOGLE;
    }

    // To choose established profile on weblogin to home cloud node
    private class WebloginToCloud extends JsonResponseHandler {
        /**
         * Session key "node|account" of the node this weblogin targets.
         */
        private String nodeKey = "";
        /**
         * Result of parsing the weblogin reply. While true, completion neither marks the cloud
         * available nor starts the health update.
         */
        private boolean waitWebloginToSharedNodes = false;
        /**
         * The session of a weblogin made with primary set is cached for reuse when it completes.
         */
        private boolean isPrimary = false;

        public WebloginToCloud(String key) {
            nodeKey = key;
        }

        public WebloginToCloud(String key, boolean primary) {
            nodeKey = key;
            isPrimary = primary;
        }

        /**
         * Only the first weblogin of a round moves the cloud to REQUESTING_LOGIN and sends
         * Running; later ones find that state and return.
         */
        public void running(Request request) {
            super.running(request);

            if (getCurrentAvailability() == AvailabilityState.REQUESTING_LOGIN)
                return;

            setAvailabilty(Server.AvailabilityState.REQUESTING_LOGIN);
            SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(request.response.server), Subscribe.Tags.Running);
        }

        public void process(Response response) {
            super.process(response);
            SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(response.server), Subscribe.Tags.Processed);
            try {
                if (response.received_string == null)
                    return;

                Timber.d("WebloginToCloud response %s", response.received_string);
                JSONObject session_info = new JSONObject(response.received_string);
                // An empty error_code means success: the reply is parsed for this node, and
                // timezones, plus legal data for legal entities, are fetched.
                if (session_info.optString("error_code").isEmpty()) {
                    waitWebloginToSharedNodes = CloudResponseParser.parseWebloginToCloud(response, session_info, nodeKey);
                    getAvailableTimezonesFromCloud();

                    if (isLegalEntity) {
                        setupLegalEntityData();
                    }
                } else {
                    // A reply with an error code is stored as error_result.
                    response.error_result = new Exception(session_info.optString("error_code"));
                }

            } catch (Exception e) {
                Timber.e(e);
                response.error_result = e;
            }
        }

        /**
         * Records the node error and sets the cloud state. "bad username or password", any case,
         * either triggers a new renewal when shouldIgnoreInvalidLogin is set, or marks the cloud
         * INACTIVE_CLOUD with an invalid-login message. Other failures give NOT_AVAILABLE.
         */
        public void failed(Response response) {
            if(response.server == null) {
                return;
            }

            if (response.error_result == null) {
                response.server.last_error = "failed to connect to "+response.server.address;

            } else {
                response.server.last_error = response.error_result.getMessage();
            }

            if (response.server.last_error != null && response.server.last_error.compareToIgnoreCase("bad username or password") == 0) {
                if (shouldIgnoreInvalidLogin) {
                    response.server.last_error = null;
                    renewSession(null);
                    return;
                }
                last_error = response.server.last_error = "invalid username or password";
                setAvailabilty(AvailabilityState.INACTIVE_CLOUD);
            } else {
                setAvailabilty(AvailabilityState.NOT_AVAILABLE);
            }

            SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(response.server), Subscribe.Tags.Failed);
        }

        public void complete(Response response) {
            response.server.last_error = null;

            // Caches a session built from this cloud, so later launches can reuse it.
            if (isPrimary) {
                SessionManager.setCachedSession(SessionKt.toSession(Cloud.this));
            }

            // The cloud becomes AVAILABLE only when every node finished weblogin and no
            // shared-node weblogins are still expected.
            if (!waitWebloginToSharedNodes && isAllSessionsCompleteWeblogin()) {
                setAvailabilty(AvailabilityState.AVAILABLE);
                SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(Cloud.this), Subscribe.Tags.Complete);
            }
        }

        /**
         * Marks this node's weblogin finished. When all nodes are done, starts health for all and
         * completes the inherited availableSubject. Otherwise only this node gets a health
         * request, and only if it is online.
         */
        public void reset(Response response) {
            try {
                JSONObject session_info = homeNodeSessions.optJSONObject(nodeKey);
                if (session_info != null) {
                    session_info.put("startingWeblogin", false);
                    session_info.put("finishWeblogin", true);
                    homeNodeSessions.put(nodeKey, session_info);
                }

                // Each node's reset checks again, so the last weblogin to finish is the one that
                // starts updateHealths.
                if (!waitWebloginToSharedNodes && isAllSessionsCompleteWeblogin()) {
                    updateHealths();
                    availableSubject.onComplete();

                } else {
                    Server server = homeNodeConnections.get(nodeKey);
                    if (server == null) {
                        return;
                    }

                    if (!server.isOnline()) {
                        return;
                    }

                    HttpsRequest request = server.makeRequest();
                    request.ignoreOfflineServer(true);
                    request.renewExpiredSesion(false);
                    updateHealthForNode(request, nodeKey);
                    request.execute();
                }
            } catch (Exception E) {
            }
        }
    }

    /**
     * Handles /home-find for the signed-in account: it records homes and node connections, picks
     * the primary home, follows region redirects and then starts the weblogins.
     */
    private class FindCloudHome extends JsonResponseHandler {
        public void process(Response response) {
            try {
                if (response.received_string == null)
                    return;

                Timber.d("FindCloudHome response %s", response.received_string);
                JSONObject info = new JSONObject(response.received_string);

                String error_string = info.optString("error");
                // An error in the reply fails the renewal; wrong credentials give INACTIVE_CLOUD,
                // anything else NOT_AVAILABLE.
                if (error_string.length() > 0) {
                    response.server.last_error = last_error = error_string;

                    if (error_string.compareToIgnoreCase("bad username or password") == 0) {
                        setAvailabilty(AvailabilityState.INACTIVE_CLOUD);

                    } else {
                        setAvailabilty(AvailabilityState.NOT_AVAILABLE);
                    }

                    SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(Cloud.this), Subscribe.Tags.Failed);
                    return;
                }

                // Takes the server's spelling of a name equal ignoring case. Example: "User@x"
                // locally and "user@x" from the server gives "user@x".
                String user_name = info.optString("user");
                if (user_name.length() > 0 && user.compareToIgnoreCase(user_name) == 0) {
                    setUser(user_name);
                }

                JSONArray array = info.optJSONArray("homes");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject home = array.getJSONObject(i);

                        String node = home.optString("node");
                        String user = home.optString("account");
                        String region = home.optString("region");
                        // An entry with a region but no node is a redirect. redirect is set so
                        // makeRequest targets the region, another /home-find is queued in the
                        // region group, and the remaining entries are not read.
                        if (node.length() == 0 && region.length() > 0) {
                            redirect = region;
                            // The region group is created once per renewal and nested in the renew
                            // group, so that group waits for it too.
                            RequestGroup regionCloudHomeRequests = Cloud.this.regionCloudHomeRequests;
                            if (regionCloudHomeRequests == null) {
                                regionCloudHomeRequests = Connection.makeRequestGroup("FindCloudHomes");
                                regionCloudHomeRequests.addHandler(new WebloginAfterHomeFinded());
                                RequestGroup renew_session_requests = Cloud.this.renew_session_requests;
                                if (renew_session_requests != null) {
                                    renew_session_guard.lock();
                                    Cloud.this.regionCloudHomeRequests = regionCloudHomeRequests;
                                    renew_session_requests.addGroup("FindRegionNodes", regionCloudHomeRequests);
                                    renew_session_guard.unlock();
                                }
                            }
                            if (regionCloudHomeRequests != null) {
                                Request request = findCloudHome(Cloud.this.user, new FindCloudHome());
                                request.renewExpiredSesion(false);
                                regionCloudHomeRequests.putRequest("find-cloud-home-for-node", request);
                            }
                            break;
                        }

                        // New session entries start with an empty sid and as starting weblogin;
                        // is_mine marks the user's own primary home.
                        String session_key = node+"|"+user;
                        boolean isPrimaryHome = isPrimaryHomeNode(home);

                        home.put("sid", "");
                        home.put("startingWeblogin", true);
                        home.put("is_mine", isPrimaryHome);
                        homeNodeSessions.put(session_key, home);

                        // Each node connection uses this account's password and port 443.
                        Server server = deviceFactory.createServer();
                        server.address = node;
                        server.setSdkPort(443);
                        server.setUser(user);
                        server.password = password;
                        server.enable = true;
                        homeNodeConnections.put(session_key, server);

                        // Only the first primary home is taken; setPrimaryHome also reroutes
                        // makeRequest to that node.
                        if (isPrimaryHome && primaryRegion == null) {
                            primaryRegion = home.optString("region", null);
                            setPrimaryHome(node);
                            primaryAccount = user;
                        }
                    }

                    // Weblogins to all homes start here only while connecting and with no guest
                    // key. homeFindNow is cleared first because renewSessionInternal starts
                    // weblogins only when it is false.
                    if (primaryRegion != null && guestKey == null) {
                        if (isActiveConnectingNow()) {
                            setAvailabilty(AvailabilityState.REQUESTING_LOGIN);
                            homeFindNow = false;
                            renewSessionInternal(new WebloginToAllHomes());
                        }
                    }

                } else {
                    // A reply without a homes array repeats /home-find inside the running renewal;
                    // without a renewal nothing is sent.
                    renew_session_guard.lock();
                    if (renew_session_requests != null)
                    {
                        Request request = findCloudHome(user, new FindCloudHome());
                        request.renewExpiredSesion(false);
                        RequestGroup findCloudRegionRequests = Cloud.this.findCloudRegionRequests;
                        if (findCloudRegionRequests != null)
                            findCloudRegionRequests.addRequest("find-cloud-home-redirect", request);
                        request.execute();
                    }
                    renew_session_guard.unlock();
                }

                // Published after every parsed reply, redirects included.
                userNodes.onNext(getNodes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void failed(Response response) {
            if(response.server == null) {
                return;
            }

            // Only a 404 is handled: the cloud host itself becomes the primary home and renewal
            // continues to the weblogin step.
            if (response.status_code == 404) {
                setPrimaryHome(address);
                homeFindNow = false;
                renewSessionInternal(new Failed404());
            }
        }

        /**
         * homeFindNow is cleared however the request ended.
         */
        @Override
        public void reset(Response response) {
            homeFindNow = false;
        }
    }

    /**
     * Handles /home-find for another account's shared homes. Each home is stored as neither mine
     * nor primary, gets a node connection with an empty password, and a weblogin is sent at once.
     */
    private class FindSharedHome extends JsonResponseHandler {
        String requestDesc = "";

        @Override
        public void running(Request request) {
            requestDesc = request.getDescription();
        }

        public void process(Response response) {
            try {
                if (response.received_string == null)
                    return;

                Timber.d("FindSharedHome response %s", response.received_string);
                JSONObject info = new JSONObject(response.received_string);

                String error_string = info.optString("error");
                if (error_string.length() > 0) {
                    response.server.last_error = last_error = error_string;

                    if (error_string.compareToIgnoreCase("bad username or password") == 0) {
                        setAvailabilty(AvailabilityState.INACTIVE_CLOUD);

                    } else {
                        setAvailabilty(AvailabilityState.NOT_AVAILABLE);
                    }

                    SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(Cloud.this), Subscribe.Tags.Failed);
                    return;
                }

                // A reply without a homes array adds nothing, but the node set is still published
                // below.
                JSONArray array = info.optJSONArray("homes");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject home = array.getJSONObject(i);
                        String node = home.optString("node");
                        String user = home.optString("account");

                        String session_key = node+"|"+user;

                        home.put("sid", "");
                        home.put("startingWeblogin", true);
                        home.put("is_mine", false);
                        home.put("is_primary", false);
                        homeNodeSessions.put(session_key, home);

                        Server server = deviceFactory.createServer();

                        server.address = node;
                        server.setSdkPort(443);
                        server.setUser(user);
                        server.password = "";
                        server.enable = true;
                        homeNodeConnections.put(session_key, server);

                        HttpsRequest request = server.makeRequest();
                        request.ignoreOfflineServer(true);
                        request.renewExpiredSesion(false);
                        request.setServerSessionId("");

                        webloginToCloudNode(request, new Cloud.WebloginToCloud(session_key), user);
                        RequestGroup main_request_group = renew_session_requests;
                        // The weblogin is sent only while enabled and during a renewal, as part of
                        // that renew group; otherwise it is built and never executed.
                        if (enable && main_request_group != null) {
                            // Send http request to server only if Cloud enabled
                            main_request_group.addRequest("weblogin-to-shared-node: " + session_key, request);
                            request.execute();
                        }
                    }
                }

                userNodes.onNext(getNodes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handler of the region group: once it completes with homes known and the cloud still
     * connecting, the weblogins to all homes start.
     */
    private class WebloginAfterHomeFinded extends JsonResponseHandler {
        public void complete(Response response) {
            if (homeNodeSessions.length() == 0)
                return;

            if (isActiveConnectingNow()) {
                setAvailabilty(AvailabilityState.REQUESTING_LOGIN);
                renewSessionInternal(new WebloginToAllHomes());
            }
        }

        @Override
        public void reset(Response response) {}
    }

    /**
     * Adds nothing to JsonResponseHandler; it is the handler FindCloudHome and
     * WebloginAfterHomeFinded pass when starting the weblogins.
     */
    private class WebloginToAllHomes extends JsonResponseHandler {
    }

    /**
     * Adds nothing to JsonResponseHandler; it is the handler passed by connect, node renewal and
     * the oauth login.
     */
    private class EnableAndConnect extends JsonResponseHandler {
    }

    private class RequestRegionRedirect extends JsonResponseHandler {
    }

    /**
     * Adds nothing to JsonResponseHandler; it is passed when a 404 from /home-find continues the
     * renewal.
     */
    private class Failed404 extends JsonResponseHandler {
    }

    /**
     * Extra handler on the main /home-find request. Completion runs any region group queued for a
     * redirect, and reset ends the home-find phase.
     */
    private class FindRegionNodes extends BaseResponseHandler {
        public void complete(Response response) {
            RequestGroup regionCloudHomeRequests = Cloud.this.regionCloudHomeRequests;
            if (regionCloudHomeRequests != null)
                regionCloudHomeRequests.execute();
        }

        @Override
        public void reset(Response response) {
            homeFindNow = false;

            // An error ends the renewal as NOT_AVAILABLE with Failed, but an INACTIVE_CLOUD set
            // for wrong credentials is kept.
            if (last_error != null && getCurrentAvailability() != AvailabilityState.INACTIVE_CLOUD) {
                setAvailabilty(AvailabilityState.NOT_AVAILABLE);

                SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(Cloud.this), Subscribe.Tags.Failed);
            }
        }
    }

    /**
     * Decides what happens when a renew group ends. A cancelled group does nothing; a failed one
     * renews again at once, its post delay having been stretched; any other end is checked 4000 ms
     * later and restarts the cloud if still offline.
     */
    private class AntispamRenewSession extends BaseResponseHandler {
        boolean iamCatchFailed = false;
        boolean iamCancelled = false;

        @Override
        public void reset(Response response) {
            if (iamCancelled) {
                return;
            }

            // An end without a reported failure but offline with an error is treated as failure
            // here and returns early, leaving the group fields as they are.
            if (!iamCatchFailed && !isOnline() && last_error != null) {
                failed(response);
                return;
            }

            // Clearing the group lets the next renewal build a new one.
            renew_session_guard.lock();
            renew_session_requests = null;
            renew_session = null;
            renew_session_guard.unlock();

            if (iamCatchFailed) {
                renewSession(null);
                return;
            }

            // Runs after 4000 ms: a still-enabled cloud that is offline or waiting to reconnect is
            // shut down and enabled again.
            MainActivity.runOnBackgroundThread(() -> {
                if (!enable)
                    return;

                if (!isOnline() || getCurrentAvailability() == AvailabilityState.WAIT_RECONNECTING_TIMEOUT) {
                    shutdown();
                    enable();
                }
            }, 4000L);
        }

        @Override
        public void cancelled(Response response) {
            iamCancelled = true;
        }

        @Override
        public void failed(Response response) {
            iamCatchFailed = true;
            // Keeps attempts about 10000 apart. Example: receiving_time 3000 gives a post delay of
            // 7000; at 10000 or more no delay is added.
            long postDelay = 10000L - response.receiving_time;

            renew_session_guard.lock();
            if (postDelay > 0 && renew_session_requests != null)
                renew_session_requests.setPostDelay(postDelay);
            renew_session_guard.unlock();
            // A refused login (INACTIVE_CLOUD) is kept, as FindRegionNodes keeps it.
            if (getCurrentAvailability() != AvailabilityState.INACTIVE_CLOUD)
                setAvailabilty(AvailabilityState.NOT_AVAILABLE);
            SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(Cloud.this), Subscribe.Tags.Failed);
        }
    }

    /**
     * Handles one node's /health. updatingHealth is false while the request is pending and true
     * once it completed or failed, which isAllSessionsHealthUpdated counts.
     */
    private class UpdateCloudHealth extends JsonResponseHandler {
        private String nodeKey = "";

        public UpdateCloudHealth(String node_key) {
            nodeKey = node_key;

            JSONObject session_info = homeNodeSessions.optJSONObject(nodeKey);
            if (session_info != null) {
                try { session_info.put("updatingHealth", false); } catch (JSONException e) { e.printStackTrace(); }
            }
        }

        /**
         * A missing success field counts as success. The device list goes to the parser with the
         * health flag set.
         */
        public void process(Response response) {
            if(response.received_string == null)
                return;

            try {
                JSONObject info = new JSONObject(response.received_string);
                if (info.optInt("success", 1) == 1) {
                    JSONArray array = info.optJSONArray("devices");

                    JSONObject session_info = homeNodeSessions.optJSONObject(nodeKey);
                    if (session_info != null) {
                        CloudResponseParser.parseCloudDevicesList(session_info, array, nodeKey, true);
                    }
                }
            } catch (JSONException e) {
                Timber.e(e);
                response.error_result = e;

            } finally {
                // Runs after every reply, parse errors included.
                requestBalanceRefresh();
            }
        }

        /**
         * Marks this node done and loads its resources and trails. When all nodes are done, it
         * records the model count, drops placeholders and marks devices updated.
         */
        public void complete(Response response) {
            JSONObject session_info = homeNodeSessions.optJSONObject(nodeKey);
            if (session_info != null) {
                try { session_info.put("updatingHealth", true); } catch (JSONException e) { e.printStackTrace(); }
            }

            SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudCameras(), Subscribe.Tags.Complete);
            getAvailableResoursesForNode(nodeKey); // channels of the node from the `/available-resources` response
            getCloudServerTrailsForNode(nodeKey); // client exchange for devices and channels of the node

            if (isAllSessionsHealthUpdated()) {
                analytics.setUserProperty("registrators_count", CloudRegistratorsCountProperty.getValueForCount(models.size()));
                removeCameraPlaceholders();
                areUpdatedDevices = true;
            }

        }

        /**
         * When all nodes are done, any node without a sid is renewed alone, after the running
         * health group is cancelled. Then Finish is sent and cloudEvents notified.
         * areUpdatedDevices follows the all-done check, so it can go back to false.
         */
        public void reset(Response response) {
            boolean allSessionsHealthUpdated = isAllSessionsHealthUpdated();
            if (allSessionsHealthUpdated) {
                JSONObject session_info = homeNodeSessions.optJSONObject(nodeKey);
                // A missing session or another account's node makes every other-account node with
                // an empty sid get renewed.
                if (session_info == null || !user.contentEquals(session_info.optString("account", ""))) {
                    Iterator<String> keys = homeNodeSessions.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        session_info = homeNodeSessions.optJSONObject(key);
                        if (session_info != null) {
                            if (!user.contentEquals(session_info.optString("account", ""))) {
                                String session_sid = session_info.optString("sid");
                                if (session_sid == null || session_sid.length() == 0) {
                                    if (healthCloudHomeRequests != null) {
                                        healthCloudHomeRequests.cancel();
                                        healthCloudHomeRequests = null;
                                    }
                                    renewSessionForNode(key);
                                }
                            }
                        }
                    }

                } else {
                    // The user's own node without a sid is renewed; renewSessionForNode then
                    // restarts the whole session.
                    String session_sid = session_info.optString("sid");
                    if (session_sid == null || session_sid.length() == 0) {
                        if (healthCloudHomeRequests != null) {
                            healthCloudHomeRequests.cancel();
                            healthCloudHomeRequests = null;
                        }
                        renewSessionForNode(nodeKey);
                    }
                }
                SessionAvailableEvent event = new SessionAvailableEvent(Cloud.this);
                SubscriptionWindow.getCloudSubscription().send(event, Subscribe.Tags.Finish);
                cloudEvents.onNext(event);
            }
            areUpdatedDevices = allSessionsHealthUpdated;
            SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudCameras(), Subscribe.Tags.Finish);
        }

        /**
         * A failure also marks this node done, so one unreachable node does not block the all-done
         * check.
         */
        public void failed(Response response) {
            JSONObject session_info = homeNodeSessions.optJSONObject(nodeKey);
            if (session_info != null) {
                try { session_info.put("updatingHealth", true); } catch (JSONException e) { e.printStackTrace(); }
            }

            String error_string = "";
            if (response.error_result != null) {
                error_string = response.error_result.toString();
            }

            // A 401 or these authentication errors clear the node's sid, so reset renews that
            // node; other failures end the camera enumeration with Failed.
            if (response.status_code == 401
                    || error_string.contains("FileNotFoundException")
                    || error_string.contains("No authentication challenges found")
                   ) {
                //	If Invalid authentication or sid in missing in current device connection
                try {
                    session_info.put("sid", "");
                    homeNodeSessions.put(nodeKey, session_info);
                } catch (JSONException e) { e.printStackTrace(); }

            } else {
                SubscriptionWindow.getCloudSubscription().send(new EnumerateCloudCameras(), Subscribe.Tags.Failed);
            }
        }
    }

    /**
     * Handles /available-resources for one node: the values of the reply object, whatever their
     * keys, become an array given to the device parser without the health flag.
     */
    private class AvailableResourcesResponseHandler extends JsonResponseHandler {

        private String handlerNodeKey;

        public AvailableResourcesResponseHandler(String identificataionNodeKey) {
            handlerNodeKey = identificataionNodeKey;
        }

        @Override
        public void process(Response response) {
            super.process(response);

            try {
                JSONObject object = new JSONObject(response.received_string);
                Iterator<String> keys = object.keys();
                JSONArray array = new JSONArray();
                while (keys.hasNext()) {
                    String key = keys.next();
                    array.put(object.get(key));
                }

                JSONObject session_info = homeNodeSessions.getJSONObject(handlerNodeKey);
                if (session_info == null)
                    return;

                // An IllegalStateException from the parser, for equal device guids on different
                // nodes, is logged and skipped.
                try {
                    CloudResponseParser.parseCloudDevicesList(session_info, array, handlerNodeKey, false);
                } catch (IllegalStateException e) {
                    Timber.d("Equal device guids on different nodes. Currently we can not resolve that situation.");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void failed(Response response) {
            super.failed(response);
        }
    }

    /**
     * Parses the timezone list into names and signed UTC offsets.
     */
    private class GetAvailableTimezones extends JsonResponseHandler
    {
        @Override
        public void process(Response response) {
            try {
                JSONArray timezones = new JSONArray(response.received_string);
                List<String> timezonesNames = new LinkedList<>();
                List<String> timezonesUTCs = new LinkedList<>();

                for (int i = 0; i < timezones.length(); i++) {
                    JSONObject timezone = timezones.getJSONObject(i);
                    timezonesNames.add(timezone.getString("name"));
                    // The value is parsed as a double and truncated toward zero, with "+" added
                    // only for positive values: "3.5" gives "+3", "-4.5" gives "-4", "0" gives
                    // "0".
                    int utc = Double.valueOf(timezone.getString("value")).intValue();
                    String utcStr = String.valueOf(utc);

                    if (utc > 0) {
                        utcStr = "+" + utcStr;
                    }
                    timezonesUTCs.add(utcStr);
                }

                timezoneNames = timezonesNames;
                timezoneUTCs = timezonesUTCs;

                // An empty list, or any parse error below, sets both lists to null, never to an
                // empty list.
                if (timezoneNames.isEmpty()) {
                    timezoneNames = null;
                    timezoneUTCs = null;
                }
            } catch (Exception ebase) {
                response.error_result = ebase;

                timezoneNames = null;
                timezoneUTCs = null;
            }
        }
    }

    /**
     * Hands the /balance reply to CloudResponseParser.parseBalanceFromJson; JSON errors are only
     * printed.
     */
    private class UpdateBalanceHandler extends JsonResponseHandler {
        @Override
        public void process(Response response) {
            super.process(response);
            try {
                JSONObject object = new JSONObject(response.received_string);
                CloudResponseParser.parseBalanceFromJson(object, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the tariffs. The success callback runs after parsing; a JSON error or a failed
     * request runs the error callback. Both may be null.
     */
    private class UpdateCloudTariffs extends JsonResponseHandler
    {
        String requestDesc = "";
        Runnable onSuccessCallback = null;
        Runnable onErrorCallback  = null;

        UpdateCloudTariffs(Runnable onSuccessCallback, Runnable onErrorCallback) {
            this.onSuccessCallback = onSuccessCallback;
            this.onErrorCallback = onErrorCallback;
        }

        @Override
        public void running(Request request) {
            requestDesc = request.getDescription();
        }

        @Override
        public void process(Response response) {
            try {
                if (response.received_string == null)
                    return;

                Timber.d("UpdateCloudTariffs response %s", response.received_string);
                JSONObject result = new JSONObject(response.received_string);
                CloudTariffs.consumeTariffsJson(result);

                if (onSuccessCallback != null) {
                    onSuccessCallback.run();
                }
            } catch (JSONException e) {
                if (onErrorCallback != null) {
                    onErrorCallback.run();
                }
                e.printStackTrace();
            }
        }

        @Override
        public void failed(Response response) {
            if (onErrorCallback != null) {
                onErrorCallback.run();
            }
        }
    }

    /**
     * Hands the /currencies reply to CloudCurrencies.consumeCurrenciesJson; JSON errors are only
     * printed.
     */
    private class UpdateCloudCurrencies extends JsonResponseHandler
    {
        @Override
        public void process(Response response) {
            try {
                JSONObject result = new JSONObject(response.received_string);
                CloudCurrencies.consumeCurrenciesJson(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores each server's trails and fingerprint from /client-exchange.
     */
    private class ClientExchangeHandler extends JsonResponseHandler {

        private ServerRepository serverRepository;

        ClientExchangeHandler(ServerRepository serverRepository) {
            this.serverRepository = serverRepository;
        }

        @Override
        public void process(Response response) {
            super.process(response);
            try {
                JSONObject responseObject = new JSONObject(response.received_string);
                JSONArray servers = responseObject.getJSONArray("servers");

                for (int i = 0; i < servers.length(); i++) {
                    JSONObject server = servers.getJSONObject(i);
                    String serverGuid = server.optString("server_guid", null);
                    JSONArray trails = server.optJSONArray("trails");
                    // Entries without a guid or trails are skipped. A missing fingerprint is
                    // stored as "".
                    if (serverGuid != null && trails != null) {
                        serverRepository.updateSerializedTrails(Cloud.this.user, serverGuid, trails.toString());
                        Timber.d("SERVER %s TRAIL %s", server.optString("server_name"), trails);
                        String fingerPrint = server.optString("fingerprint");
                        serverRepository.updateFingerprint(serverGuid, fingerPrint);
                    }
                }
            } catch (JSONException e) {
                Timber.i("Failed to client exchange (Reason: %s)", e.getMessage());
            }
        }
    }

    // Services Edit
    private class ServiceEdit extends JsonResponseHandler {
        /**
         * Node whose health is reloaded after a successful edit.
         */
        private final String nodeKey;

        public ServiceEdit(String nodeKey) {
            this.nodeKey = nodeKey;
        }

        /**
         * On success, the health of the camera's node is reloaded and Finish is sent when that
         * request ends. Any other success value, or a parse error, is stored as error_result.
         */
        @Override
        public void process(Response response) {
            try {
                JSONObject info = new JSONObject(response.received_string);
                int success = info.getInt("success");
                if(success == 1) {
                    Server node = homeNodeConnections.get(nodeKey);
                    if (node == null)
                        throw new Exception("no connection to node " + nodeKey);
                    Request request = node.makeRequest();
                    updateHealthForNode(request, nodeKey);
                    request.addHandler(new BaseResponseHandler(){
                        public void reset(Response response){
                            SubscriptionWindow.getCloudSubscription().send(new ServiceEditEvent(), Subscribe.Tags.Finish);
                        }
                    });
                    request.execute();
                    return;

                } else {
                    throw new Exception("success != 1");
                }

            } catch (Exception ebase) {
                response.error_result = ebase;
            }
        }

        /**
         * A failed edit ends with Failed instead of Finish.
         */
        @Override
        public void failed(Response response) {
            SubscriptionWindow.getCloudSubscription().send(new ServiceEditEvent(), Subscribe.Tags.Failed);
        }
    }

    /**
     * Handles the /oauth reply of a Google sign-in.
     */
    private class OauthLoginHandler extends JsonResponseHandler {

        public OauthLoginHandler() {
        }

        @Override
        public void process(Response response) {
            try {
                OauthResponse oauthResponse = new Gson().fromJson(response.received_string, OauthResponse.class);

                // Success stores the login and oauth key, which clears the password, turns silent
                // login off, saves settings and renews. For a new user the renewal waits 3000 ms
                // on the main thread.
                if (oauthResponse.isSuccess()) {
                    setOauthCredentials(oauthResponse.getLogin(), oauthResponse.getOauthKey().toString());

                    setSilentLogin(false);
                    saveToPreferences();
                    if (oauthResponse.isNewUser()) {
                        MainActivity.runOnMainThread(() ->
                            renewSessionInternal(new EnableAndConnect())
                        , 3000L);
                    } else {
                        renewSessionInternal(new EnableAndConnect());
                    }
                } else {
                    // A reply without success, or one Gson cannot parse, is stored as
                    // error_result.
                    response.error_result = new Exception("Oauth bad response");
                }
            } catch (JsonParseException e) {
                Log.e(TAG, "process: " + e.getMessage());
                response.error_result = e;
            }
        }

        /**
         * Reports the stored error's localized message and marks the cloud NOT_AVAILABLE before
         * the base handling.
         */
        @Override
        public void failed(Response response) {
            last_error = response.error_result.getLocalizedMessage();
            setAvailabilty(AvailabilityState.NOT_AVAILABLE);
            SubscriptionWindow.getCloudSubscription().send(new SessionAvailableEvent(Cloud.this), Subscribe.Tags.Failed);
            super.failed(response);
        }
    }
}
