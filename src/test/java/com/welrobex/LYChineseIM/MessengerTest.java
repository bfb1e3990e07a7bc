/*
 * Robolectric tests that drive the messenger tab of ActivityMain against the in-process SchoolApi
 * server. Tests edit the server's shared JSON in SchoolApi.data before or during a step, then read
 * it back to see what the app sent. Each test logs in through the AppTest helpers, opens the
 * messenger list, and taps a view of the first row to reach the chat, record, radar PDF or leave
 * screen. It then waits on the main looper until that screen's list fills. Holding the
 * SchoolApi.class lock keeps a request pending so a test can act mid-fetch; the local store is
 * checked through SQL_DB_Adapter.
 */
package com.welrobex.LYChineseIM;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welrobex.adapter.SQL_DB_Adapter;
import com.welrobex.data.DataStudent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import schoolapi.SchoolApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messenger tab and the screens it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessengerTest extends AppTest {

    /**
     * Id number of the student in the first messenger row; the broadcast, the unread count, the
     * sync check and the sent leave request all key on it.
     */
    private static final String XIAOMING = "A123456789";

    /** Taps a view of the first row (王小明) and waits for the screen it opens to load. */
    private static Fragment open(ActivityMain activity, int id, Class<?> screen, int rows) {
        row(screen(activity), 0).findViewById(id).performClick();
        // Waiting on the exact row count, not just the screen's class, makes sure the screen's
        // fetch has finished before the caller reads rows.
        waitFor(() -> screen.isInstance(screen(activity)) && list(screen(activity)).getAdapter() != null
                && list(screen(activity)).getAdapter().getCount() == rows);
        return screen(activity);
    }

    private static JsonArray serverMessages() {
        // Live array inside the server data, so an element added here is returned by the next
        // fetch, and its size counts what the app has posted.
        return SchoolApi.data.getAsJsonArray("messages");
    }

    @Test
    public void messengerListsTheStudentsAndAMessageBroadcastRaisesTheCount() {
        Fragment messenger = messenger(loggedIn());
        // Two seeded students give two rows; with nothing unread, the badge starts invisible.
        assertEquals(2, list(messenger).getAdapter().getCount());
        View first = row(messenger, 0);
        assertEquals("王小明", text(first, R.id.txtName));
        assertEquals("示範學堂 中山分校", text(first, R.id.txtCmpName));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.txtNoReadCount).getVisibility());
        assertEquals("示範學堂 大安分校", text(row(messenger, 1), R.id.txtCmpName));

        // The broadcast carries only the id number; the messenger finds the matching row and
        // raises its badge from 0 to 1, while the second row stays at 0.
        app.sendBroadcast(new Intent("com.lychineseim.message").putExtra("id_number", XIAOMING));
        shadowOf(Looper.getMainLooper()).idle();
        // The row is looked up again after the update rather than reusing the view read before the
        // broadcast.
        first = row(messenger, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtNoReadCount).getVisibility());
        assertEquals("1", text(first, R.id.txtNoReadCount));
        assertEquals(View.INVISIBLE, row(messenger, 1).findViewById(R.id.txtNoReadCount).getVisibility());
    }

    @Test
    public void syncUpdatesInsertsAndDeletesTheLocalStudents() {
        ActivityMain activity = loggedIn();
        Fragment messenger = messenger(activity);
        JsonArray students = SchoolApi.data.getAsJsonArray("students");
        students.get(0).getAsJsonObject().addProperty("phone_name", "阿公");
        students.get(1).getAsJsonObject().addProperty("tel", "0900000000");
        // A deep copy, so renaming it leaves the third server student untouched.
        JsonObject added = students.get(2).deepCopy().getAsJsonObject();
        added.addProperty("id_number", "D423456789");
        added.addProperty("name", "王小強");
        added.addProperty("tel", "0912345678");
        students.add(added);

        click(messenger, R.id.txtSync);
        // The list holds two rows both before and after the sync, so the count cannot show the
        // sync has ended; the new student landing in the last row does.
        waitFor(() -> "王小強".equals(text(row(messenger, list(messenger).getAdapter().getCount() - 1), R.id.txtName)));
        assertEquals(2, list(messenger).getAdapter().getCount());
        assertEquals("阿公", SQL_DB_Adapter.getStudentByID(app, XIAOMING).getPhone_name());
        // Giving the second student another tel makes the sync delete it locally, while the copy
        // given tel 0912345678 is inserted, keeping the count at 2.
        assertNull(SQL_DB_Adapter.getStudentByID(app, "B223456789"));
        assertEquals("王小強", SQL_DB_Adapter.getStudentByID(app, "D423456789").getName());
    }

    @Test
    public void chatShowsCachedAndNewMessagesAndSendsText() {
        ActivityMain activity = loggedIn();
        // An unread count of 1 set before opening lets the final check prove that the chat resets
        // it to 0.
        SQL_DB_Adapter.updateStudentNoReadCount(app, XIAOMING, 1);
        Fragment chat = chat(activity);
        assertEquals("王小明", text(chat.getView(), R.id.txtTitle));

        View teacher = row(chat, 0);
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.memberLayout).getVisibility());
        assertEquals(View.GONE, teacher.findViewById(R.id.myLayout).getVisibility());
        assertEquals("林老師", text(teacher, R.id.txtName));
        assertEquals("今天數學小考，請幫忙簽名。", text(teacher, R.id.txtMsg));
        // The send time shows as month-day hour:minute, with the year and seconds dropped.
        assertEquals("12-01 08:00", text(teacher, R.id.txtDT));
        View own = row(chat, 1);
        assertEquals(View.VISIBLE, own.findViewById(R.id.myLayout).getVisibility());
        assertEquals("好的，謝謝老師。", text(own, R.id.txtMyMsg));
        View sticker = row(chat, 2);
        // A sticker row shows the picture layout in place of the text bubble.
        assertEquals(View.VISIBLE, sticker.findViewById(R.id.layoutMyPhoto).getVisibility());
        assertEquals(View.GONE, sticker.findViewById(R.id.layoutMyMsg).getVisibility());
        // stick_01's picture, an orange disc, in the row the list itself shows.
        ListView live = list(chat);
        live.setSelection(2);
        // The list lays out on the next frame, which comes only as the clock moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, live.getFirstVisiblePosition());
        // After the selection, child 0 of the list is position 2, the sticker row.
        ImageView picture = live.getChildAt(0).findViewById(R.id.imgMyPhoto);
        assertShows(picture, 0xF5A623);
        assertEquals("系統", text(row(chat, 3), R.id.txtName));

        EditText edit = chat.getView().findViewById(R.id.editMsg);
        // Text of spaces alone sends nothing: the server goes from 10 to 11 messages only after
        // the real text is sent.
        edit.setText("   ");
        click(chat, R.id.txtSend);
        edit.setText("明天見");
        click(chat, R.id.txtSend);
        // The chat's 8 rows grow to 9 for the sent text, and the progress bar hides when the send
        // ends.
        waitFor(() -> list(chat).getAdapter().getCount() == 9
                && chat.getView().findViewById(R.id.proBar).getVisibility() == View.GONE);
        assertEquals(11, serverMessages().size());
        assertEquals("明天見", text(row(chat, 8), R.id.txtMyMsg));
        // A successful send clears the input box.
        assertEquals("", edit.getText().toString());

        // With the server stopped, the next send fails and reports through the InternetError
        // toast.
        SchoolApi.stop();
        edit.setText("再見");
        click(chat, R.id.txtSend);
        waitFor(() -> app.getString(R.string.InternetError).equals(ShadowToast.getTextOfLatestToast()));

        click(chat, R.id.txtBack);
        assertTrue(screen(activity) instanceof FragmentMessenger);
        // Leaving the chat writes the student's unread count back to 0.
        assertEquals(0, SQL_DB_Adapter.getStudentByID(app, XIAOMING).getNoReadCount());
    }

    @Test
    public void aDoubleTapOnAStudentOpensOneChat() {
        ActivityMain activity = loggedIn();
        View student = row(messenger(activity), 0).findViewById(R.id.layoutMain);
        // Both taps land before the main looper runs, yet only one FragmentMessage may reach the
        // back stack.
        student.performClick();
        student.performClick();
        waitFor(() -> screen(activity) instanceof FragmentMessage);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * The server gets a new message, a copy of its message at index copy sent at the time given,
     * and a view of the first row opens its screen with the server held: the screen's fetch ends
     * only after its cached rows show.
     */
    private static Fragment openWithNew(ActivityMain activity, int id, Class<?> screen, int copy, String time) {
        JsonObject message = serverMessages().get(copy).getAsJsonObject().deepCopy();
        // A later send time makes the copy newer than anything the app has cached, so the fetch
        // treats it as new.
        message.addProperty("send_time", time);
        serverMessages().add(message);
        // While this lock is held the server cannot answer, so the click and the screen's cached
        // rows run first; the idle flushes earlier main-thread work beforehand.
        synchronized (SchoolApi.class) {
            shadowOf(Looper.getMainLooper()).idle();
            row(screen(activity), 0).findViewById(id).performClick();
            // Only the adapter is awaited here, not a count, since the fetched row must not have
            // joined yet.
            waitFor(() -> screen.isInstance(screen(activity)) && list(screen(activity)).getAdapter() != null);
        }
        return screen(activity);
    }

    @Test
    public void fetchedRowsJoinTheListsOnTheMainThread() throws Exception {
        ActivityMain activity = loggedIn();
        // Opening and leaving the chat first stores the student's messages locally, so the screens
        // opened next have cached rows.
        chat(activity);
        activity.onBackPressed();
        // Each fetch ends off the main thread; its rows wait for the main thread's notice.
        FragmentOtherDetail book = (FragmentOtherDetail) openWithNew(activity, R.id.txtContactBook, FragmentOtherDetail.class, 4, "2030-01-01 08:00:00");
        // The student's last update reaching the new send time shows the fetch has stored the
        // message, yet the list still shows its 2 cached rows; only after the main thread runs
        // does it reach 3.
        waitOff(() -> "2030-01-01 08:00:00".equals(book.dataStudent.getLast_update()));
        assertEquals(2, list(book).getAdapter().getCount());
        waitFor(() -> list(book).getAdapter().getCount() == 3);

        activity.onBackPressed();
        FragmentMessage chat = (FragmentMessage) openWithNew(activity, R.id.layoutMain, FragmentMessage.class, 3, "2030-01-02 08:00:00");
        waitOff(() -> "2030-01-02 08:00:00".equals(chat.dataStudent.getLast_update()));
        // The 9 cached rows count the contact-book copy added above, which the chat lists too; the
        // second copy brings it to 10.
        assertEquals(9, list(chat).getAdapter().getCount());
        waitFor(() -> list(chat).getAdapter().getCount() == 10);
    }

    @Test
    public void radarListLeftBeforeItsAnswerDropsIt() throws Exception {
        ActivityMain activity = loggedIn();
        messenger(activity);
        synchronized (SchoolApi.class) {
            // The radar screen opens and sends its request; back is tapped while the lock still
            // holds back the answer.
            row(screen(activity), 0).findViewById(R.id.txtPDF).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            click(screen(activity), R.id.txtBack);
        }
        // Once the late answer is handled, the messenger must still be on top, not the radar list.
        settle();
        assertTrue(screen(activity) instanceof FragmentMessenger);
    }

    @Test
    public void recordScreensShowOnlyTheirTypeAndPhotosOpenTheViewer() {
        ActivityMain activity = loggedIn();
        messenger(activity);
        Fragment book = open(activity, R.id.txtContactBook, FragmentOtherDetail.class, 2);
        // The title joins the student's name and the kind of record.
        assertEquals("王小明 聯絡簿", text(book.getView(), R.id.txtTitle));
        View photo = row(book, 0);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.layoutPhoto).getVisibility());
        assertEquals("今日作業：數學第三章。", text(row(book, 1), R.id.txtMsg));
        photo.findViewById(R.id.layoutPhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The photo row hands the viewer the content of the server's message at index 5 as its
        // photoUrl.
        assertEquals(serverMessages().get(5).getAsJsonObject().get("content").getAsString(),
                screen(activity).getArguments().getString("photoUrl"));

        // The first back closes the viewer and the second closes the contact book, returning to
        // the messenger.
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment transcript = open(activity, R.id.txtTranscript, FragmentOtherDetail.class, 1);
        assertEquals("王小明 成績單", text(transcript.getView(), R.id.txtTitle));
        assertEquals("數學 92 分、英文 88 分。", text(row(transcript, 0), R.id.txtMsg));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment online = open(activity, R.id.txtOnlineClass, FragmentOtherDetail.class, 1);
        assertEquals("王小明 線上課程", text(online.getView(), R.id.txtTitle));
    }

    @Test
    public void radarListsThePdfsAndOpensTheViewer() throws Exception {
        ActivityMain activity = loggedIn();
        messenger(activity);
        Fragment radar = open(activity, R.id.txtPDF, FragmentRadarList.class, 2);
        View first = row(radar, 0);
        assertEquals("十一月學習雷達", text(first, R.id.txtTitle));
        // The row's date is split into a month label and a day.
        assertEquals("11月", text(first, R.id.txtMonth));
        assertEquals("28", text(first, R.id.txtDay));

        list(radar).performItemClick(first, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = screen(activity).getView().findViewById(R.id.webView);
        // The PDF URL is URL-encoded into the embedded document viewer's address that the web view
        // loads.
        assertEquals("http://docs.google.com/gview?embedded=true&url="
                        + URLEncoder.encode("https://school.example/radar/A123456789-11.pdf", "UTF-8"),
                shadowOf(webView).getLastLoadedUrl());

        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The student is removed only on the server; the local row remains, so the tap reaches the
        // server and gets its not-found message as a toast.
        SchoolApi.data.getAsJsonArray("students").remove(0);
        row(screen(activity), 0).findViewById(R.id.txtPDF).performClick();
        waitFor(() -> "查無此學生".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps leave on the first row and waits for the dialog with the student's courses. */
    private static Dialog leaveDialog(ActivityMain activity) {
        messenger(activity);
        row(screen(activity), 0).findViewById(R.id.txtLeave).performClick();
        // The dialog appears only after the student's courses come back, so the latest dialog is
        // polled for its type.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DailogLeave);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void leaveRequestNeedsANoteTakesTheDateAndIsSent() {
        ActivityMain activity = loggedIn();
        Dialog leave = leaveDialog(activity);
        Spinner courses = leave.findViewById(R.id.spnClass);
        assertEquals(2, courses.getAdapter().getCount());
        assertEquals("數學", courses.getAdapter().getItem(0));

        // Without a note, OK only shows a toast and the dialog stays open.
        leave.findViewById(R.id.txtOK).performClick();
        assertEquals("請輸入事由", ShadowToast.getTextOfLatestToast());
        assertTrue(leave.isShowing());

        leave.findViewById(R.id.txtDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag(FragmentDateTimePicker.class.getName());
        ((DatePicker) picker.getView().findViewById(R.id.datePicker)).updateDate(2026, 11, 21);
        click(picker, R.id.txtSubmit);
        assertEquals("2026/12/21", ((TextView) leave.findViewById(R.id.txtDate)).getText().toString());

        ((EditText) leave.findViewById(R.id.editNote)).setText("感冒");
        leave.findViewById(R.id.txtOK).performClick();
        // OK opens a confirmation dialog, and its own OK sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOK).performClick();
        waitFor(() -> !leave.isShowing());
        JsonObject sent = SchoolApi.data.getAsJsonArray("leaves").get(0).getAsJsonObject();
        // Course M01 is the first spinner item, selected by default.
        assertEquals("M01", sent.get("course_id").getAsString());
        assertEquals("2026/12/21", sent.get("date").getAsString());
        assertEquals("感冒", sent.get("memo").getAsString());
        assertEquals(XIAOMING, sent.get("id_number").getAsString());
    }

    @Test
    public void leaveRefusedByTheServerKeepsTheDialogOpen() {
        ActivityMain activity = loggedIn();
        Dialog leave = leaveDialog(activity);
        ((Spinner) leave.findViewById(R.id.spnClass)).setSelection(1);
        // The course picked in the dialog is removed on the server, so the server refuses the
        // request.
        SchoolApi.data.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("courses").remove(1);

        ((EditText) leave.findViewById(R.id.editNote)).setText("家中有事");
        leave.findViewById(R.id.txtOK).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOK).performClick();
        waitFor(() -> "此課程不屬於該學生".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(leave.isShowing());
        // No leave is stored, and the dialog stays open for another try.
        assertEquals(0, SchoolApi.data.getAsJsonArray("leaves").size());
    }
}
