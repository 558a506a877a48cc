/*
 * Receives the purchase SDK's callbacks and turns their results into app state and log output. The
 * constructor casts its context to MainActivity, so it must be built with one, or the cast throws
 * ClassCastException. A successful billing, or code 810, maps the pay code to a play-type number
 * through Utils.setPlayTypeAndNumber. The init result is sent to iapHandler as message 10000
 * carrying a text. The billing, query and unsubscribe callbacks dismiss MainActivity's progress
 * dialog and print a result line.
 */
package com.bradenex.tuxiaotianxia;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	private MainActivity context;
	private IAPHandler iapHandler;
	public IAPListener(Context context, IAPHandler iapHandler) {
		this.context = (MainActivity) context;
		this.iapHandler = iapHandler;
	}
	@Override
	public void onAfterApply() {
		
		
	}
	@Override
	public void onAfterDownload() {
		
	}
	
	@Override
	public void onBeforeApply() {
		
	}
	@Override
	public void onBeforeDownload() {
	
	}
	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		// Any exception, such as a map value that is not a String, is printed and swallowed;
		// dismissProgressDialog is then skipped because it sits inside the try.
		try {
			Log.d(TAG, "billing finish, status code = " + code);
			String result = "订购结果：订购成功";
			iapHandler.obtainMessage(10001);
			String paycode = null;
			// Only codes 102 and 1001 read the result map; each field is appended only when it is
			// non-blank.
			if (code == 102 || code == 1001) {
				if (arg1 != null) {
					String leftday = (String) arg1.get("LeftDay");
					if (!(leftday == null || leftday.trim().length() == 0)) {
						result += "," + "剩余时间 ： " + leftday;
					}
					String orderID = (String) arg1.get("OrderId");
					if (!(orderID == null || orderID.trim().length() == 0)) {
						result += "," + "OrderID ： " + orderID;
					}
					paycode = (String) arg1.get("Paycode");
					if (!(paycode == null || paycode.trim().length() == 0)) {
						result += ","+"Paycode:"+paycode;
						// The first matching code wins: PAYCODE3 to PAYCODE7 give 1 to 5, PAYCODE1
						// gives -2 and PAYCODE2 gives -1. A pay code that matches none leaves the
						// play type unchanged.
						if(MainActivity.LEASE_PAYCODE3.equals(paycode))	Utils.setPlayTypeAndNumber(context,1);
						else if(MainActivity.LEASE_PAYCODE4.equals(paycode))	Utils.setPlayTypeAndNumber(context,2);
						else if(MainActivity.LEASE_PAYCODE5.equals(paycode))	Utils.setPlayTypeAndNumber(context,3);
						else if(MainActivity.LEASE_PAYCODE6.equals(paycode))	Utils.setPlayTypeAndNumber(context,4);
						else if(MainActivity.LEASE_PAYCODE7.equals(paycode))	Utils.setPlayTypeAndNumber(context,5);
						else if(MainActivity.LEASE_PAYCODE1.equals(paycode))	Utils.setPlayTypeAndNumber(context,-2);
						else if(MainActivity.LEASE_PAYCODE2.equals(paycode))	Utils.setPlayTypeAndNumber(context,-1);
					}
					String tradeID = (String) arg1.get("TradeID");
					if (!(tradeID == null || tradeID.trim().length() == 0)) {
						result += ","+"tradeID:"+tradeID;
					}
					String ordertype = (String) arg1.get("OrderType");
					if (!(ordertype == null || ordertype.trim().length() == 0)) {
						result += ","+"ORDERTYPE:"+ordertype;
					}
					
				}
			} else {
				result = "订购结果："+ Purchase.getReason(code);
				// For 810 the map is not read; the same mapping is applied to the static
				// MainActivity.paycode instead.
				if(code == 810){
					if(MainActivity.LEASE_PAYCODE3.equals(MainActivity.paycode)) Utils.setPlayTypeAndNumber(context,1);
					else if(MainActivity.LEASE_PAYCODE4.equals(MainActivity.paycode)) Utils.setPlayTypeAndNumber(context,2);
					else if(MainActivity.LEASE_PAYCODE5.equals(MainActivity.paycode)) Utils.setPlayTypeAndNumber(context,3);
					else if(MainActivity.LEASE_PAYCODE6.equals(MainActivity.paycode)) Utils.setPlayTypeAndNumber(context,4);
					else if(MainActivity.LEASE_PAYCODE7.equals(MainActivity.paycode)) Utils.setPlayTypeAndNumber(context,5);
					else if(MainActivity.LEASE_PAYCODE1.equals(MainActivity.paycode)) Utils.setPlayTypeAndNumber(context,-2);
					else if(MainActivity.LEASE_PAYCODE2.equals(MainActivity.paycode)) Utils.setPlayTypeAndNumber(context,-1);
				}
			}
			context.dismissProgressDialog();
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		// The result text goes in obj, and sendToTarget delivers it on iapHandler's thread.
		Message message = iapHandler.obtainMessage(10000);
		String result = "初始化结果：" + Purchase.getReason(code);
		message.obj = result;
		message.sendToTarget();
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		iapHandler.obtainMessage(10002);
		String result = "查询成功,该商品已购买";
		// Only code 101 counts as a successful query; any other code replaces the text with the
		// SDK's reason.
		if (code != 101) {
			// 查询订购关系返回错误
			result = "查询结果：" + Purchase.getReason(code);

		} else if (arg1 != null) {
			String leftday = (String) arg1.get("LeftDay");
			if (!(leftday == null || leftday.trim().length() == 0)) {
				result += "," + "剩余时间 ： " + leftday;
			}
			String orderID = (String) arg1.get("OrderId");
			if (!(orderID == null || orderID.trim().length() == 0)) {
				result += "," + "OrderID ： " + orderID;
			}
			String paycode = (String) arg1.get("Paycode");
			if (!(paycode == null || paycode.trim().length() == 0)) {
				result += ","+"Paycode:"+paycode;
			}

		}
		System.out.println(result);
		context.dismissProgressDialog();
	}
	
	@Override
	public void onUnsubscribeFinish(int code) {
		// The unsubscribe result is only printed; no purchase state is changed.
		String result = "退订结果：" + Purchase.getReason(code);
		System.out.println(result);
		context.dismissProgressDialog();
	}
}
