/*
 * Robolectric tests for sending a photo in a chat from the album or the camera, the permission
 * requests on the way, and the photo viewer. Gallery is a content provider that answers any query
 * with one row whose DATA column is Gallery.path, so a picked content URI leads to a file the test
 * wrote. The menu and answer helpers walk the photo menu and deliver the app's permission result
 * the way the host's permission screen would. assertPhotoSent then checks the whole path: the new
 * chat row, the resized file in storage, and the same bytes served back at the message's URL.
 */
package com.welrobex.LYChineseIM;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.welrobex.adapter.MySSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import schoolapi.SchoolApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a photo in a chat, and the photo viewer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTest {

    /** The phone's gallery: answers a picked image's content URI with the file behind it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so it must be set before the app queries; every query returns this one path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored; the cursor always has exactly one
            // row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A 2000 x 1500 photo, as the camera or the gallery leaves it. */
    private static File photo(File file) throws Exception {
        // 2000 x 1500 gives a 4:3 source, so the app's resize to a 1024-wide image should give 768
        // high.
        Bitmap bitmap = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Opens the photo menu of the chat and taps camera or album. */
    private static void menu(ActivityMain activity, Fragment chat, int choice) {
        // The bar under the list: its rows hold views named imgPhoto too.
        ((View) chat.getView().findViewById(R.id.editMsg).getParent()).findViewById(R.id.imgPhoto).performClick();
        // The idle lets the photo menu open, so that the top screen holding the choice is the
        // menu.
        shadowOf(Looper.getMainLooper()).idle();
        click(screen(activity), choice);
    }

    /** The host answers the permission request the app just made, as its permission screen does. */
    private void answer(ActivityMain activity, int requestCode, boolean granted) {
        // The app's permission request arrives as an activity started for a result, whose request
        // code tells which request this is.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (granted)
            shadowOf(app).grantPermissions(names);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    private static JsonArray serverMessages() {
        return SchoolApi.data.getAsJsonArray("messages");
    }

    /** The photo sent last ends as a chat row, its bytes stored and served back at its URL. */
    private static void assertPhotoSent(Fragment chat) throws Exception {
        // The chat's 8 rows become 9 once the photo message is posted.
        waitFor(() -> list(chat).getAdapter().getCount() == 9);
        String url = serverMessages().get(serverMessages().size() - 1).getAsJsonObject().get("content").getAsString();
        // The upload's URL names the student's id number under images.
        assertTrue(url, url.startsWith("https://firebasestorage.googleapis.com/v0/b/school-messenger-demo.appspot.com/o/images%2FA123456789_"));
        assertEquals(View.VISIBLE, row(chat, 8).findViewById(R.id.layoutMyPhoto).getVisibility());

        // The uploaded object is looked up in the local storage directory under its bucket and the
        // decoded last path segment.
        File stored = new File(System.getProperty("storage.dir"), "school-messenger-demo.appspot.com/"
                + Uri.decode(Uri.parse(url).getLastPathSegment()));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stored.getPath(), size);
        // 2000 x 1500 scaled to width 1024 gives 1024 x 1500 x 1024 / 2000 = 768 high.
        assertEquals(1024, size.outWidth);
        assertEquals(768, size.outHeight);
        HttpResponse served = MySSLSocketFactory.createMyHttpClient().execute(new HttpGet(url));
        // The bytes fetched over HTTPS must match the stored file byte for byte.
        assertArrayEquals(Files.readAllBytes(stored.toPath()), EntityUtils.toByteArray(served.getEntity()));
    }

    @Test
    public void albumPhotoIsResizedUploadedAndSent() throws Exception {
        // Registers Gallery under gallery.test, the authority of the content URI returned below.
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
        Gallery.path = photo(new File(app.getFilesDir(), "picked.jpg")).getPath();
        ActivityMain activity = loggedIn();
        Fragment chat = chat(activity);

        menu(activity, chat, R.id.txtAlbum);
        answer(activity, 8, true);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The album opens a chooser, whose wrapped intent is the pick.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        assertPhotoSent(chat);
    }

    @Test
    public void cameraPhotoIsResizedUploadedAndSent() throws Exception {
        ActivityMain activity = loggedIn();
        Fragment chat = chat(activity);

        menu(activity, chat, R.id.txtCarema);
        // The camera asks for two permissions in turn, with request codes 6 and 7.
        answer(activity, 6, true);
        answer(activity, 7, true);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given an output URI from the app's own file provider.
        assertEquals("com.welrobex.LYChineseIM.provider", output.getAuthority());
        // The file the app reads after capture is written here, so the result can carry no data.
        photo(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertPhotoSent(chat);

        // Tapped, the uploaded blue photo shows in the viewer.
        row(chat, 8).findViewById(R.id.layoutMyPhoto).performClick();
        waitFor(() -> screen(activity) instanceof FragmentPhotoView);
        TouchImageView image = screen(activity).getView().findViewById(R.id.imgPhoto);
        assertShows(image, 0x0000FF);
    }

    @Test
    public void photoUploadedWhileTheChatLoadsIsSentAfterTheLoad() throws Exception {
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
        Gallery.path = photo(new File(app.getFilesDir(), "picked.jpg")).getPath();
        ActivityMain activity = loggedIn();
        // Granting up front means the album opens without a permission request, keeping the flow
        // inside the lock.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        messenger(activity);
        Fragment chat;
        synchronized (SchoolApi.class) {
            row(screen(activity), 0).findViewById(R.id.layoutMain).performClick();
            // isLoading shows the chat's fetch is pending while the lock holds the server back.
            waitFor(() -> screen(activity) instanceof FragmentMessage && ((FragmentMessage) screen(activity)).isLoading);
            chat = screen(activity);
            menu(activity, chat, R.id.txtAlbum);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/1")));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertPhotoSent(chat);
        // The waiting dialog the upload showed must be closed once the photo is sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deniedPermissionOrCancelledPickSendsNothing() {
        ActivityMain activity = loggedIn();
        Fragment chat = chat(activity);
        menu(activity, chat, R.id.txtAlbum);
        answer(activity, 8, false);
        // A denied permission starts no pick.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        menu(activity, chat, R.id.txtCarema);
        answer(activity, 6, true);
        answer(activity, 7, false);
        // Denying the second camera permission stops the capture from starting.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        menu(activity, chat, R.id.txtAlbum);
        // No permission answer is needed here, so the next started activity is the pick itself.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the cancelled pick the server still holds its 10 messages and the chat its 8 rows.
        assertEquals(10, serverMessages().size());
        assertEquals(8, list(chat).getAdapter().getCount());
    }

    private static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The two pointers sit at 160 ∓ spread on one line, so the distance between them is
            // twice the spread.
            coords[i].x = 160 + (i == 0 ? -spread : spread);
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Both pointers go into one event, as a two-finger touch.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float scale(View view) {
        float[] values = new float[9];
        ((android.widget.ImageView) view).getImageMatrix().getValues(values);
        // The matrix's x scale is the image's current zoom.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void photoViewerZoomsDownloadsOnceIn5SecondsAndCloses() {
        ActivityMain activity = loggedIn();
        Fragment chat = chat(activity);
        String url = serverMessages().get(5).getAsJsonObject().get("content").getAsString();
        row(chat, 5).findViewById(R.id.layoutPhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment viewer = screen(activity);
        assertTrue(viewer instanceof FragmentPhotoView);
        assertEquals(url, viewer.getArguments().getString("photoUrl"));

        // The seed's contact-book photo, a red block on white, fetched from its URL and drawn.
        TouchImageView image = viewer.getView().findViewById(R.id.imgPhoto);
        assertShows(image, 0xC62828);
        float fitted = scale(image);
        // Two fingers start 200 apart; the pointer-down action carries pointer index 1 in its
        // index bits.
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 100));
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        for (int spread = 120; spread <= 500; spread += 20)
            image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spread));
        assertEquals(4 * fitted, scale(image), 0.01);
        for (int spread = 480; spread >= 90; spread -= 10)
            image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spread));
        assertEquals(fitted, scale(image), 0.01);

        click(viewer, R.id.imgDownload);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // One download request for the photo's URL, with a toast.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse(url), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        assertEquals(app.getString(R.string.message_download_photo), ShadowToast.getTextOfLatestToast());
        click(viewer, R.id.imgDownload);
        // A second tap right after the first adds no request.
        assertEquals(1, shadowOf(downloads).getRequestCount());

        click(viewer, R.id.imgClose);
        assertTrue(screen(activity) instanceof FragmentMessage);
    }
}
