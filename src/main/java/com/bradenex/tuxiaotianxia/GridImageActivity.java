/*
 * Shows the image list passed in the launching intent as a staggered XListView with
 * pull-to-refresh and pull-to-load both off, and hands the tapped image's position back to the
 * caller as the activity result. onCreate copies the list, wires the click and scroll listeners,
 * builds the shared DisplayImageOptions and attaches the inner adapter. The adapter reads the
 * activity's imagelist and options, and each view's ViewHolder carries the index that the click
 * listener returns. Image loading pauses during a fling and resumes once scrolling is idle. Umeng
 * analytics is told of each resume and pause.
 */
package com.bradenex.tuxiaotianxia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dodola.model.Catalog;
import com.dodowaterfall.widget.ScaleImageView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.bradenex.beautytu.base.Constants;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import me.maxwin.view.XListView;

public class GridImageActivity extends BaseActivity{

	/**
	 * ListView
	 */
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	boolean isOnScroll = false;

	DisplayImageOptions options;
	private ArrayList<String> imagelist = new ArrayList<String>();
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_image_activity);

		// The caller must put an ArrayList of image URIs under "showImage"; if the extra is
		// missing, addAll receives null and throws NullPointerException.
		ArrayList<String> imagelistTemp = (ArrayList<String>) getIntent()
				.getSerializableExtra("showImage");
		imagelist.addAll(imagelistTemp);
		mAdapterView = (XListView) findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(false);
		mAdapterView.setPullRefreshEnable(false);
		mAdapterView.setImageLoader(imageLoader);

		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
									long id) {
				// The returned index is the position that getView stored in the holder, not the
				// click's position argument.
				StaggeredAdapter.ViewHolder holder = (StaggeredAdapter.ViewHolder) view.getTag();
				Intent intent = new Intent();
				intent.putExtra("index", holder.index);
				// The caller gets result code 101 with the tapped image's index in the "index"
				// extra.
				setResult(101,intent);
				finish();
			}
		});
		mAdapterView.setOnScrollListener(new  PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
											 int scrollState) {
				switch (scrollState) {
				// Loading resumes only once scrolling stops fully; a touch-driven scroll leaves
				// the loader in its current state.
				case PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					imageLoader.resume();
					isOnScroll = false;
					break;
				case PLA_AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isOnScroll = true;
					imageLoader.pause();
					break;

				case PLA_AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 正在被触摸时滚动
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}

		});

		isOnScroll = false;

		BitmapFactory.Options decodingOptions = new  BitmapFactory.Options();
		// Every image is decoded downsampled: a value of 2 would decode a 1000x800 picture at
		// 500x400.
		decodingOptions.inSampleSize = Constants.SCALE_SIZE;
		// Both an empty URI and a load still in progress show empty_photo, loaded files are kept
		// in the disc cache, and RGB_565 uses two bytes per pixel with no alpha.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(
				R.drawable.empty_photo).showImageOnLoading(
				R.drawable.empty_photo).cacheOnDisc(true)
				.decodingOptions(decodingOptions).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		mAdapter = new StaggeredAdapter(this, mAdapterView);
		mAdapterView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	public void back(View v) {
		finish();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu selection is reported as handled, with no action taken.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void share (View view) {
		// Sharing only records the "youmi" analytics event.
		MobclickAgent.onEvent(GridImageActivity.this, "youmi");
	}

	/**
	 * Serves the outer activity's imagelist, one ScaleImageView per URI.
	 */
	public class StaggeredAdapter extends BaseAdapter {

		private Context mContext;
		private XListView mListView;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mListView = xListView;
		}
		/**
		 * Only imageView and index are filled in here; the other fields stay unset.
		 */
		class ViewHolder {
			Catalog catalog;
			TextView timeView;
			ScaleImageView imageView;
			TextView contentView;
			int index = 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String image = imagelist.get(position);
			ViewHolder holder;
			// A view is inflated only when there is none to recycle, and its holder is stored as
			// the tag so later calls reuse it.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_image_list, null);
				holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			// The index is updated on every bind, so a recycled view always reports its current
			// position.
			holder.index = position;
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Looks for an already cached file for this URI in the size-limited cache under the
			// app's own cache directory; a new cache object is built on each call.
			File sourceFile = DiscCacheUtil.findInCache(image,new TotalSizeLimitedDiscCache(StorageUtils.getOwnCacheDirectory(GridImageActivity.this, Constants.CACHE_PATH), Constants.CACHE_DISC_SIZE));
			// An image that is not cached yet gets a 200x200 size, so the view has a shape before
			// the loader fills it.
			if(sourceFile == null) {
				// 不存在的话，需要给个默认值
				holder.imageView.setImageWidth(200);
				holder.imageView.setImageHeight(200);
			} else if (sourceFile.isFile()){
				// 存在，需要取得图片的宽高，设置过去
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Only the bounds are decoded, so outWidth and outHeight are filled without
				// allocating pixels. If the path exists but is not a file, neither branch runs and
				// a recycled view keeps its previous size.
				opts.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), opts);
				holder.imageView.setImageWidth(opts.outWidth);
				holder.imageView.setImageHeight(opts.outHeight);
			}
			imageLoader.displayImage(image,
					holder.imageView,options,imageLoadingListener);
			return convertView;
		}
		
		@Override
		public int getCount() {
			return imagelist.size();
		}

		@Override
		public Object getItem(int position) {
			return imagelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}
	}



	@Override
	void handleMessage(BaseActivity context, Message msg) {

	}
}
