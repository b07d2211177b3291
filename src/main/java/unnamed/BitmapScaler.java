/*
 * Static picture helpers, each returning a new bitmap or value. scale and rotate apply a matrix
 * over the whole bitmap with filtering. getRotationDegree reads a file's EXIF orientation so
 * rotate can turn the picture upright. getPath resolves a gallery URI to a file path, and
 * encodeBitmaps turns pictures into comma-joined Base64 JPEG text.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/** Picture helpers: scale, turn upright, find a picked picture's file and encode pictures to send. */
public class BitmapScaler {

    public static Bitmap scale(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        // Both axes scale alike: a 200 by 100 bitmap at 0.5 becomes 100 by 50.
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotate(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The rotation the camera recorded in the file, in degrees. */
    public static int getRotationDegree(String path) {
        try {
            // Any orientation other than the three plain rotations gives 0, including mirrored
            // ones and a missing tag.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read also gives 0, which leaves the picture unrotated.
            return 0;
        }
    }

    /** The file path of a picture picked from the gallery. */
    public static String getPath(Context context, Uri uri) {
        // A file URI already holds the path; other URIs are looked up in the media store's DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null,
                null, null);
        if (cursor == null) {
            // With no cursor the URI's own path is returned, while a cursor with no rows gives
            // null.
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Each picture as Base64 of its JPEG, joined by ",". */
    public static String encodeBitmaps(List<Bitmap> bitmaps) {
        StringBuilder encoded = new StringBuilder();
        for (Bitmap bitmap : bitmaps) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality is 80. NO_WRAP keeps each Base64 text on one line, so the commas stay the
            // only separators; an empty list gives "".
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            if (encoded.length() > 0) {
                encoded.append(',');
            }
            encoded.append(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
        return encoded.toString();
    }
}
