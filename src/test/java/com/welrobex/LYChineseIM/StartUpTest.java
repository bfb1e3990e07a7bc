package com.welrobex.LYChineseIM;

import android.app.Dialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welrobex.data.LocalSet;
import com.welrobex.data.PhoneInfo;
import com.welrobex.data.StickSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import schoolapi.SchoolApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start-up and stickers, from ActivityMain.onCreate. */
public class StartUpTest extends AppTest {

    /**
     * Saves a logged-in phone and the version stored at the last run, which is the state start-up
     * reads to choose between the news list and login; each caller runs it before launch().
     */
    private void savePhone(String nowVer) {
        PhoneInfo phoneInfo = new PhoneInfo(app);
        phoneInfo.setTel("0912345678");
        phoneInfo.saveSet();
        LocalSet localSet = new LocalSet(app);
        localSet.setNowVer(nowVer);
        localSet.saveSet();
    }

    @Test
    public void freshInstallWithNoServerEndsOnLoginWithTheLoadingDialogGone() {
        SchoolApi.stop();
        ActivityMain activity = launch();
        waitFor(() -> screen(activity) != null);
        assertTrue(screen(activity) instanceof FragmentLogin);
        // Exactly one dialog, the loading one, was shown, and it must be dismissed rather than
        // left over the login screen.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialogAndStops() {
        savePhone("1.2");
        // Server 1.3 against stored 1.2: start-up must stop at the update dialog, so no screen
        // gets attached.
        SchoolApi.data.addProperty("appversion", "1.3");
        ActivityMain activity = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DailogUpdateApp);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertNull(screen(activity));

        update.findViewById(R.id.txtOK).performClick();
        assertEquals("market://details?id=com.welrobex.LYChineseIM",
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionsCompareByTheNumbersBetweenTheirDots() {
        savePhone("1.2");
        // 1.10 must count as newer than 1.2 when compared number by number (10 > 2), although as
        // text "1.10" sorts before "1.2"; the test passes only if the update dialog appears.
        SchoolApi.data.addProperty("appversion", "1.10");
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DailogUpdateApp);
    }

    @Test
    public void startUpAnsweredWhileTheAppIsAwayShowsItsScreenOnReturn() throws Exception {
        // Holding the class lock blocks SchoolApi.api before it answers, so no start-up reply can
        // arrive until the activity is paused and stopped.
        synchronized (SchoolApi.class) {
            launch();
            controller.pause().stop();
        }
        // Stored stickers show that start-up's requests were answered while the activity was away;
        // no screen may have been attached yet.
        waitFor(() -> !new StickSet(app).getStickHashMap().isEmpty());
        settle();
        assertNull(screen(controller.get()));
        // The screen may appear only after restart and resume, and the loading dialog must then be
        // closed.
        controller.restart().resume();
        waitFor(() -> screen(controller.get()) instanceof FragmentLogin);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savedPhoneWithTheInstalledVersionOpensTheNewsList() {
        savePhone("1.2");
        ActivityMain activity = launch();
        waitFor(() -> screen(activity) != null);
        assertTrue(screen(activity) instanceof FragmentPost);
    }

    @Test
    public void storedVersionOlderThanInstalledLogsOutToLogin() {
        // A stored version older than the installed one must clear the saved phone (getTel gives
        // "") and show login.
        savePhone("1.1");
        ActivityMain activity = launch();
        waitFor(() -> screen(activity) != null);
        assertTrue(screen(activity) instanceof FragmentLogin);
        assertEquals("", new PhoneInfo(app).getTel());
    }

    @Test
    public void startUpStoresTheStickersAndALaterListReplacesThem() {
        launch();
        waitFor(() -> !new StickSet(app).getStickHashMap().isEmpty());
        Map<String, String> expected = new HashMap<>();
        expected.put("stick_01", "https://school-api.example/stick/01.png");
        expected.put("stick_02", "https://school-api.example/stick/02.png");
        assertEquals(expected, new StickSet(app).getStickHashMap());

        // The second list holds only stick_03, so the size check of 1 proves that stick_01 and
        // stick_02 were dropped, not kept beside it.
        JsonObject stick = new JsonObject();
        stick.addProperty("id", "stick_03");
        stick.addProperty("photo", "https://school-api.example/stick/03.png");
        JsonArray sticks = new JsonArray();
        sticks.add(stick);
        SchoolApi.data.add("sticks", sticks);
        launch();
        waitFor(() -> new StickSet(app).getStickHashMap().containsKey("stick_03"));
        assertEquals(1, new StickSet(app).getStickHashMap().size());
    }
}
