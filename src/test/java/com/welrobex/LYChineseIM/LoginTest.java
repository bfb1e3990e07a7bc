/*
 * Drives FragmentLogin through ActivityMain against the SchoolApi server that the base class
 * starts. The tests check what a login leaves behind: the saved PhoneInfo, the LocalSet, and the
 * students in the local table. Answers arrive on other threads, so checks made after a server
 * round trip use waitFor.
 */
package com.welrobex.LYChineseIM;

import com.welrobex.adapter.SQL_DB_Adapter;
import com.welrobex.data.DataStudent;
import com.welrobex.data.LocalSet;
import com.welrobex.data.PhoneInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import schoolapi.SchoolApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Login by phone number on FragmentLogin. */
public class LoginTest extends AppTest {

    private ActivityMain loginScreen() {
        ActivityMain activity = launch();
        waitFor(() -> screen(activity) instanceof FragmentLogin);
        return activity;
    }

    @Test
    public void knownPhoneSavesTheLoginAndOpensTheNews() {
        // A device token saved before login must survive it and be sent to the server, as the
        // server's stored student record then shows.
        PhoneInfo earlier = new PhoneInfo(app);
        earlier.setDeviceToken("token-1");
        earlier.saveSet();
        ActivityMain activity = loginScreen();
        // The surrounding spaces are typed on purpose; the saved number must be trimmed.
        login(activity, " 0912345678 ");
        waitFor(() -> screen(activity) instanceof FragmentPost);

        PhoneInfo phoneInfo = new PhoneInfo(app);
        assertEquals("0912345678", phoneInfo.getTel());
        assertEquals("token-1", phoneInfo.getDeviceToken());
        assertEquals("token-1", SchoolApi.data.getAsJsonArray("students").get(0).getAsJsonObject().get("token").getAsString());
        LocalSet localSet = new LocalSet(app);
        assertEquals("1.2", localSet.getNowVer());
        assertEquals(2, localSet.getCmp_ary().size());

        // cmpName is filled on the device, so it is checked in the local table rather than in the
        // server data.
        List<DataStudent> students = SQL_DB_Adapter.getStudentList(app);
        assertEquals(2, students.size());
        assertEquals("王小明", students.get(0).getName());
        assertEquals("示範學堂 中山分校", students.get(0).getCmpName());
        assertEquals("示範學堂 大安分校", students.get(1).getCmpName());
    }

    @Test
    public void answerForAGoneLoginScreenIsDroppedAndOneArrivingWhileAwayIsUsedOnReturn() throws Exception {
        loginScreen();
        // Login and recreate both run while this thread holds the SchoolApi.class monitor, so no
        // code synchronised on that class can run until both are done; the answer then meets a
        // screen that has gone.
        synchronized (SchoolApi.class) {
            login(controller.get(), "0912345678");
            controller.recreate();
        }
        settle();
        // Once the latest dialog has closed, the answer has been handled: the new login screen
        // must stay and no number may be saved.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen(controller.get()) instanceof FragmentLogin);
        assertEquals("", new PhoneInfo(app).getTel());

        synchronized (SchoolApi.class) {
            login(controller.get(), "0912345678");
            // This answer arrives while the activity is stopped. Nothing is saved until it
            // resumes; then the answer is used and the news opens.
            controller.pause().stop();
        }
        settle();
        assertEquals("", new PhoneInfo(app).getTel());
        controller.restart().resume();
        waitFor(() -> screen(controller.get()) instanceof FragmentPost);
        assertEquals("0912345678", new PhoneInfo(app).getTel());
    }

    @Test
    public void emptyPhoneIsRefused() {
        ActivityMain activity = loginScreen();
        // Spaces alone count as empty, and the refusal is checked straight away, without waiting.
        login(activity, "  ");
        assertEquals(app.getString(R.string.message_login_error_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof FragmentLogin);
    }

    @Test
    public void unknownPhoneShowsTheServerMessage() {
        ActivityMain activity = loginScreen();
        login(activity, "0900000000");
        waitFor(() -> "查無此手機號碼".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", new PhoneInfo(app).getTel());
    }

    @Test
    public void noServerGivesInternetError() {
        ActivityMain activity = loginScreen();
        SchoolApi.stop();
        login(activity, "0912345678");
        waitFor(() -> app.getString(R.string.InternetError).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen(activity) instanceof FragmentLogin);
    }
}
