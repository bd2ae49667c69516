package storage;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images are kept as name + ".jpg" in the app's files folder.
 */
public class ImageStorage {

    // Writes the bitmap as JPEG and returns the file's absolute path.
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File file = new File(context.getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    // Path of the saved image, or "" when there is none.
    public static String read(Context context, String name) {
        File file = new File(context.getFilesDir(), name + ".jpg");
        return file.exists() ? file.getAbsolutePath() : "";
    }
}
