/*
 * Shows a modal confirm dialog with the platform's OK and Cancel labels and sends each button
 * press to one method of the caller's DialogListener.
 */
package ekyc.sdk.ocr.core.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {

    public interface DialogListener {
        void onPositive();

        void onNegative();
    }

    // The dialog can only be left through one of its two buttons.
    public static void showDialog(Context context, String title, String message, final DialogListener listener) {
        // The listener is not checked when the dialog is built, only called inside the click
        // handlers; show() builds and displays in one step, and an AlertDialog closes itself after
        // either handler runs.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegative();
                    }
                })
                .show();
    }
}
