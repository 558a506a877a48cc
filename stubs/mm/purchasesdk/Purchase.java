/*
 * Stand-in for China Mobile MM's billing SDK (mm.purchasesdk.Purchase), a billing service that is
 * not rebuilt here. init answers through onInitFinish; order never takes a payment and always
 * answers unpaid through onBillingFinish with BILLING_UNPAID. Answers come on the main thread,
 * after the call that asked for them, as the SDK's own callbacks would.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Purchase {
	private static final String TAG = "Purchase";
	public static final int INIT_OK = 100;
	public static final int BILLING_UNPAID = 401;

	private static Purchase instance;
	private String mAppId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		Log.i(TAG, "init " + mAppId);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void order(Context context, final String paycode, int num, String userData,
			boolean needNext, final OnPurchaseListener listener) {
		Log.i(TAG, "order " + paycode + " x" + num);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(BILLING_UNPAID, null);
			}
		});
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case BILLING_UNPAID:
			return "未付款，本机没有可用的计费服务";
		default:
			return "未知结果(" + code + ")";
		}
	}
}
