/*
 * Base for the eKYC fragments, offering a one-second double-click guard, access to the host
 * BaseActivity, an error dialog that ends the app, a single replaceable toast and an empty hook
 * for captured bitmaps. Each fragment instance keeps its own click and toast state in public
 * fields that subclasses and helpers can read. The exception is initialStatus, which is static and
 * shared by every fragment.
 */
package ekyc.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import ekyc.activity.BaseActivity;
import ekyccore.R;
import app.ocr.enums.CaptureSide;

public class BaseFragment extends Fragment {
    public static int initialStatus = CaptureSide.INIT.getValue();
    public long lastClickTime = 0;
    public int clickCounts = 0;
    public Toast toast;

    /**
     * Returns true when called less than 1000 ms after the last accepted click. lastClickTime
     * moves only on accepted clicks, so taps at t, t+600 and t+1200 ms give false, true, false,
     * because the third is measured from t.
     */
    public boolean isDoubleClick() {
        try {
            long currentClickTime = SystemClock.elapsedRealtime();
            if (currentClickTime - lastClickTime < 1000) {
                Log.d("IDG_BaseActivity", "double click");
                return true;
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Null when the fragment is detached or its host is not a BaseActivity, so callers check
     * before using the result.
     */
    public BaseActivity getHostActivity() {
        if (getActivity() instanceof BaseActivity) {
            return (BaseActivity) getActivity();
        }
        return null;
    }

    // Shows the message in a dialog whose button closes the app.
    public void showErrorDialog(String message) {
        // A detached fragment shows nothing and the message is dropped.
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = getLayoutInflater().inflate(R.layout.custom_dialog_show_toast, null);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                // The transparent window background lets only the inflated custom layout show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            dialog.show();
            TextView textMessage = view.findViewById(R.id.text_message);
            Button btnYes = view.findViewById(R.id.btnYes);
            // The message is parsed as HTML, with compact mode from API 24 (N) up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                textMessage.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
            } else
                textMessage.setText(Html.fromHtml(message));
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Ending the whole process follows the dismiss, so nothing after the dialog
                    // runs.
                    System.exit(0);
                }
            });
        }
    }

    public void showToast(String message) {
        // The earlier toast is cancelled so a new message replaces it rather than waiting behind
        // it.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    // Receives a picture's full image and its card crop; the capture screens override it.
    public void setCapturedImages(Bitmap full, Bitmap crop) {
    }
}
