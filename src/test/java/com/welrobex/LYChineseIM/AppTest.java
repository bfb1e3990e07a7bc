package com.welrobex.LYChineseIM;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import schoolapi.SchoolApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone does before the app runs: it has an ANDROID_ID, Firebase is started as its init
 * provider would, and the school API stand-in answers.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {

    protected Application app;
    /** The activity that launch() started, to stop, resume or recreate it as the phone does. */
    protected static ActivityController<ActivityMain> controller;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        // A new process: no chat open, no Firebase app yet, and the push library opens its token
        // store afresh.
        MyApp.now_id_number = "";
        for (Field field : FirebaseInstanceId.class.getDeclaredFields())
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType().getName().startsWith("com.google.firebase.iid.")) {
                field.setAccessible(true);
                field.set(null, null);
            }
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        SchoolApi.start();
    }

    @After
    public void stopServer() {
        SchoolApi.stop();
    }

    /** Runs the main looper, as the phone would, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        waitOff(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    /** Waits, the main looper held still, until a background thread makes the condition true. */
    protected static void waitOff(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Gives the answers on their way the time to arrive, then runs the main looper over them. */
    protected static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ActivityMain launch() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        return controller.get();
    }

    /** Types the phone number on the login screen and taps login. */
    protected static void login(ActivityMain activity, String phone) {
        ((EditText) activity.findViewById(R.id.editPhone)).setText(phone);
        activity.findViewById(R.id.imgLogin).performClick();
    }

    /** The app started, and the parent of two students logged in: the news list shows. */
    protected static ActivityMain loggedIn() {
        ActivityMain activity = launch();
        waitFor(() -> screen(activity) instanceof FragmentLogin);
        login(activity, "0912345678");
        waitFor(() -> screen(activity) instanceof FragmentPost && list(screen(activity)).getAdapter() != null);
        return activity;
    }

    /** Taps the messenger tab and waits for the student list. */
    protected static Fragment messenger(ActivityMain activity) {
        activity.findViewById(R.id.layoutMessenger).performClick();
        waitFor(() -> screen(activity) instanceof FragmentMessenger && list(screen(activity)).getAdapter() != null);
        return screen(activity);
    }

    /**
     * Opens the first student's (王小明's) chat and waits until its 8 messages are loaded and the
     * fetch has ended (the list then has moved to its bottom).
     */
    protected static Fragment chat(ActivityMain activity) {
        row(messenger(activity), 0).findViewById(R.id.layoutMain).performClick();
        waitFor(() -> screen(activity) instanceof FragmentMessage && list(screen(activity)).getAdapter() != null
                && list(screen(activity)).getAdapter().getCount() == 8
                && !((FragmentMessage) screen(activity)).isLoading);
        return screen(activity);
    }

    protected static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.listView);
    }

    /** A list row as the list binds it. */
    protected static View row(Fragment fragment, int position) {
        ListView list = list(fragment);
        return list.getAdapter().getView(position, null, list);
    }

    protected static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Once Glide has set the view's picture and its fade is over, the view, drawn as the screen
     * draws it, shows the colour at its centre.
     */
    protected static void assertShows(ImageView view, int colour) {
        waitFor(() -> view.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int pixel = shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(pixel), colour >> shift & 0xff, pixel >> shift & 0xff, 24);
    }

    /** The screen shown in layout_root. */
    protected static Fragment screen(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_root);
    }
}
