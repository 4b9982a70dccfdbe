/*
 * Loads a network image into an ImageView. loadImage only captures the context, url and options in
 * a Target. Target.into shows the placeholder, sets the scale type and corner clipping, then
 * downloads and decodes the image on a pooled worker thread and posts the bitmap back to the main
 * thread. The view's tag holds the url of the last request, so a late result for a recycled view
 * is dropped. A failed load shows the error image if one is set.
 */
package com.aliyun.svideo.common.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.aliyun.svideo.common.utils.DensityUtils;
import com.aliyun.svideo.common.utils.ThreadUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络图片加载：子线程下载解码，主线程显示；先显示占位图，失败显示 error 图
 */
public class ImageLoaderImpl {

    /**
     * A single client for every load, so connections and threads are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public Target loadImage(Context context, String url) {
        // Default options: no placeholder, no error image, no crop and no rounding.
        return loadImage(context, url, new ImageLoaderOptions.Builder().build());
    }

    public Target loadImage(Context context, String url, ImageLoaderOptions options) {
        // Nothing loads until into is called on the returned Target.
        return new Target(context, url, options);
    }

    public static class Target {
        private final Context context;
        private final String url;
        private final ImageLoaderOptions options;

        Target(Context context, String url, ImageLoaderOptions options) {
            this.context = context;
            this.url = url;
            this.options = options;
        }

        /**
         * The view's tag holds the url last asked for, so a recycled view shows only its latest
         * image.
         */
        public void into(final ImageView view) {
            // The tag is set before anything else, so a later into call on the same view makes
            // this call's result stale.
            view.setTag(url);
            // 0 means no placeholder, and the view keeps whatever it showed before.
            if (options.placeholder != 0) {
                view.setImageResource(options.placeholder);
            }
            if (options.centerCrop) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            clipCorners(view);
            // The blocking execute call runs on the ThreadUtils worker pool, never on the main
            // thread.
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    // try-with-resources closes the response after decoding.
                    try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                        if (response.isSuccessful()) {
                            // decodeStream returns null for data it cannot decode, which leads to
                            // the error image.
                            bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        }
                    } catch (Exception e) {

                    }
                    // Any exception during the request also leaves the bitmap null.
                    final Bitmap result = bitmap;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The tag is compared by reference with this call's url string, so the
                            // result is dropped once another into call has replaced it.
                            if (view.getTag() != url) {
                                return;
                            }
                            if (result != null) {
                                view.setImageBitmap(result);
                            } else if (options.error != 0) {
                                view.setImageResource(options.error);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Clips the view to the largest corner radius. When both bottom radii are 0 the outline
         * reaches below the view, so only the top corners are round.
         */
        private void clipCorners(ImageView view) {
            // One radius, the largest of the four corners converted from dp, is used for every
            // rounded corner; for example, customRoundCorner(8, 8, 0, 0) gives 8dp.
            final int radius = DensityUtils.dip2px(context, Math.max(Math.max(options.topLeft, options.topRight),
                    Math.max(options.bottomRight, options.bottomLeft)));
            if (radius == 0) {
                return;
            }
            // Per-corner values only decide this: both bottom corners at 0 means that only the top
            // corners are rounded.
            final boolean topOnly = options.bottomRight == 0 && options.bottomLeft == 0;
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    // Extending the outline by radius below the view pushes its bottom rounded
                    // corners out of sight.
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight() + (topOnly ? radius : 0), radius);
                }
            });
            // Without setClipToOutline the outline would not clip the drawn image.
            view.setClipToOutline(true);
        }
    }
}
