package dssl.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import dssl.client.restful.LocalTrassir;
import dssl.client.restful.Server;
import dssl.client.util.Utils;
import standin.cloud.CloudStandIn;
import standin.recorder.RecorderStandIn;

/**
 * The README's start command: starts the app as Robolectric's host does, from the launcher intent or
 * the intent given by the system properties start.action, start.data and start.extras (key=value,...),
 * with the cloud stand-in running (start.cloud=user:password: an account saved at an earlier run) and, with start.recorder,
 * the recorder stand-in saved as a server. After start.seconds (default 10), the texts of start.type
 * (view id name=text,...), the steps of start.click (presses of view, bottom tab or drawer item id names, or of the
 * text a shown row or list item holds; id name=text types) and start.tab (a bottom menu id name), each press followed
 * by start.seconds, it prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        CloudStandIn cloud = new CloudStandIn(new File(CloudStandIn.DIR + "/cloud.json"));
        cloud.start(443);
        RecorderStandIn recorder = null;
        if (System.getProperty("start.recorder") != null) {
            File data = new File(RecorderStandIn.DIR + "/recorder.json");
            recorder = new RecorderStandIn(data);
            recorder.start(0);
            LocalTrassir server = new LocalTrassir();
            server.id = new JSONObject(new String(Files.readAllBytes(data.toPath()))).getString("guid"); // known since its first login
            server.localId = Utils.generateLocalId();
            server.renewConnectionKey();
            server.address = "127.0.0.1";
            server.setSdkPort(recorder.getPort());
            server.setUser("admin");
            server.setPassword("admin-pass");
            TrassirApp.getInstance().appComponent.getSettings().addServer(server);
            server.setLaunchType(Server.LaunchType.COLD);
            server.enable();
        }
        String account = System.getProperty("start.cloud");
        if (account != null) RecorderApp.saveCloudAccount(account.split(":")[0], account.split(":", 2)[1]);
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        if (System.getProperty("start.data") != null) intent.setData(Uri.parse(System.getProperty("start.data")));
        else intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.contains("=")) intent.putExtra(extra.split("=", 2)[0], extra.split("=", 2)[1]);
        }
        RecorderApp.startProcess();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        String steps = System.getProperty("start.type", "") + "," + System.getProperty("start.click", "");
        for (String step : steps.split(",")) { // a user types into the fields (id=text), then presses the buttons
            if (step.isEmpty()) continue;
            int id = id(activity, step.split("=", 2)[0]); // a view's id, or else the text that a row or list item shows
            View view = id != 0 ? activity.findViewById(id) : shown(activity.getWindow().getDecorView(), step);
            if (step.contains("=")) {
                if (view instanceof TextInputLayout) view = ((TextInputLayout) view).getEditText();
                ((TextView) view).setText(step.split("=", 2)[1]);
                continue;
            }
            if (tabs.getMenu().findItem(id) != null) tabs.setSelectedItemId(id);
            else if (view != null) press(view);
            else activity.navigateByMenuItem(id); // an item of the drawer
            settle();
        }
        String tab = System.getProperty("start.tab");
        if (tab != null) {
            tabs.setSelectedItemId(id(activity, tab));
            settle();
        }
        View window = activity.getWindow().getDecorView();
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.main_container));
        System.out.println("Title: " + toolbar.getTitle());
        print(window);
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: target/start.png");
        if (recorder != null) recorder.stop();
        cloud.stop();
    }

    private static int id(MainActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Runs the main looper about as fast as the real clock, so the stand-ins' answers come in. */
    private static void settle() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 10);
             System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static View shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Presses the view, or the list item or row that holds it. */
    private static void press(View view) {
        for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                list.performItemClick(row, list.getPositionForView(row), 0);
                return;
            }
            if (row.hasOnClickListeners() || row == view && view.isClickable()) { // a checkable button has a checked listener
                row.performClick();
                return;
            }
        }
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
