/*
 * ImageView that loads its picture from the app's assets, either on the calling thread or through
 * a background task. Paths ending in .webp are read fully into bytes. They are decoded by
 * BitmapFactory on API 14 and later and by the native WebPDecoder below that. Other paths go to
 * Drawable.createFromStream. The async path keeps one task at a time: it cancels the previous task
 * and clears the image before starting the next one, and it applies a task's result only if the
 * task was not cancelled.
 */
package com.pelmerio.globallib.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class AssetImageView extends ImageView {

    /**
     * Chooses between platform decoding and the native decoder for .webp assets.
     */
    public static final boolean NATIVE_WEBP_SUPPORT = Build.VERSION.SDK_INT >= 14;

    /**
     * The latest async load. Each setImagePathAsync call cancels it and replaces it.
     */
    private DrawableWorkerTask drawableWorkerTask;

    public AssetImageView(Context context) {
        super(context);
    }

    public AssetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true when the asset was opened and handed to the view, so a decode that yields a
     * null bitmap still clears the image and returns true. On any exception, such as a missing
     * asset, the error is printed and errorResID is shown only when it is positive, so 0 leaves
     * the current image as it was.
     */
    public boolean setImagePath(String path, int errorResID) {
        AssetManager assetManager = getContext().getAssets();
        try (InputStream assetInputStream = assetManager.open(path)) {
            // The extension check ignores case, so .WEBP also counts.
            if (path.toLowerCase().endsWith(".webp")) {
                byte[] bytes = streamToBytes(assetInputStream);
                Bitmap bitmap;
                if (!NATIVE_WEBP_SUPPORT) bitmap = WebPDecoder.getInstance().decodeWebP(bytes);
                else {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                setImageBitmap(bitmap);
            } else {
                Drawable drawable = Drawable.createFromStream(assetInputStream, null);
                setImageDrawable(drawable);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (errorResID > 0) setImageResource(errorResID);
            return false;
        }
    }

    public boolean setImagePath(String path) {
        return setImagePath(path, 0);
    }

    public void setImagePathAsync(String path) {
        // Cancelling the previous task keeps a slower earlier load from replacing this one's
        // image.
        if (drawableWorkerTask != null) {
            drawableWorkerTask.cancel(true);
            drawableWorkerTask = null;
        }

        // Clearing first leaves the view blank until the new drawable arrives, and blank for good
        // if the load fails.
        clear();

        drawableWorkerTask = new DrawableWorkerTask(getContext());
        drawableWorkerTask.execute(path);
    }

    public void clear() {
        try {
            setImageBitmap(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks. Returns null when a read fails, and the decode
     * steps that follow then end without an image.
     */
    public static byte[] streamToBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];

            for (int len; (len = in.read(buffer)) != -1; ) out.write(buffer, 0, len);

            return out.toByteArray();
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Reads and decodes the asset on a worker thread and applies the drawable on the UI thread. It
     * uses the Context captured when it was created.
     */
    private class DrawableWorkerTask extends AsyncTask<String, Void, Drawable> {

        private final Context context;

        public DrawableWorkerTask(Context context) {
            this.context = context;
        }

        @Override
        protected Drawable doInBackground(String... path) {
            // This stays null when opening or decoding fails, and onPostExecute then leaves the
            // cleared view alone.
            Drawable drawable = null;
            AssetManager assetManager = context.getAssets();
            try (InputStream assetInputStream = assetManager.open(path[0])) {
                if (path[0].toLowerCase().endsWith(".webp")) {
                    byte[] bytes = streamToBytes(assetInputStream);
                    Bitmap bitmap;
                    if (!NATIVE_WEBP_SUPPORT) bitmap = WebPDecoder.getInstance().decodeWebP(bytes);
                    else {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                    // Wrapping the bitmap with the context's resources gives it the display's
                    // density.
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                } else {
                    drawable = Drawable.createFromStream(assetInputStream, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (isCancelled()) result = null;

            if (result != null) setImageDrawable(result);
        }

    }

    /**
     * Singleton that is created lazily. Its constructor loads the native library, so the load is
     * attempted only when the first instance is built.
     */
    public static class WebPDecoder {

        private static WebPDecoder instance;

        private WebPDecoder() {
            try {
                System.loadLibrary("webp_evme");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Checks the field once without the lock and again under the class lock, so concurrent
         * first calls create only one instance.
         */
        public static WebPDecoder getInstance() {
            if (instance == null) {
                synchronized (WebPDecoder.class) {
                    if (instance == null) instance = new WebPDecoder();
                }
            }
            return instance;
        }

        /**
         * Takes the encoded bytes and their length and returns RGBA bytes. The one-element arrays
         * carry width and height into the call, and decodeWebP reads the final size back from
         * them.
         */
        public static native byte[] decodeRGBAnative(byte[] bs, long len, int[] widthInt, int[] heightInt);

        public Bitmap decodeWebP(byte[] data) {
            return decodeWebP(data, 0, 0);
        }

        /**
         * The requested size goes in through the one-element arrays, and the no-size overload
         * passes 0 for both. An empty result from the native call counts as a failed decode.
         */
        public Bitmap decodeWebP(byte[] data, int width, int height) {
            try {
                int[] w = new int[]{width};
                int[] h = new int[]{height};
                byte[] rgbaBytes = decodeRGBAnative(data, data.length, w, h);
                if (rgbaBytes.length == 0) return null;
                // Four bytes make one pixel. For example, 100x50 pixels is 20000 bytes, giving
                // 5000 ints. ByteBuffer reads big-endian, so each int holds R, G, B, A from its
                // high byte down; rotating by one byte gives the A, R, G, B that ARGB_8888 reads.
                int[] rgba = new int[rgbaBytes.length / 4];
                ByteBuffer.wrap(rgbaBytes).asIntBuffer().get(rgba);
                for (int i = 0; i < rgba.length; i++) rgba[i] = Integer.rotateRight(rgba[i], 8);
                return Bitmap.createBitmap(rgba, w[0], h[0], Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    }
}
