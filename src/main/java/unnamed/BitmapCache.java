/*
 * Looks an image up by URL in a caller-supplied map of soft references. When enabled and given a
 * directory, it then tries a file named from the URL's hash, and loadBitmap downloads what neither
 * holds. Memory is filled on every hit from disk or the network, while disk is written only when
 * the caller asks to save. The map is locked on itself, so other holders of the same map can share
 * that lock.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;

/**
 * Images by URL: the memory map it is given first, then, while enabled, a file per URL in its
 * directory; a miss is downloaded.
 */
public class BitmapCache {
    /**
     * Soft references let the system reclaim bitmaps under memory pressure, so a key that is
     * present may still give a miss.
     */
    private final Map<String, SoftReference<Bitmap>> memory;
    private String directory;
    private boolean enabled;

    public BitmapCache(Map<String, SoftReference<Bitmap>> memory) {
        this.memory = memory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private File fileOf(String url) {
        // Without a directory there is no file and the disk tier is skipped. The name is the hash
        // in hex: a hash of -1 gives "ffffffff".
        return directory == null ? null : new File(directory, Integer.toHexString(url.hashCode()));
    }

    /** The image from memory, or from disk while enabled; null when neither has it. */
    public Bitmap getBitmap(String url) {
        if (url == null) {
            return null;
        }
        synchronized (memory) {
            SoftReference<Bitmap> ref = memory.get(url);
            // The referent is checked before returning because a cleared reference leaves a key
            // whose bitmap is gone.
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        File file = fileOf(url);
        if (enabled && file != null && file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // A disk hit is put back into memory so the next lookup skips the file.
            remember(url, bitmap);
            return bitmap;
        }
        return null;
    }

    /** Downloads the image; it is kept in memory, and on disk when save is set and enabled. */
    public Bitmap loadBitmap(String url, boolean save) {
        // Memory and disk are tried first; any download then runs on the calling thread and blocks
        // it.
        Bitmap bitmap = getBitmap(url);
        if (bitmap != null || url == null) {
            return bitmap;
        }
        try {
            InputStream in = new URL(url).openStream();
            byte[] bytes = readAll(in);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            File file = fileOf(url);
            // The downloaded bytes are written as they came, not a recompressed bitmap, and only
            // when they decoded.
            if (bitmap != null && save && enabled && file != null) {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes);
                out.close();
            }
        } catch (IOException e) {
            // A failed download is logged and leaves bitmap null, so null is returned and nothing
            // is remembered.
            Logger.d("BitmapCache", url + ": " + e);
        }
        remember(url, bitmap);
        return bitmap;
    }

    private void remember(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (memory) {
                memory.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
