package com.welrobex.object;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * The file path behind a content URI, or "" when the content has no file path.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String path = "";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null)
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the file at path with its longer side at most maxSize pixels.
     */
    public static Bitmap reSize(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Decode at the largest power of two that keeps the picture at least maxSize, then scale.
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return resizeBmp(BitmapFactory.decodeFile(path, options), maxSize);
    }

    /**
     * Scales bmp down so that its longer side is at most maxSize pixels; a smaller bitmap is kept.
     */
    public static Bitmap resizeBmp(Bitmap bmp, int maxSize) {
        int longer = Math.max(bmp.getWidth(), bmp.getHeight());
        if (longer <= maxSize)
            return bmp;
        float scale = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale), Math.round(bmp.getHeight() * scale), true);
    }

    /**
     * The day of the server's "yyyy-MM-dd HH:mm:ss" text, or null when the text is not a date.
     */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Shows (bShow true) or hides the soft keyboard for editText.
     */
    public static void setKeyboard(Activity activity, boolean bShow, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (bShow)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        else
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private static long lastClickTime;
    private static boolean clicked = false;

    /**
     * True when the previous accepted click was less than ms milliseconds ago; otherwise this click
     * is recorded and false is returned.
     */
    public static boolean isFastDoubleClick(long ms) {
        long time = SystemClock.elapsedRealtime();
        if (clicked && time - lastClickTime < ms)
            return true;
        clicked = true;
        lastClickTime = time;
        return false;
    }
}
