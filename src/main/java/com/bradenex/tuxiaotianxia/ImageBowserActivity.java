/*
 * Shows a swipeable, zoomable gallery of image URIs taken from the launching intent. In collection
 * mode it appends the icon of each Catalog in "collectionList" to those URIs. Each page is loaded
 * by the inherited imageLoader into a PhotoView. The download, collect and wallpaper actions all
 * work on the current page's file in the disk cache under CACHE_PATH, so they need that image to
 * have been cached first. Setting a wallpaper takes two steps: a crop activity writes into sdTemp,
 * and onActivityResult with request 88 decodes that file and applies it. Request 100 returns from
 * the grid screen with a page to jump to.
 */
package com.bradenex.tuxiaotianxia;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dodola.model.Catalog;
import com.bradenex.beautytu.base.Config;
import com.bradenex.beautytu.base.Constants;
import com.bradenex.beautytu.component.ScrollTextView;
import com.bradenex.beautytu.db.CollectionDBHelper;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBowserActivity extends BaseActivity {

	DisplayImageOptions options;
	private ViewPager viewPager;
	private String clientID;
	/**
	 * True when showing the stored collection; it hides the share button and keeps the download
	 * and collect icons hidden when a tap brings the bars back.
	 */
	boolean isCollection = false;
	String TAG="info";

	/**
	 * Output file for the crop activity, named with the creation time in milliseconds;
	 * onActivityResult reads it back for request 88.
	 */
	private File sdTemp;

	private RelativeLayout titleBar;
	private ScrollTextView titleView;
	private ArrayList<String> showImage;

	private ImageView downView, collectionView;

	/**
	 * Overwritten by every instantiateItem; because the pager builds neighbouring pages ahead, it
	 * holds the last page built, not necessarily the visible one.
	 */
	private String showImageItem;

	private Context mContext;

	/**
	 * On success it switches to FIT_CENTER and fades in over 200 ms; a null bitmap keeps
	 * CENTER_INSIDE so the placeholder is not stretched.
	 */
	SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			if (loadedImage != null) {
				imageView.setScaleType(ScaleType.FIT_CENTER);
				FadeInBitmapDisplayer.animate(imageView, 200);
			} else {
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
			}

		}
	};
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_content_image_bowser);

		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		downView = (ImageView) findViewById(R.id.down);
		collectionView = (ImageView) findViewById(R.id.collection);
		titleView = (ScrollTextView) findViewById(R.id.detail_title);

		// Null when only a collection list is passed; the collection loop then creates the list.
		showImage = (ArrayList<String>) getIntent().getSerializableExtra(
				"showImage");
		int index = getIntent().getIntExtra("index", 0);
		
		isCollection = getIntent().getBooleanExtra("isCollection",false);

		// 分享按钮
		if (isCollection) {			
			findViewById(R.id.share).setVisibility(View.INVISIBLE);
			
			ArrayList<Catalog> collectionList = (ArrayList<Catalog>) getIntent().getSerializableExtra("collectionList");
			// In collection mode the "collectionList" extra must be present, or the loop throws
			// NullPointerException.
			for (Catalog catalog : collectionList) {
				if (showImage == null) {					
					showImage = new ArrayList<String>();
				}
				showImage.add(catalog.icon);
			}
		}

		mContext = ImageBowserActivity.this;

		// The counter is 1-based: index 0 with 12 images shows "1/12"; onPageSelected keeps it
		// current after that.
		titleView.setText((index + 1) + "/" + showImage.size());

		// Disk caching is on so that down, collection and the wallpaper item can find the file
		// afterwards; RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnLoading(R.drawable.empty_photo).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		viewPager = (ViewPager) findViewById(R.id.main_flipper);
		viewPager.setAdapter(new ImageContentAdapter());
		viewPager.setCurrentItem(index);
		// Keeps three pages on each side alive, so instantiateItem runs for neighbours before they
		// are shown.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				titleView.setText((position + 1) + "/" + showImage.size());

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		String storageRoot = StorageUtils.getOwnCacheDirectory(this,
				Constants.CACHE_PATH).toString();

		sdTemp = new File(storageRoot + "/head"
				+ System.currentTimeMillis() + ".png");
	}

	// 主界面动态创建view
	class ImageContentAdapter extends PagerAdapter {

		public ImageContentAdapter() {
		}

		@Override
		public int getCount() {
			return showImage.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/*
		 * 销毁条目
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);
		}

		/*
		 * 填充条目
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			showImageItem = showImage.get(position);

			PhotoView imageView = new PhotoView(mContext);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			// Both the view-tap and photo-tap listeners call tapAction, so a tap on the image or
			// on the empty area around it toggles the bars.
			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					Log.e(TAG,"OnViewTapListener");
					tapAction();
				}
			});
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					Log.e(TAG, "OnPhotoTapListener");
					tapAction();
				}
			});

			imageView.setTag(showImageItem);
			imageLoader.displayImage(showImageItem, imageView, options,
					imageLoadingListener);

			// Failures from addView are swallowed, and the view is still returned as the page key.
			try {
				((ViewPager) container).addView(imageView);
			} catch (Exception e) {

			}
			return imageView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 101 comes back from the grid screen opened by share with the chosen "index";
		// setCurrentItem then fires onPageSelected, which updates the title.
		if (requestCode == 100 && resultCode == 101) {
			int index = data.getIntExtra("index", 0);
			viewPager.setCurrentItem(index);
		} else if (requestCode == 88 && resultCode == RESULT_OK) {

			// Loads the crop output that startCROP asked to be written into sdTemp.
			Bitmap bitmap = decodeFile(sdTemp.getPath(), Config.EXACT_SCREEN_WIDTH,
					Config.EXACT_SCREEN_HEIGHT);
			
			try {
				WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(ImageBowserActivity.this);
				wallpaperManager.setBitmap(bitmap);
				Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The first pass reads only the bounds, and the second decodes the full bitmap in RGB_565 with
	 * no subsampling. If the image is narrower than maxWidth, both axes are scaled by
	 * maxWidth/outWidth, which keeps the aspect ratio: 540x960 with maxWidth 1080 scales by 2.0 to
	 * 1080x1920. It returns null when the file does not decode.
	 */
	public Bitmap decodeFile(String path, int maxWidth, int maxHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap srcBitmap = BitmapFactory.decodeFile(path, options);
		if (srcBitmap != null && options.outWidth < maxWidth) {
			float scaleWidth = (float) maxWidth / options.outWidth;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);
			srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, options.outWidth,
					options.outHeight, matrix, true);
		}

		return srcBitmap;
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Showing brings back the title bar, plus the download and collect icons only outside
	 * collection mode; hiding always hides all three.
	 */
	private void tapAction() {
		if (titleBar != null) {
			if (titleBar.getVisibility() == View.GONE) {
				titleBar.setVisibility(View.VISIBLE);
				if (!isCollection) {
					downView.setVisibility(View.VISIBLE);
					collectionView.setVisibility(View.VISIBLE);
				}
			} else {
				titleBar.setVisibility(View.GONE);
				downView.setVisibility(View.GONE);
				collectionView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * In collection mode this only logs an analytics event; otherwise it opens the grid with
	 * request code 100, and the chosen index comes back through onActivityResult.
	 */
	public void share(View v) {
		if (isCollection) {			
			MobclickAgent.onEvent(ImageBowserActivity.this, "youmi");
		} else {			
			Intent gridIntent = new Intent(ImageBowserActivity.this,
					GridImageActivity.class);
			gridIntent.putExtra("showImage", showImage);
			startActivityForResult(gridIntent, 100);
			MobclickAgent.onEvent(ImageBowserActivity.this, "grid");
		}
	}

	/**
	 * Copies in 5 KB chunks and closes both streams in finally; any IOException reaches the
	 * caller, and down then deletes the partial target.
	 */
	public void copyFile(File sourceFile, File targetFile) throws IOException {

		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

			byte[] b = new byte[1024 * 5];
			int len;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}

			outBuff.flush();

		} finally {
			if (inBuff != null)
				inBuff.close();
			if (outBuff != null)
				outBuff.close();

		}
	}

	@SuppressWarnings("deprecation")
	public void down(View v) {
		String imageUri = showImage.get(viewPager.getCurrentItem());
		File sourceFile = DiscCacheUtil.findInCache(imageUri,
				new TotalSizeLimitedDiscCache(
						StorageUtils.getOwnCacheDirectory(ImageBowserActivity.this,
								Constants.CACHE_PATH), Constants.CACHE_DISC_SIZE));
		PhotoView photoView = new PhotoView(ImageBowserActivity.this);

		String key = imageLoader.getMemoryCacheKey(imageUri, photoView);
		Md5FileNameGenerator name = new Md5FileNameGenerator();

		name.generate(key);

		final String targetFilePath = Constants.DOWNLOAD_PATH
				+ URLEncoder.encode(String.valueOf(imageUri).replace("*", ""));

		File targetFile = new File(targetFilePath);
		// An existing target counts as already downloaded, and nothing is copied.
		if (targetFile.exists()) {
			Toast.makeText(ImageBowserActivity.this,
					"你已经下载过了，可以在/sdcard/beautytu/目录查看", Toast.LENGTH_LONG).show();
		} else {

			try {
				if (!targetFile.isFile()) {

					// The encoded name contains no '/', so the last slash belongs to
					// DOWNLOAD_PATH, and this gives the download directory.
					String path = targetFilePath.substring(0,
							targetFilePath.lastIndexOf("/"));
					File dirFile = new File(path);
					// 不存在就创建目录
					dirFile.mkdirs();
					targetFile.createNewFile();
				}
				// When the image is not in the disk cache, sourceFile is null and copying throws;
				// the catch then removes the empty target and reports failure.
				copyFile(sourceFile, targetFile);

				Toast.makeText(ImageBowserActivity.this,
						"下载成功，可以在/sdcard/beautytu/目录查看",
						Toast.LENGTH_LONG).show();

			} catch (Exception e) {
				e.printStackTrace();
				targetFile.delete();
				Toast.makeText(ImageBowserActivity.this, "下载失败",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Reads the pixel size from the cached file's header and stores the URI with that size in the
	 * collection table, unless isExist reports it already there (0 means absent). A cache miss
	 * throws and ends in the failure toast.
	 */
	public void collection(View v) {
		try {
			String imageUri = showImage.get(viewPager.getCurrentItem());
			File sourceFile = DiscCacheUtil.findInCache(
					imageUri,
					new TotalSizeLimitedDiscCache(
							StorageUtils.getOwnCacheDirectory(ImageBowserActivity.this,
									Constants.CACHE_PATH), Constants.CACHE_DISC_SIZE));

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), opts);
			int width = opts.outWidth;
			int height = opts.outHeight;

			Catalog catalog = new Catalog();
			catalog.icon = imageUri;
			catalog.width = width;
			catalog.height = height;

			if (CollectionDBHelper.getInstance(ImageBowserActivity.this).isExist(
					catalog.icon) == 0) {
				CollectionDBHelper.getInstance(ImageBowserActivity.this).insertCollection(
						catalog);
				Toast.makeText(ImageBowserActivity.this, "收藏成功", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(ImageBowserActivity.this, "你已收藏过了",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ImageBowserActivity.this, "收藏失败",
					Toast.LENGTH_LONG).show();
		}
	}

	public void baidu_share(View v) {
		pic_share_box_style(null);
	}

	public void pic_share_box_style(View v) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.browser_image_menu, menu);
		return true;
	}

	@Override
	void handleMessage(BaseActivity baseActivity, Message msg) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for handled items; unknown ids return false so the framework can process them
		// further.
		boolean flag = true;
		switch (item.getItemId()) {

		case R.id.item_collection:
			collection(null);
			break;
		case R.id.item_download:
			down(null);
			break;
		case R.id.item_settle_wallpaper:
			try {
				String imageUri = showImage
						.get(viewPager.getCurrentItem());
				// Passes the cached file to the crop screen; the cropped result comes back as
				// request 88.
				File sourceFile = DiscCacheUtil.findInCache(
						imageUri,
						new TotalSizeLimitedDiscCache(StorageUtils
								.getOwnCacheDirectory(ImageBowserActivity.this,
										Constants.CACHE_PATH), Constants.CACHE_DISC_SIZE));
				Uri uri = Uri.fromFile(sourceFile);
				startCROP(uri);
			} catch (Exception e) {

				e.printStackTrace();
				Toast.makeText(ImageBowserActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			flag = false;
			break;

		}
		return flag;
	}

	/**
	 * Asks the system crop activity to write its result into sdTemp instead of returning the
	 * bitmap inside the result intent ("return-data" false).
	 */
	private void startCROP(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("output", Uri.fromFile(sdTemp));
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 88);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is paired: resumed here and paused in onPause with the same
		// context.
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

}
