/*
 * Fragment that inflates the fragment_beauty layout and builds image display options in onCreate:
 * a placeholder while loading, disk caching, quarter-size decoding and RGB_565 bitmaps.
 */
package com.bradenex.beautytu.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradenex.beautytu.base.Constants;
import com.bradenex.tuxiaotianxia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BeautyFragment  extends BaseFragment{
	
	View mView;
    DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        BitmapFactory.Options bitOpt = new BitmapFactory.Options();
        bitOpt.inSampleSize = Constants.SCALE_SIZE;//解码时按 1/inSampleSize 缩小图片
		// RGB_565 uses 2 bytes per pixel. With inSampleSize 4, a 1000x1000 source decodes to
		// 250x250, about 125,000 bytes.
		options = new DisplayImageOptions.Builder()
					 .showImageOnLoading(R.drawable.empty_photo)
					 .cacheOnDisc(true)
					 .decodingOptions(bitOpt)
					 .bitmapConfig(Bitmap.Config.RGB_565)
					 .build(); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the attach flag has no effect, and the inflated layout's own root view
		// is returned.
		mView= inflater.inflate(R.layout.fragment_beauty, null, true);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
