/*
 * Holds the options for ImageLoaderImpl, set through a fluent Builder: crop mode, placeholder and
 * error resources, and corner radii in dp.
 */
package com.aliyun.svideo.common.utils.image;

/**
 * 图片加载参数，通过 Builder 创建；圆角单位为 dp
 */
public class ImageLoaderOptions {
    /**
     * The fields are package-private so ImageLoaderImpl can read them directly.
     */
    boolean centerCrop;
    /**
     * Resource ids; 0 means none.
     */
    int placeholder;
    int error;
    /**
     * Corner radii in dp; ImageLoaderImpl uses only the largest, and whether both bottom values
     * are 0.
     */
    int topLeft;
    int topRight;
    int bottomRight;
    int bottomLeft;

    public static class Builder {
        /**
         * The builder changes one instance, and build returns that same object, so calling the
         * builder after build changes options that were already handed out.
         */
        private final ImageLoaderOptions options = new ImageLoaderOptions();

        public Builder centerCrop() {
            options.centerCrop = true;
            return this;
        }

        /**
         * 加载中显示的图片
         */
        public Builder placeholder(int resId) {
            options.placeholder = resId;
            return this;
        }

        /**
         * 加载失败显示的图片
         */
        public Builder error(int resId) {
            options.error = resId;
            return this;
        }

        /**
         * 四角 4dp 圆角
         */
        public Builder roundCorner() {
            // Also replaces any radii set earlier.
            return customRoundCorner(4, 4, 4, 4);
        }

        public Builder customRoundCorner(int topLeft, int topRight, int bottomRight, int bottomLeft) {
            options.topLeft = topLeft;
            options.topRight = topRight;
            options.bottomRight = bottomRight;
            options.bottomLeft = bottomLeft;
            return this;
        }

        public ImageLoaderOptions build() {
            return options;
        }
    }
}
