/*
 * Loads bitmaps in the background through a shared BitmapCache and hands each result to a
 * LoadCallback. A request first asks the cache for a bitmap it already has and, on a hit, answers
 * at once on the calling thread. On a miss, the URL is marked pending, the cache's loadBitmap runs
 * on a three-thread pool, and the result is posted back through a Handler bound to the thread that
 * built the loader. The cache, pending set and executor are static, so directory or enable changes
 * made through one instance affect every other instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;

import com.renvevan.stock.App;
import com.renvevan.stock.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
    private static ExecutorService executor;
    /**
     * URLs with a load in flight. Each is added before the load is submitted and removed only
     * after its callback has run on the handler thread, so loadImageQueued drops repeated requests
     * for that URL in between.
     */
    private static HashSet<String> pendingUrls = new HashSet<String>();
    private static Map<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();
    private static BitmapCache diskCache;
    private Handler handler;

    /**
     * Recreates the pool when it is missing, shut down or terminated, so constructing a new loader
     * after a shutdown restores background loading.
     */
    public static void initExecutor()
    {
        if (executor == null || executor.isShutdown() || executor.isTerminated())
        {
            executor =  Executors.newFixedThreadPool(
                    3);
        }
    }

    static
    {
        // The disk cache receives the same memory map, so both layers work over one shared
        // in-memory store.
        diskCache = new BitmapCache(memoryCache);
    }

    public ImageLoader(Context context)
    {
        // This Handler binds to the constructing thread's looper, so callbacks for background
        // loads run on that thread.
        handler = new Handler();
        initExecutor();
        setCacheDir(context.getCacheDir().getAbsolutePath());
    }

    public void setCacheDir(String cachePath)
    {
        diskCache.setDirectory(cachePath);
    }

    public interface LoadCallback
    {
        public void onImageLoaded(Bitmap bitmap, String url);
    }

    public void loadImage(final String url, final LoadCallback callback)
    {
        loadImageQueued(url, true, callback);
    }

    /**
     * A dropped duplicate request never gets its own callback; only the caller whose request
     * started the load is notified.
     */
    public void loadImageQueued(final String url, final boolean save, final LoadCallback callback)
    {
        // skip urls that are already being loaded
        if (pendingUrls.contains(url))
        {
            return;
        }
        Bitmap bitmap = diskCache.getBitmap(url);
        if (bitmap != null)
        {
            if (callback != null)
            {
                callback.onImageLoaded(bitmap, url);
            }
        }
        else
        {
            pendingUrls.add(url);
            executor.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    // The callback receives whatever loadBitmap returns, which may be null, and
                    // the save flag is passed through unchanged.
                    final Bitmap bitmap = diskCache.loadBitmap(url, save);
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            if (callback != null)
                            {
                                callback.onImageLoaded(bitmap, url);
                            }
                            // Removal comes after the callback, so a reload of the same URL
                            // requested from inside the callback is still treated as pending and
                            // dropped.
                            pendingUrls.remove(url);
                        }
                    });

                }
            });
        }
    }


    public void setDiskCacheEnabled(boolean enabled)
    {
        diskCache.setEnabled(enabled);
    }

    public void loadImageFromSdCard(String url, LoadCallback callback)
    {
        // Points the shared cache at external storage for all loaders, not just for this call.
        diskCache.setDirectory(Environment.getExternalStorageDirectory() + App.getInstance().getString(R.string.cache_path));
        diskCache.setEnabled(true);
        loadImageQueued(url, true, callback);
    }

    /**
     * Works like loadImageQueued but skips the pending check, so on a miss each call submits a new
     * background load even if one for this URL is already running.
     */
    public void loadImageDirect(final String url, final boolean save, final LoadCallback callback)
    {
        Bitmap bitmap = diskCache.getBitmap(url);
        if (bitmap != null)
        {
            if (callback != null)
            {
                callback.onImageLoaded(bitmap, url);
            }
        }
        else
        {
            pendingUrls.add(url);
            executor.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    final Bitmap bitmap = diskCache.loadBitmap(url, save);
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            if (callback != null)
                            {
                                callback.onImageLoaded(bitmap, url);
                            }
                            pendingUrls.remove(url);
                        }
                    });

                }
            });
        }
    }

    public void loadImageMemoryOnly(String url, LoadCallback callback)
    {
        // Disables the shared disk layer for every later load, until setDiskCacheEnabled(true) or
        // loadImageFromSdCard turns it back on.
        diskCache.setEnabled(false);
        loadImageQueued(url, true, callback);
    }
}
