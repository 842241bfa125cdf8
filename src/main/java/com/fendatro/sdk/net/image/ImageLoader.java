package com.fendatro.sdk.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads images into ImageViews on a small thread pool, with a memory cache. Pending loads run
 * oldest first (FIFO) or newest first (LIFO).
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static volatile ImageLoader instance;

    private final Type mType;
    private final ExecutorService mThreadPool;
    /** Pending loads; each pool job takes one from the front (FIFO) or the back (LIFO). */
    private final LinkedBlockingDeque<Runnable> mTaskQueue = new LinkedBlockingDeque<Runnable>();
    private final LruCache<String, Bitmap> mLruCache;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    private final Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            // Each loadImage adds one task and submits one poll job, so jobs and tasks stay one to
            // one. The FIFO/LIFO choice happens when a job runs, not when it is submitted, so with
            // all threads busy the newest (LIFO) or oldest (FIFO) pending load goes next.
            Runnable task = mType == Type.LIFO ? mTaskQueue.pollLast() : mTaskQueue.pollFirst();
            if (task != null) {
                task.run();
            }
        }
    };

    private ImageLoader(int threadCount, Type type) {
        // A null type falls back to LIFO, and a threadCount below 1 becomes 1.
        mType = type == null ? Type.LIFO : type;
        mThreadPool = Executors.newFixedThreadPool(Math.max(1, threadCount));
        // One eighth of the heap limit in bytes; for example, a 256 MB max heap gives a 32 MB
        // cache.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measured in bytes to match the byte limit above.
                return value.getByteCount();
            }
        };
    }

    /**
     * The single loader; the arguments of the first call decide thread count and order.
     */
    public static ImageLoader getInstance(int threadCount, Type type) {
        // The field is volatile, so the unlocked first check sees either null or a fully built
        // loader. The lock only serves the first creation.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(threadCount, type);
                }
            }
        }
        return instance;
    }

    /**
     * Shows the image at path in imageView: from the memory cache at once, else loaded in the
     * background (downloaded when isFromNet, else decoded from a local file) and set on the UI
     * thread if the view still shows that path. An empty path does nothing.
     */
    public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
        if (TextUtils.isEmpty(path) || imageView == null) {
            return;
        }
        // The tag records the path the view wants now. A view reused for another path gets a new
        // tag, so a late result for the old path is not shown.
        imageView.setTag(path);
        Bitmap cached = mLruCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        mTaskQueue.addLast(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = isFromNet ? DownloadImgUtils.downloadImgByUrl(path)
                        : BitmapFactory.decodeFile(path);
                // A failed load leaves the view's current image and caches nothing, so the next
                // call for this path tries again.
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so a later request for the path hits the
                // cache.
                mLruCache.put(path, bitmap);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
        mThreadPool.execute(mPollTask);
    }
}
