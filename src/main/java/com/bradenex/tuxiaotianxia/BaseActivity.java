/*
 * Common base for the app's activities. It provides a handler that forwards messages to an
 * overridable handleMessage, and a helper that records screen density and pixel size in the static
 * Config fields. It also holds the shared ImageLoader and a listener that sets an ImageView's
 * scale type once loading ends.
 */
package com.bradenex.tuxiaotianxia;

import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bradenex.beautytu.base.Config;
import com.bradenex.beautytu.base.WeakReferenceHandler;
import com.bradenex.beautytu.base.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class BaseActivity extends FragmentActivity{
	/**
	 * The cast in handleMessage requires the wrapped ref to be a BaseActivity, otherwise a
	 * ClassCastException is thrown.
	 */
	static class MyHandler<T> extends WeakReferenceHandler<T> {
		public MyHandler(T ref) {
			super(ref);
		}

		@Override
		protected void handleMessage(T ref, Message msg) {
			BaseActivity activity = (BaseActivity) ref;
			activity.handleMessage(activity, msg);
		}
	}
	
	
	void handleMessage(BaseActivity ref, Message msg) {
	}

	/**
	 * Writes static Config fields, so every reader sees the values from whichever activity
	 * measured last.
	 */
	protected void getDeviceDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Config.DENSITY = dm.density;
		Config.EXACT_SCREEN_HEIGHT = dm.heightPixels;
		Config.EXACT_SCREEN_WIDTH = dm.widthPixels;
	}
	
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * A loaded bitmap is center-cropped and faded in over 200 ms. A null bitmap keeps the view
     * centered without upscaling. The view passed in must be an ImageView.
     */
    SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ImageView iv = (ImageView) view;
            if (loadedImage != null) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FadeInBitmapDisplayer.animate(iv, 200);
            } else {
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    };
}
