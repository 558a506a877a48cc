/*
 * Shows a two-column grid of image catalogs with pull-to-refresh and load-more, and opens a
 * catalog only when a free or play-count check passes; otherwise it leads to an in-app purchase
 * dialog. onCreate wires the list, image options and purchase SDK, then posts message 100, whose
 * handler branch attaches StaggeredAdapter and starts the first load (type 0). Each CatalogTask
 * reports back through onTaskResult, which forwards the task to mHandler so handleMessage merges
 * the results into mInfos. Type 0 prepends results and schedules message 88 to start a refresh,
 * type 1 prepends and saves the refresh time, and type 2 appends or turns paging off. mInfos is
 * the one list shared by the adapter, the task setup and the click handler.
 */
package com.bradenex.tuxiaotianxia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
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
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.bradenex.beautytu.base.Config;
import com.bradenex.beautytu.base.Constants;
import com.bradenex.beautytu.controller.Task;
import com.bradenex.beautytu.controller.TaskListener;
import com.bradenex.beautytu.db.CountDBHelper;
import com.bradenex.beautytu.task.CatalogTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

import mm.purchasesdk.Purchase;

public class MainActivity extends BaseActivity implements XListView.IXListViewListener,
		TaskListener {
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	boolean isFling = false;
	private RelativeLayout mProgress;
	DisplayImageOptions options;
	private MyHandler<MainActivity> mHandler;
	FeedbackAgent agent;
	private ProgressDialog mProgressDialog;
	public static Purchase purchase;
    /**
     * Filled from string resources in onCreate; APPID also prefixes every LEASE_PAYCODE value.
     */
    private static String APPID = "";
    private static String APPKEY = "";
    private String mPaycode;// 计费代码
    private IAPListener mListener;

    // 购买项对应的计费代码

    public static String LEASE_PAYCODE1 = "";
    public static String LEASE_PAYCODE2 = "";			

    public static String LEASE_PAYCODE3 = "";

    public static String LEASE_PAYCODE4 = "";

    public static String LEASE_PAYCODE5 = "";
    public static String LEASE_PAYCODE6 = "";
	public static String LEASE_PAYCODE7 = "";
	/**
	 * Set just before each order call, so it holds the code of the latest purchase attempt; public
	 * static so it can be read without an instance.
	 */
	public static String paycode=null;
	/**
	 * Passed unchanged to every order call: the flag stays false and the quantity stays 1.
	 */
	private boolean isNextTrue = false;
	private int mProductNum = 1;
	private static final int PRODUCT_NUM = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pull_to_refresh_sample);
		
		APPID = getString(R.string.appid);
		APPKEY = getString(R.string.appkey);
		// Each paycode is APPID followed by a two-digit suffix 01 to 07, so with APPID "X" the
		// third code is "X03"; playSelect indexes these seven in this order.
		LEASE_PAYCODE1= new StringBuilder(String.valueOf(APPID)).append("01").toString();
		LEASE_PAYCODE2= new StringBuilder(String.valueOf(APPID)).append("02").toString();
		LEASE_PAYCODE3= new StringBuilder(String.valueOf(APPID)).append("03").toString();
		LEASE_PAYCODE4= new StringBuilder(String.valueOf(APPID)).append("04").toString();
		LEASE_PAYCODE5= new StringBuilder(String.valueOf(APPID)).append("05").toString();
		LEASE_PAYCODE6= new StringBuilder(String.valueOf(APPID)).append("06").toString();
		LEASE_PAYCODE7= new StringBuilder(String.valueOf(APPID)).append("07").toString();
		mProgress = (RelativeLayout) findViewById(R.id.progress);
		mAdapterView = (XListView) findViewById(R.id.list);
		// Stays on until a load-more returns nothing; nothing in this class turns it back on.
		mAdapterView.setPullLoadEnable(true);
		
		mAdapterView.setXListViewListener(this);
		mAdapterView.setImageLoader(imageLoader);
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// holder.catalog is reassigned on every getView bind, so it always matches the row
				// that was tapped even when views are recycled.
				StaggeredAdapter.ViewHolder holder = (StaggeredAdapter.ViewHolder) view.getTag();
				Catalog catalog = holder.catalog;
				Intent i_getvalue = new Intent(MainActivity.this,ImageBowserActivity.class);
				i_getvalue.putExtra("showImage", catalog.imagelists);
				// The intent is built first but started only when the catalog has at least one
				// image.
				if (catalog.imagelists == null||catalog.imagelists.size()==0) {
					Toast.makeText(MainActivity.this, "图集有问题，请浏览其它精彩图集", Toast.LENGTH_LONG).show();
				} else {
					// A catalog opens directly if either Utils check passes for its icon key;
					// otherwise a CountDBHelper.isExist result of 0 shows the purchase prompt and
					// any other value opens it.
					if (Utils.isExistFreeNumber(MainActivity.this, catalog.icon)||Utils.isExistPlayNumber(MainActivity.this, catalog.icon)) {
						startActivity(i_getvalue);
					}else {
						if (CountDBHelper.getInstance(MainActivity.this).isExist(catalog.icon)==0) {
							playAlert();
						}else {
							startActivity(i_getvalue);
						}
					}
				}
			}
		});

		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		// Decoding is downsampled by Constants.SCALE_SIZE, and RGB_565 stores 2 bytes per pixel
		// instead of 4, which cuts the memory each grid image needs.
		decodingOptions.inSampleSize = Constants.SCALE_SIZE;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnLoading(R.drawable.empty_photo).cacheOnDisc(true)
				.decodingOptions(decodingOptions)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		getDeviceDensity();
		mHandler = new MyHandler<MainActivity>(this);
		// Setup continues in the 100 branch of handleMessage after 100 ms, which is where the
		// adapter is attached and the first load starts.
		mHandler.sendEmptyMessageDelayed(100, 100);

		Config.contentType = 0;
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候...");
		
		
        // mListener receives the purchase SDK callbacks; the same instance goes to init and to
        // every order call.
        IAPHandler iapHandler = new IAPHandler(this);
        mListener = new IAPListener(this, iapHandler);

		purchase = Purchase.getInstance();

		// setAppInfo runs before init, each in its own try, so a failure in the first still lets
		// init be attempted.
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			purchase.init(this, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Offers only a positive button, which opens the purchase choice dialog.
	 */
	private void playAlert(){
		new AlertDialog.Builder(this)
		.setMessage("你免费图集已经浏览完毕，需要购买图集，可以点击下面的“商城”按钮进入商城购买")
		.setPositiveButton("商城", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				playSelect();
			}
		}).create().show();
	}

	
	int checkitem=0;
	private long exitTime = 0;
	public void playSelect() {
		// Reset to 2 to match the preselected item, so pressing "购买" without touching the list
		// orders index 2, which is LEASE_PAYCODE3.
		checkitem=2;
		new AlertDialog.Builder(this)
		.setTitle("选择购买项")
		.setSingleChoiceItems(R.array.select_dialog_items2, 2, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkitem=which;
			}
		})
		.setPositiveButton("购买", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The entries of R.array.select_dialog_items2 must line up with these seven codes;
				// an index past 6 throws inside the try and is only logged.
				String[] codeString = {LEASE_PAYCODE1,LEASE_PAYCODE2,LEASE_PAYCODE3,LEASE_PAYCODE4,LEASE_PAYCODE5,LEASE_PAYCODE6,LEASE_PAYCODE7};
				try {
					paycode = codeString[checkitem];
					purchase.order(MainActivity.this, codeString[checkitem], mProductNum, "购买图集", isNextTrue, mListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can measure each visible session of this
		// screen.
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
	public void onRefresh() {
		Log.e("info", "onRefresh");
		AddItemToContainer(1);
	}

	@Override
	public void onLoadMore() {
		AddItemToContainer(2);
	}

	/**
	 * Type 0 is the first load, 1 is pull-to-refresh and 2 is load-more. Type 2 passes the last
	 * shown catalog as the paging point, and types 0 and 1 pass the current item count; the result
	 * arrives later through onTaskResult.
	 */
	private void AddItemToContainer(int type) {

		CatalogTask task = new CatalogTask(type, this, this);
		if (type == 2) {
			// On an empty list, lastCatalog is left at whatever default CatalogTask gives it.
			if (mInfos.size() != 0) {
				task.lastCatalog = mInfos.get(mInfos.size() - 1);
			}
		} else if (type == 1|| type==0) {
			task.catalogSize = mInfos.size();
		}

		task.execu();

	}

	public void share(View view) {
		MobclickAgent.onEvent(this, "youmi");
	}

	public void collection(View view) {
		Intent intent = new Intent(this, CollectionActivity.class);
		startActivity(intent);
		MobclickAgent.onEvent(this, "collection");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Covers update links delivered to an already running instance; a fresh launch is handled
		// in the 100 branch of handleMessage.
		if (intent.getStringExtra("UPDATE_URL") != null) {
			openUpdateUrl(intent.getStringExtra("UPDATE_URL"));
		}
	}

	private void openUpdateUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// Only http or https links are opened in a browser; any other scheme, or none (getScheme
		// returns null, so both checks are false), is ignored.
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
			viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(viewIntent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first press always shows the toast; a second press
			// within 2000 ms finishes, and one after 2000 ms shows the toast again and resets the
			// timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出应用",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Returns 1 for an available Wi-Fi connection, 2 when the radio reports one of the six listed
	 * 3G subtypes, and 3 for everything else, including other subtypes or a missing
	 * TelephonyManager.
	 */
	public static int getNetType(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        TelephonyManager manager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // This reads the radio's network type, not the active connection, so with Wi-Fi
            // unavailable a 3G radio still yields 2.
            int subType = manager.getNetworkType();
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return 2;
            }
        }
        return 3;
    }
	
	
	
	private void openRichMediaList() {
        Intent intent = new Intent();
        intent.setClassName(getBaseContext(), "com.baidu.android.pushservice.richmedia.MediaListActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

	/**
	 * Binds rows directly from the enclosing mInfos list; callers of addItemTop and addItemLast
	 * must call notifyDataSetChanged afterwards.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private XListView mListView;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mListView = xListView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Catalog catalog = mInfos.get(position);
			
			Log.e("info", "catalog==" + catalog.width + "--" + catalog.height);

			// A new row is inflated only when there is no recycled view; either way the holder is
			// read back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.infos_list, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);

				convertView.setTag(holder);

			} 
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			// Scales images so that two fit across the screen, and never enlarges them: with
			// screen width 1080, a 1080x1600 image gives scale 2 and a 540x800 cell, while a
			// 400-wide image gives 0.74, which is clamped to 1 so it stays 400.
			float scale = (float) 2 * catalog.width / Config.EXACT_SCREEN_WIDTH;
			if (scale <= 1) {
				scale = 1;
			}
			int outWidth = (int) ((float) catalog.width / scale);
			int outHeight = (int) ((float) catalog.height / scale);
			// Width and height fall back to 200 px separately, whichever one is 0.
			if (catalog.width != 0) {
				holder.imageView.setImageWidth(outWidth);
			} else {
				holder.imageView.setImageWidth(200);
			}
			if (catalog.height != 0) {
				holder.imageView.setImageHeight(outHeight);
			} else {
				holder.imageView.setImageHeight(200);
			}
			holder.contentView.setText(catalog.title);

			holder.catalog = catalog;
			imageLoader.displayImage(catalog, catalog.icon, holder.imageView,
					options, imageLoadingListener);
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

		public void addItemLast(List<Catalog> datas) {
			// A null list is ignored; an empty one changes nothing.
			if (datas != null) {
				mInfos.addAll(datas);
			}
		}

		public void addItemTop(List<Catalog> datas) {
			if (datas != null) {
				mInfos.addAll(0, datas);
			}
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView contentView;
			TextView timeView;
			Catalog catalog;
		}
	}

	private ArrayList<Catalog> mInfos = new ArrayList<Catalog>();

	/**
	 * A new Message has what = 0, so the task always reaches the last branch of handleMessage
	 * rather than the 88 or 100 branches.
	 */
	@Override
	public void onTaskResult(Task task) {

		Message message = new Message();
		message.obj = task;
		mHandler.sendMessage(message);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_feedback:
			try {
				agent.startFeedbackActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;

		default:
			return false;
		}
	}

	@Override
	void handleMessage(BaseActivity activity, Message msg) {
		if (msg.what == 88) {
			// Scheduled 500 ms after the first load completes, so the list runs one refresh right
			// after it appears.
			mAdapterView.startRefresh();
		} else if (msg.what == 100) {

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Config.SCREEN_WIDTH = dm.widthPixels;

			mAdapter = new StaggeredAdapter(this, mAdapterView);
			mAdapterView.setAdapter(mAdapter);

			AddItemToContainer(0);

			// FeedbackAgent is built off the main thread, and agent is only set once that thread
			// finishes.
			new Thread() {

				@Override
				public void run() {
					agent = new FeedbackAgent(MainActivity.this);
				}

			}.start();

			// Shows the stored label, which is null if no pull-to-refresh has ever finished.
			mAdapterView.setRefreshTime(SharedPreferencesMgr
					.getRefreshTime(this));
			if (getIntent().getStringExtra("UPDATE_URL") != null) {
				openUpdateUrl(getIntent().getStringExtra("UPDATE_URL"));
			}

			if (getNetType(this) != 1) {// not on Wi-Fi
				Toast.makeText(this, "建议使用Wifi,速度快,省流量", Toast.LENGTH_LONG).show();
			}

		} else {
			// Any message other than 88 or 100 is treated as a finished CatalogTask.
			CatalogTask catalogTask = (CatalogTask) msg.obj;
			int mType = catalogTask.mType;
			List<Catalog> result = (List<Catalog>) catalogTask.resData;

			if (mType == 0) {
				if (result != null && result.size() > 0) {
					mAdapter.addItemTop(result);
					mAdapter.notifyDataSetChanged();
				}
				mProgress.setVisibility(View.GONE);
				mAdapterView.setVisibility(View.VISIBLE);
				// This branch hides the progress view and shows the list even when the result is
				// empty, so the screen never stays on the spinner.
				mHandler.sendEmptyMessageDelayed(88, 500);
			} else if (mType == 1) {

				Date de = new Date();
				// The time is saved as month-day hour:minute on every pull-to-refresh, even when
				// it brings no new items.
				DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
				SharedPreferencesMgr.setRefreshTime(MainActivity.this,
						df.format(de));
				mAdapterView.setRefreshTime(df.format(de));

				if (result != null && result.size() > 0) {
					mAdapter.addItemTop(result);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, "暂无最新美图", Toast.LENGTH_LONG).show();
				}
				mAdapterView.stopRefresh();

			} else if (mType == 2) {

				if (result != null && result.size() > 0) {
					mAdapter.addItemLast(result);
					mAdapter.notifyDataSetChanged();
				} else {
					// An empty page switches load-more off for the rest of this activity's life,
					// since only onCreate turns it on.
					mAdapterView.setPullLoadEnable(false);
					Toast.makeText(this, "美图加载完毕", Toast.LENGTH_LONG).show();
				}
				mAdapterView.stopLoadMore();
			}
		}
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null
				&& mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
