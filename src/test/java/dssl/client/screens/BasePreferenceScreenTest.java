package dssl.client.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dssl.client.widgets.preference.ConsecutiveEditTextPreference;
import io.reactivex.Completable;

/**
 * The rule the server screens' rows rest on: a row keyed preference_key_x is filled by the
 * listener's x(Preference) and changed by x(Preference, Object), whose result, when it returns
 * one, is what the row keeps; a checked row takes a change only once its check passes, and
 * otherwise shows the check's message.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePreferenceScreenTest {

    public static class Form extends BasePreferenceScreen {
        String host = "10.0.0.1";
        int port = 8080;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
            ConsecutiveEditTextPreference host = new ConsecutiveEditTextPreference(requireContext(), null);
            host.setKey("preference_key_host");
            host.setPersistent(false);
            screen.addPreference(host);
            EditTextPreference port = new EditTextPreference(requireContext());
            port.setKey("preference_key_port");
            port.setPersistent(false);
            screen.addPreference(port);
            setPreferenceScreen(screen);
        }

        class Listener extends InvokedChangeListener {
            public void host(Preference preference) {
                ConsecutiveEditTextPreference row = (ConsecutiveEditTextPreference) preference;
                row.setText(host);
                row.setValidator(text -> text.startsWith("10.")
                        ? Completable.complete()
                        : Completable.error(new IllegalStateException("taken")));
            }

            public void host(Preference preference, Object value) {
                host = (String) value;
            }

            public void port(Preference preference) {
                ((EditTextPreference) preference).setText(String.valueOf(port));
            }

            public Object port(Preference preference, Object value) {
                port = Math.min(Integer.parseInt((String) value), 65535);
                return String.valueOf(port);
            }
        }
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void rowsAreFilledFromTheListenerAndChangedThroughItsChecks() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Form form = new Form();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        form.setOnChangeListener(form.new Listener());
        ConsecutiveEditTextPreference host = form.requirePreference("preference_key_host");
        EditTextPreference port = form.requirePreference("preference_key_port");
        assertEquals("10.0.0.1", host.getText());
        assertEquals("8080", port.getText());

        assertFalse(port.callChangeListener("70000"));
        assertEquals(65535, form.port);
        assertEquals("65535", port.getText());

        host.callChangeListener("192.168.0.9");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("taken", ShadowToast.getTextOfLatestToast());
        assertEquals("10.0.0.1", form.host);

        host.callChangeListener("10.0.0.2");
        await(() -> "10.0.0.2".equals(form.host));
        assertEquals("10.0.0.2", form.host);
        assertEquals("10.0.0.2", host.getText());

        form.setOnChangeListener(null);
        port.callChangeListener("9000");
        assertEquals(65535, form.port);
    }
}
