package ad.virtualverse.votingmachine.other;

import ad.virtualverse.votingmachine.Other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Files in the app's external files dir: paths behind URIs, reduced pictures, sharing.
 */
public class FileUtils {

    /**
     * A readable file path for a file or content URI. Content without a file behind it is copied
     * into the cache dir.
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // this app's own FileProvider URIs point into the external files dir
        if (authority(context).equals(uri.getAuthority())) {
            return new File(context.getExternalFilesDir(""), uri.getPath().substring(uri.getPath().indexOf('/', 1))).getPath();
        }
        String name = "picked_file";
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (data >= 0 && c.getString(data) != null && new File(c.getString(data)).canRead()) {
                        return c.getString(data);
                    }
                    int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (display >= 0 && c.getString(display) != null) {
                        name = new File(c.getString(display)).getName();
                    }
                }
            } finally {
                c.close();
            }
        }
        File copy = new File(context.getCacheDir(), name);
        InputStream in = context.getContentResolver().openInputStream(uri);
        try (OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return copy.getPath();
    }

    public static String getMimeType(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }

    public static boolean isImage(String path) {
        String type = getMimeType(path);
        return type != null && type.startsWith("image/");
    }

    /**
     * Decodes the picture at most size pixels on its longer side (in steps of two).
     */
    public static Bitmap getBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes a smaller JPEG copy of the picture into the external files dir and returns its path,
     * or the given path when the picture can't be decoded.
     */
    public static String getReducePic(Context context, String path) {
        Bitmap bitmap = getBitmap(path, 512);
        if (bitmap == null) {
            return path;
        }
        File file = new File(context.getExternalFilesDir(""), "PIC_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return file.getPath();
    }

    public static void deleteRecursive(File fileOrDirectory) {
        Other.deleteRecursive(fileOrDirectory);
    }

    /**
     * A camera intent that writes into a new file of the external files dir; the file's path is in
     * the extra "filepath".
     */
    public static Intent cameraProcess(Activity activity) {
        File file = new File(activity.getExternalFilesDir(""), "CAM_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(activity, file.getAbsolutePath()));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("filepath", file.getAbsolutePath());
        return intent;
    }

    public static void openShareFile(Context context, File file) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(getMimeType(file.getName()));
        share.putExtra(Intent.EXTRA_STREAM, getUri(context, file.getAbsolutePath()));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "Share"));
    }

    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static Uri getUri(Context context, String path) {
        return FileProvider.getUriForFile(context, authority(context), new File(path));
    }

    private static String authority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
