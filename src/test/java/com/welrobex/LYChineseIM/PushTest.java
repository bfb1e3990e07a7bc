/*
 * Robolectric tests that feed data messages straight to MyFirebaseMessagingService and check what
 * follows: the fetch, local storage, broadcast and notification. Other tests launch ActivityMain
 * with push payloads or send it new intents, then check which screen each route opens. A push for
 * a stored student makes the app fetch the message from the SchoolApi server, so tests add the
 * same message to the server before pushing. The last test starts MyInstanceIDService and checks
 * that the token it saves is the one the push library stored.
 */
package com.welrobex.LYChineseIM;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welrobex.adapter.SQL_DB_Adapter;
import com.welrobex.data.DataStudent;
import com.welrobex.data.PhoneInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import schoolapi.SchoolApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes through the real push services, and their routing into ActivityMain. */
public class PushTest extends AppTest {

    private static final String XIAOMING = "A123456789";
    /**
     * One teacher message for the first student, in the JSON form the server stores and the push
     * carries.
     */
    private static final String MSG = "{\"id_number\":\"A123456789\",\"send_time\":\"2026-12-06 08:00:00\","
            + "\"content\":\"家長會改到週五。\",\"tel\":\"Teacher\",\"name\":\"林老師\",\"type\":\"1\"}";

    /** What the push library hands the messaging service for one data message. */
    private void push(String key, String value) {
        // A fresh service per push, handed one data entry plus a title, as the push library would
        // deliver it.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("154655031732@gcm.googleapis.com")
                .addData(key, value).addData("title", "林老師").build());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opened(Notification notification) {
        // The intent the notification opens when tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushedMessageIsFetchedStoredBroadcastAndNotified() {
        loggedIn();
        // The pushed message is added to the server first, because the app fetches it from there.
        SchoolApi.data.getAsJsonArray("messages").add(new Gson().fromJson(MSG, JsonObject.class));
        push("msg", MSG);

        DataStudent student = SQL_DB_Adapter.getStudentByID(app, XIAOMING);
        // Unread goes to 1, and the last update takes the message's send time.
        assertEquals(1, student.getNoReadCount());
        assertEquals("2026-12-06 08:00:00", student.getLast_update());
        // The student's 8 stored messages plus the pushed one make 9.
        assertEquals(9, SQL_DB_Adapter.getMessageList(app, XIAOMING, "", "").size());
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.lychineseim.message", broadcast.getAction());
        assertEquals(XIAOMING, broadcast.getStringExtra("id_number"));
        assertEquals(1, notifications().size());
        // Tapping the notification opens with the student's id number.
        assertEquals(XIAOMING, opened(notifications().get(0)).getStringExtra("id_number"));
    }

    @Test
    public void theOpenChatShowsThePushedMessageWithoutANotification() {
        ActivityMain activity = loggedIn();
        Fragment chat = chat(activity);
        SchoolApi.data.getAsJsonArray("messages").add(new Gson().fromJson(MSG, JsonObject.class));

        push("msg", MSG);
        shadowOf(Looper.getMainLooper()).idle();
        // With the chat open, the message joins the list as row 8; the unread count stays 0 and no
        // notification is posted.
        assertEquals(9, list(chat).getAdapter().getCount());
        assertEquals("家長會改到週五。", text(row(chat, 8), R.id.txtMsg));
        assertEquals(0, SQL_DB_Adapter.getStudentByID(app, XIAOMING).getNoReadCount());
        assertEquals(0, notifications().size());
    }

    @Test
    public void pushForAStudentNotStoredPostsNothing() {
        loggedIn();
        // An id number not in the local store makes the push post neither a broadcast nor a
        // notification.
        push("msg", MSG.replace(XIAOMING, "Z999999999"));
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
        assertEquals(0, notifications().size());
    }

    @Test
    public void pushedNewsPostsANotificationThatOpensIt() {
        // No login is needed for a news push; its notification carries the news id.
        push("news", "{\"id\":\"N002\",\"title\":\"校慶運動會\",\"content\":\"十二月二十日舉行校慶運動會。\"}");
        assertEquals(1, notifications().size());
        assertEquals("N002", opened(notifications().get(0)).getStringExtra("news_id"));
    }

    @Test
    public void launchPayloadsOpenTheirScreenOnceAndNewIntentsRouteTheRunningApp() {
        loggedIn();
        Intent message = new Intent(app, ActivityMain.class).putExtra("msg", MSG);
        // A launch with a message payload opens that student's chat.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, message).setup().get();
        waitFor(() -> screen(activity) instanceof FragmentMessage);
        assertEquals(XIAOMING, ((DataStudent) screen(activity).getArguments().getSerializable("dataStudent")).getId_number());

        ActivityMain again = Robolectric.buildActivity(ActivityMain.class, message).setup().get();
        waitFor(() -> screen(again) != null && list(screen(again)).getAdapter() != null);
        // The same payload on a second launch does not open the chat again; the app shows the post
        // list instead.
        assertTrue(screen(again) instanceof FragmentPost);

        Intent news = new Intent(app, ActivityMain.class).putExtra("news", "{\"id\":\"N002\"}");
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, news).setup();
        // A news payload opens the news detail, whose title comes from the server by id.
        waitFor(() -> screen(controller.get()) instanceof FragmentPostDetail);
        assertEquals("校慶運動會", text(screen(controller.get()).getView(), R.id.txtTitle));

        // New intents to the running activity route by id_number to the chat and by news_id to the
        // news detail.
        controller.newIntent(new Intent().putExtra("id_number", XIAOMING));
        waitFor(() -> screen(controller.get()) instanceof FragmentMessage);
        controller.newIntent(new Intent().putExtra("news_id", "N001"));
        waitFor(() -> screen(controller.get()) instanceof FragmentPostDetail);
        assertEquals("期末考時間表", text(screen(controller.get()).getView(), R.id.txtTitle));
    }

    @Test
    public void aPushOpenedWhileTheNewsLoadsDropsTheNewsAnswerAndItsWait() {
        ActivityMain activity = loggedIn();
        messenger(activity);
        synchronized (SchoolApi.class) {
            // The news request stays pending under the lock, with its waiting dialog shown, while
            // a push is opened.
            activity.findViewById(R.id.layoutPost).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.newIntent(new Intent().putExtra("id_number", XIAOMING));
        }
        // The chat must end on top, with the news wait dialog no longer showing.
        waitFor(() -> screen(activity) instanceof FragmentMessage && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tokenRefreshSavesThePushLibrarysToken() throws Exception {
        // The token as a push server leaves it in the library's own store.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|154655031732|*", "{\"token\":\"push-token-7\",\"appVersion\":\"12\",\"timestamp\":"
                        + System.currentTimeMillis() + "}").commit();

        Robolectric.buildService(MyInstanceIDService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The token read from the library's store is saved where PhoneInfo returns it.
        assertEquals("push-token-7", new PhoneInfo(app).getDeviceToken());
    }
}
