package dssl.client;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import dssl.client.auth.SessionManager;
import dssl.client.events.Subscription;
import dssl.client.events.SubscriptionWindow;
import dssl.client.models.CloudTariffs;
import dssl.client.restful.Cloud;

/**
 * Robolectric keeps the app's static fields from one test to the next, where a real start has a new
 * process: before each test this drops what the last test's app left in them (the running flag, the
 * work manager, the event windows' subscribers, the process lifecycle, the cloud session and tariffs); the
 * last app's cloud is shut down and its process lifecycle's observers stopped, as its process would have ended.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (Looper.getMainLooper() == null) return; // the first test: nothing is left yet
        if (TrassirApp.instance != null && TrassirApp.instance.appComponent != null) {
            Cloud cloud = TrassirApp.instance.appComponent.getCloud(); // the last app's cloud signs in no more
            cloud.enable = false;
            cloud.shutdown();
        }
        try {
            Field init = MainActivity.class.getDeclaredField("init");
            init.setAccessible(true);
            init.setBoolean(null, false);
            for (String instance : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
                Field workManager = WorkManagerImpl.class.getDeclaredField(instance);
                workManager.setAccessible(true);
                workManager.set(null, null);
            }
            for (Field field : SubscriptionWindow.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                if (!(value instanceof Subscription)) continue;
                for (String list : new String[] {"subscribers", "producers"}) {
                    Field f = Subscription.class.getDeclaredField(list);
                    f.setAccessible(true);
                    ((Collection<?>) f.get(value)).clear();
                }
            }
            Field initializer = AppInitializer.class.getDeclaredField("sInstance");
            initializer.setAccessible(true);
            initializer.set(null, null);
            ProcessLifecycleOwner process = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            LifecycleRegistry last = (LifecycleRegistry) process.getLifecycle();
            if (last.getCurrentState().isAtLeast(Lifecycle.State.CREATED))
                last.setCurrentState(Lifecycle.State.DESTROYED);
            Object[][] fresh = {{"registry", new LifecycleRegistry(process)}, {"startedCounter", 0},
                    {"resumedCounter", 0}, {"pauseSent", true}, {"stopSent", true}};
            for (Object[] value : fresh) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField((String) value[0]);
                field.setAccessible(true);
                field.set(process, value[1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        SessionManager.setCachedSession(null);
        CloudTariffs.clear();
    }

}
