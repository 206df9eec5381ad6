/*
 * Wraps the Universal Image Loader singleton and initialises it with the default configuration on
 * first use, so callers need no separate init step; the option builder turns on both memory and
 * disk caching.
 */
package com.lorrara.LorraRaTec.utils;

import android.widget.ImageView;

import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络图片加载（Universal Image Loader）
 */
public class ImageLoaderUtils {

    private static ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader must be initialised before any display call; checking isInited keeps later
        // calls from initialising it a second time.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(LorraRaTecApplication.getContext()));
        }
        return imageLoader;
    }

    /**
     * 加载中、地址为空、加载失败时显示的图片
     */
    public static DisplayImageOptions setDisplayImageOptions(int loadingRes, int emptyRes, int failRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(emptyRes)
                .showImageOnFail(failRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
        getImageLoader().displayImage(url, imageView, options);
    }

    /**
     * 清除内存和磁盘缓存
     */
    public static void clearCache() {
        getImageLoader().clearMemoryCache();
        // Both calls go through getImageLoader, so clearing also works when nothing has been
        // displayed yet.
        getImageLoader().clearDiskCache();
    }
}
