/*
 * Each test starts ActivityMain, usually logged in through loggedIn, and works it by clicks, list
 * item clicks and back presses. After each step it runs the main looper so that posted fragment
 * changes take effect. Results are read from the fragment in layout_root, the intents the activity
 * started, the latest dialog, and ReadSet and PhoneInfo loaded afresh from storage, so the checks
 * cover what was saved and not only what a screen holds.
 */
package com.welrobex.LYChineseIM;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.welrobex.data.PhoneInfo;
import com.welrobex.data.ReadSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens a logged-in parent sees first, from ActivityMain. */
public class MainScreensTest extends AppTest {

    /**
     * getNextStartedActivity takes the oldest intent not yet taken, so each call yields the next
     * one, and null once none is left.
     */
    private static Intent started(ActivityMain activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The mail intent inside a chooser. */
    private static Intent mail(Intent chooser) {
        // Mail goes through a chooser: the outer intent must be the chooser, and the SENDTO intent
        // rides in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        return mail;
    }

    @Test
    public void notLoggedInMenuMailsBothAddressesDialsOrCancels() {
        ActivityMain activity = launch();
        waitFor(() -> screen(activity) instanceof FragmentLogin);

        click(screen(activity), R.id.txtNotLogin);
        assertTrue(screen(activity) instanceof FragmentContactMenu);
        click(screen(activity), R.id.txtEmail);
        Intent mail = mail(started(activity));
        // Without a login, both contact addresses go in one mailto, joined by a semicolon, and the
        // menu closes back to the login screen.
        assertEquals("classinfo@school.example;bugreport@school.example", mail.getData().getSchemeSpecificPart());
        assertEquals("無法登入", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(screen(activity) instanceof FragmentLogin);

        click(screen(activity), R.id.txtNotLogin);
        click(screen(activity), R.id.txtTel);
        Intent dial = started(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-55501234", dial.getDataString());

        click(screen(activity), R.id.txtNotLogin);
        click(screen(activity), R.id.txtCancel);
        assertTrue(screen(activity) instanceof FragmentLogin);
        // Null because every earlier intent was already taken and cancel starts nothing.
        assertNull(started(activity));
    }

    @Test
    public void newsListShowsThePhonesNewsWithBadgesAndUnreadMarkers() {
        // Marking the second item read before login makes its row lose the new marker, while the
        // first item, never read, keeps it.
        ReadSet readSet = new ReadSet(app);
        readSet.getReadHashMap().put("N002", "N002");
        readSet.saveSet();
        ActivityMain activity = loggedIn();
        Fragment news = screen(activity);

        assertEquals(2, list(news).getAdapter().getCount());
        View first = row(news, 0);
        assertEquals("期末考時間表", text(first, R.id.txtTitle));
        assertEquals("一月十日起", text(first, R.id.txtSubTitle));
        // The month is shown with 月 and the day as a bare number.
        assertEquals("12月", text(first, R.id.txtMonth));
        assertEquals("10", text(first, R.id.txtDay));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgNew).getVisibility());
        assertEquals(View.GONE, row(news, 1).findViewById(R.id.imgNew).getVisibility());

        list(news).performItemClick(first, 0, 0);
        // performItemClick posts the fragment change; idling the main looper lets it happen before
        // the screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof FragmentPostDetail);
    }

    @Test
    public void newsDetailShowsTheItemMarksItReadAndGoesBack() {
        ActivityMain activity = loggedIn();
        Fragment news = screen(activity);
        list(news).performItemClick(row(news, 0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment detail = screen(activity);

        assertEquals("期末考時間表", text(detail.getView(), R.id.txtTitle));
        // The detail shows the full date as yyyy-MM-dd. The body goes into the WebView as data
        // with a base URL, so its text is searched there.
        assertEquals("2026-12-10", text(detail.getView(), R.id.txtDate));
        WebView webView = detail.getView().findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("期末考自一月十日起"));
        // The first item has a PDF but no video, so only the PDF button shows; the second item,
        // opened below, is the other way round.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.imgYoutube).getVisibility());
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.imgPDF).getVisibility());
        click(detail, R.id.imgPDF);
        Intent pdf = started(activity);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://school.example/news/N001.pdf", pdf.getDataString());
        // By this point the item's id is stored in ReadSet, since a fresh ReadSet read from
        // storage finds it.
        assertTrue(new ReadSet(app).getReadHashMap().containsKey("N001"));

        click(detail, R.id.imgBack);
        // Back returns the very same news fragment, and its first row, bound again, has lost the
        // new marker.
        assertSame(news, screen(activity));
        assertEquals(View.GONE, row(news, 0).findViewById(R.id.imgNew).getVisibility());

        list(news).performItemClick(row(news, 1), 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        detail = screen(activity);
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.imgYoutube).getVisibility());
        assertEquals(View.GONE, detail.getView().findViewById(R.id.imgPDF).getVisibility());
        click(detail, R.id.imgYoutube);
        assertEquals("https://www.youtube.com/watch?v=school2026", started(activity).getDataString());
    }

    @Test
    public void settingsANewsDetailOrAChatOpenWhenTheAppIsRecreatedCloseForTheNewsList() {
        ActivityMain activity = loggedIn();
        click(screen(activity), R.id.txtSetting);
        assertTrue(screen(activity) instanceof FragmentSetting);
        // recreate rebuilds the activity as a configuration change would. The settings screen does
        // not survive it, and the news list shows again once its list is bound.
        controller.recreate();
        waitFor(() -> screen(controller.get()) instanceof FragmentPost && list(screen(controller.get())).getAdapter() != null);

        Fragment news = screen(controller.get());
        list(news).performItemClick(row(news, 0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen(controller.get()) instanceof FragmentPostDetail);
        controller.recreate();
        waitFor(() -> screen(controller.get()) instanceof FragmentPost && list(screen(controller.get())).getAdapter() != null);
        // After a detail is closed this way, the main menu bar is visible.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.viewMainMenu).getVisibility());

        chat(controller.get());
        // An open chat is closed by recreation in the same way.
        controller.recreate();
        waitFor(() -> screen(controller.get()) instanceof FragmentPost && list(screen(controller.get())).getAdapter() != null);
    }

    @Test
    public void settingsShowPhoneAndVersionAndTheContactSheetMails() {
        ActivityMain activity = loggedIn();
        click(screen(activity), R.id.txtSetting);
        Fragment setting = screen(activity);
        assertTrue(setting instanceof FragmentSetting);
        assertEquals("0912345678", text(setting.getView(), R.id.txtPhone));
        assertEquals("V 1.2", text(setting.getView(), R.id.txtVersion));

        click(setting, R.id.imgContact);
        click(screen(activity), R.id.txtClassInfo);
        Intent classInfo = mail(started(activity));
        assertEquals("classinfo@school.example", classInfo.getData().getSchemeSpecificPart());
        // The class-info mail takes its subject from the text_class_info string.
        assertEquals(app.getString(R.string.text_class_info), classInfo.getStringExtra(Intent.EXTRA_SUBJECT));

        click(screen(activity), R.id.imgContact);
        click(screen(activity), R.id.txtBugReport);
        assertEquals("bugreport@school.example", mail(started(activity)).getData().getSchemeSpecificPart());
        // Neither mail choice leaves the settings screen: the same fragment is still shown.
        assertSame(setting, screen(activity));
    }

    @Test
    public void logoutAsksFirstThenClearsTheLoginAndShowsLogin() {
        ActivityMain activity = loggedIn();
        click(screen(activity), R.id.txtLogout);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Logout first asks in a DailogLogout; cancel closes it and keeps both the news list and
        // the saved number.
        assertTrue(ask instanceof DailogLogout);
        ask.findViewById(R.id.txtCancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(screen(activity) instanceof FragmentPost);
        assertEquals("0912345678", new PhoneInfo(app).getTel());

        click(screen(activity), R.id.txtLogout);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOK).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof FragmentLogin);
        // OK clears both the saved phone number and the device token, not only the screen.
        assertEquals("", new PhoneInfo(app).getTel());
        assertEquals("", new PhoneInfo(app).getDeviceToken());

        ActivityMain next = launch();
        // Waiting for any screen rather than for the login one lets a wrong screen fail the assert
        // below instead of timing out.
        waitFor(() -> screen(next) != null);
        assertTrue(screen(next) instanceof FragmentLogin);
    }

    @Test
    public void menuTabsOpenTheirScreensAndTheOpenTabDoesNothing() {
        ActivityMain activity = loggedIn();
        Fragment news = screen(activity);
        // Tapping the tab that is already open keeps the same fragment instance; no new screen is
        // made.
        activity.findViewById(R.id.layoutPost).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(news, screen(activity));

        messenger(activity);
        activity.findViewById(R.id.layoutAbout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof FragmentAbout);
        activity.findViewById(R.id.layoutPost).performClick();
        waitFor(() -> screen(activity) instanceof FragmentPost && list(screen(activity)).getAdapter() != null);
    }

    @Test
    public void aboutBackWalksThePageHistoryThenAsksToExit() {
        ActivityMain activity = loggedIn();
        activity.findViewById(R.id.layoutAbout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView webView = screen(activity).getView().findViewById(R.id.webView1);
        assertEquals("https://school.example/", shadowOf(webView).getLastLoadedUrl());
        // The host's page history: the school page, then a link the parent followed.
        shadowOf(webView).pushEntryToHistory("https://school.example/");
        shadowOf(webView).pushEntryToHistory("https://school.example/teachers");

        // Two entries leave exactly one step back: the first back press goes back in the page, and
        // the second finds no page to return to.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // While the page can still go back, back shows no exit dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DailogMessage);

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof DailogMessage);
        exit.findViewById(R.id.txtCancel).performClick();
        // Cancel on the exit question keeps the activity running; OK, below, finishes it.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOK).performClick();
        assertTrue(activity.isFinishing());
    }
}
