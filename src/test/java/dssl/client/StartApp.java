package dssl.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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
 * (view id name=text,...), the presses of start.click (view or drawer item id names) and start.tab (a bottom menu id
 * name), each followed by start.seconds, it prints what the screen shows and writes target/start.png.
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
            recorder = new RecorderStandIn(new File(RecorderStandIn.DIR + "/recorder.json"));
            recorder.start(0);
            LocalTrassir server = new LocalTrassir();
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
        for (String typed : System.getProperty("start.type", "").split(",")) { // a user types into the fields
            if (!typed.contains("=")) continue;
            View field = activity.findViewById(id(activity, typed.split("=", 2)[0]));
            if (field instanceof TextInputLayout) field = ((TextInputLayout) field).getEditText();
            ((TextView) field).setText(typed.split("=", 2)[1]);
        }
        for (String button : System.getProperty("start.click", "").split(",")) { // and presses the buttons
            if (button.isEmpty()) continue;
            View view = activity.findViewById(id(activity, button));
            if (view != null) view.performClick();
            else activity.navigateByMenuItem(id(activity, button)); // an item of the drawer
            settle();
        }
        String tab = System.getProperty("start.tab");
        if (tab != null) {
            ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(id(activity, tab));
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
