/*
 * Shows the user's saved catalog entries from CollectionDBHelper in a list that loads more when
 * pulled up. An AsyncTask reads the first batch on create, and later batches keyed by the last
 * shown entry's id, into the shared mInfos list that the adapter renders. Tapping an image opens
 * ImageBowserActivity with the whole list and the tapped position. A long press asks for
 * confirmation, then deletes the entry from the database and from the list. Pull-to-refresh is
 * disabled, and load-more is switched off once a batch comes back empty.
 */
package com.bradenex.tuxiaotianxia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dodola.model.Catalog;
import com.dodowaterfall.widget.ScaleImageView;
import com.bradenex.beautytu.base.Constants;
import com.bradenex.beautytu.db.CollectionDBHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class CollectionActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	private RelativeLayout mProgress;
	private RelativeLayout mNoData;
	DisplayImageOptions options;

	/**
	 * This first instance is never executed, so its status is PENDING and the first
	 * AddItemToContainer call goes ahead.
	 */
	ContentTask task = new ContentTask(this, 0);

	/**
	 * Backing list for the adapter. ContentTask adds to it, and the delete dialog removes from it.
	 */
	private ArrayList<Catalog> mInfos = new ArrayList<Catalog>();

	/**
	 * Skips the request while a load is running, so repeated pulls cannot start overlapping loads.
	 * A new task is built each time because an AsyncTask runs only once.
	 */
	private void AddItemToContainer(int pageindex) {
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			String url = Constants.URL;
			Log.d("MainActivity", "current url:" + url);
			task = new ContentTask(this, pageindex);
			task.execute(url);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_activity);
		
        mProgress= (RelativeLayout) this.findViewById(R.id.progress);
        mNoData= (RelativeLayout) this.findViewById(R.id.no_data);
		
        mAdapterView= (XListView)this.findViewById(R.id.list);

        mAdapterView.setPullLoadEnable(true);
    	mAdapterView.setPullRefreshEnable(false);
        mAdapterView.setXListViewListener(this);
        mAdapterView.setImageLoader(imageLoader);
 
        BitmapFactory.Options bitOpt = new BitmapFactory.Options();
        bitOpt.inSampleSize = Constants.SCALE_SIZE;//解码时按 1/inSampleSize 缩小图片
		options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.empty_photo) 
					.showImageOnLoading(R.drawable.empty_photo) 
					.cacheOnDisc(true)
					.decodingOptions(bitOpt)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		 
        mAdapter = new StaggeredAdapter(this, mAdapterView);
       
        mAdapterView.setAdapter(mAdapter);

        AddItemToContainer(0);
		// Shows the stored refresh time saved in SharedPreferencesMgr on the list header.
		mAdapterView.setRefreshTime(SharedPreferencesMgr.getRefreshTime(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * 收藏美图列表的适配器
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;

		private XListView mListView;

		class ViewHolder {
			Catalog catalog;

			ScaleImageView imageView;

			TextView contentView;

			TextView timeView;
		}

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mListView = xListView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Copied into a final so the listeners can use the position the view was bound at.
			final int index = position;
			final Catalog catalog = mInfos.get(position);

            // Only the image view is looked up. Recycled views reuse the holder stored with
            // setTag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.grid_image_list, null);
                ViewHolder holder = new ViewHolder();
                holder.imageView = (ScaleImageView) convertView
                        .findViewById(R.id.news_pic);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE); 
            holder.imageView.setImageWidth(catalog.width);
            holder.imageView.setImageHeight(catalog.height);
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					   AlertDialog.Builder builder = new AlertDialog.Builder(CollectionActivity.this);  
					   builder.setMessage("确认要删除当前美图收藏吗？");  
					   builder.setTitle("提示");  
					   builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
					    @Override   
					    public void onClick(DialogInterface dialog, int which) {  
					     dialog.dismiss();  
					     // Deletes by catalog.id in the database, removes the bound index from
					     // mInfos, then redraws the list.
					     CollectionDBHelper.getInstance(CollectionActivity.this).deleteCollection(catalog.id);
					     mInfos.remove(index);
					     
					     notifyDataSetChanged();
					    }  
					   });  
					   builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
					    @Override   
					    public void onClick(DialogInterface dialog, int which) {  
					     dialog.dismiss();  
					    }  
					   });  
					   builder.create().show();  	
					// Consumes the long press, so lifting the finger does not also fire the click
					// listener.
					return true;
				}
			});
            holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(CollectionActivity.this, ImageBowserActivity.class);
					// mInfos goes into the Intent as a Serializable ArrayList, so every Catalog in
					// it must be serializable.
					if (!catalog.imagelists.contains(catalog.icon))
						catalog.imagelists.add(catalog.icon);
					intent.putExtra("collectionList", mInfos);
					intent.putExtra("index", index);	
					intent.putExtra("isCollection", true);
					startActivity(intent);
				}
			});
			holder.catalog = catalog;

            // imageLoadingListener from BaseActivity adjusts the scale type once the image loads
            // or fails.
            imageLoader.displayImage(catalog.icon, holder.imageView, options, imageLoadingListener);
			return convertView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Null batches are ignored. Callers call notifyDataSetChanged themselves.
		 */
		public void addItemLast(List<Catalog> datas) {
			if (datas != null) {
				mInfos.addAll(datas);
			}
		}

		public void addItemTop(List<Catalog> datas) {
			if (datas != null) {
				mInfos.addAll(0, datas);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs matching MobclickAgent.onResume and onPause calls.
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
	
	@Override
	void handleMessage(BaseActivity ref, Message msg) {
	}

	private class ContentTask extends AsyncTask<String, Integer, List<Catalog>> {

		private Context mContext;
		// 1,add bottom, 0,addtop
		private int mType = 0;
		// Id of the last shown entry, read on the UI thread before a type 1 load; 0 if none is shown.
		private int mLastId = 0;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected void onPreExecute() {
			if (mType == 1 && mInfos.size() > 0) {
				mLastId = mInfos.get(mInfos.size() - 1).id;
			}
		}

		@Override
		protected List<Catalog> doInBackground(String... params) {
			List<Catalog> tempCatalogList = null;
			if (mType == 1) {
				// The id of the last shown entry is the cursor for the next batch. With every shown
				// entry deleted, the first batch of what is left is read instead.
				tempCatalogList = CollectionDBHelper.getInstance(CollectionActivity.this).getCollectionCatalogList(
							mLastId == 0, mLastId);
			} else if (mType == 0) {
				tempCatalogList = CollectionDBHelper.getInstance(CollectionActivity.this)
						.getCollectionCatalogList(true, 0);
			}

			return tempCatalogList;
		}

		@Override
		protected void onPostExecute(List<Catalog> result) {
			// Initial load: prepends the batch and hides the progress view. If nothing came back,
			// it shows the no-data view in place of the list.
			if (mType == 0) {
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
				
				mProgress.setVisibility(View.GONE);
				mAdapterView.setVisibility(View.VISIBLE);
				
				if(result == null||result.size() == 0)
				{
					mNoData.setVisibility(View.VISIBLE);
					mAdapterView.setVisibility(View.GONE);
				}
			} else if (mType == 1) {

                // A null or empty batch ends paging, disables load-more and shows a toast.
                // stopLoadMore is called in both cases.
                if (result != null && result.size() > 0) {
                    mAdapter.addItemLast(result);
                    mAdapter.notifyDataSetChanged();
                } else {
                	
                	mAdapterView.setPullLoadEnable(false);
                    Toast.makeText(CollectionActivity.this, "美图加载完毕", Toast.LENGTH_LONG).show();
                }
				mAdapterView.stopLoadMore();

			}
			
		}

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	 // Type 1 asks ContentTask for the batch after the last shown entry.
	 AddItemToContainer(1);		
	}
	
	public void share(View view) {
		// Only logs an analytics event, with no sharing action in this method.
		MobclickAgent.onEvent(this,"youmi");
	}
	
	public void back(View view) {
		finish();
	}
}
