/*
 * Gathers stateless helpers for the SDK screens: checks for blank text and unusable bitmaps, date
 * formatting, screen size, connectivity, dp conversion, loading the trademark image, and the
 * portrait lens choice from EkycConfig. The screen helpers read Resources.getSystem(), so they
 * reflect the whole device screen rather than a given activity's configuration.
 */
package ekyc.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import identity.sdk.config.model.enums.CameraSide;

public class EkycUtils {

    // Null, empty and whitespace-only strings count as empty.
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static String formatDate(Date date) {
        // A new formatter is made on each call, so callers on different threads share none.
        // Locale.US keeps the digits ASCII in the day/month/year, 24-hour pattern.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(date);
    }

    public static boolean isTablet() {
        // The threshold is 600 dp of smallest width. A phone reporting 411 dp gives false, and
        // showScan then adds the plain CameraFragment.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isBitmapInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isAnyBitmapInvalid(Bitmap first, Bitmap second) {
        return isBitmapInvalid(first) || isBitmapInvalid(second);
    }

    public static void logError(Exception e) {
        Log.e("IDG_EkycUtils", String.valueOf(e.getMessage()), e);
    }

    public static int dpToPx(int dp) {
        // The result is rounded to the nearest pixel. For example, 40 dp at density 2.75 gives 110
        // px, so the default trademarkHeight becomes 110 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Shows the image file at path as the image of an ImageView, or as the background of any
     * other view. Does nothing when the file cannot be read.
     */
    public static void setTrademarkLogo(View view, Context context, String path) {
        // decodeFile returns null for a missing, unreadable or non-image file, including an empty
        // path, and the view is then left unchanged.
        Bitmap logo = BitmapFactory.decodeFile(path);
        if (logo == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(logo);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), logo));
        }
    }

    // True when the portrait is taken with the front lens.
    public static boolean isFrontFirst() {
        return EkycConfig.cameraForPortrait == CameraSide.FRONT.getValue();
    }
}
