package com.bradenex.beautytu.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.dodola.model.Catalog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import java.io.File;

/**
 * The app's image loader: Universal Image Loader with the two members the screens add to it.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

	private static volatile ImageLoader instance;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	protected ImageLoader() {
	}

	/**
	 * Displays as the four-argument form does; once the image is in the disc cache (a null URI has
	 * no file there), sends GET_IMAGE_ACTION with its file ("path") and the catalog ("catalog"), so
	 * that ImageReceiver stores the cover's size.
	 */
	public void displayImage(final Catalog catalog, String uri, ImageView imageView,
			DisplayImageOptions options, final ImageLoadingListener listener) {
		displayImage(uri, imageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.onLoadingFailed(imageUri, view, failReason);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				File file = imageUri == null ? null : DiscCacheUtil.findInCache(imageUri, getDiscCache());
				if (file != null) {
					Context context = view.getContext();
					Intent intent = new Intent(Constants.GET_IMAGE_ACTION);
					intent.setPackage(context.getPackageName());
					intent.putExtra("path", file.getAbsolutePath());
					intent.putExtra("catalog", catalog);
					context.sendBroadcast(intent);
				}
				listener.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onLoadingCancelled(imageUri, view);
			}
		});
	}

	/**
	 * The key under which the loader keeps this URI's bitmap for this view in its memory cache;
	 * BootApp sets no memory cache size, so the loader's limit is the screen's.
	 */
	public String getMemoryCacheKey(String uri, ImageView imageView) {
		DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
		return MemoryCacheUtil.generateKey(uri, ImageSizeUtils.defineTargetSizeForView(
				new ImageViewAware(imageView), new ImageSize(dm.widthPixels, dm.heightPixels)));
	}
}
