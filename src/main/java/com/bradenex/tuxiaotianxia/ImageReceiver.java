/*
 * Handles the GET_IMAGE_ACTION broadcast: it reads only the header of the image file at the "path"
 * extra to get its pixel size. It writes that size onto the "catalog" extra and saves the record
 * through CatalogDBHelper.
 */
package com.bradenex.tuxiaotianxia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dodola.model.Catalog;
import com.bradenex.beautytu.base.Constants;
import com.bradenex.beautytu.db.CatalogDBHelper;

public class ImageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (Constants.GET_IMAGE_ACTION.equals(intent.getAction())) {
			// Any failure, such as a missing "catalog" extra, is printed and dropped, so the
			// broadcast never crashes the receiver.
			try {
				String path = intent.getStringExtra("path");
				Catalog catalog = (Catalog) intent.getSerializableExtra("catalog");
				intent.putExtra("catalog", catalog);

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(path, opts);
				catalog.width = opts.outWidth;
				catalog.height = opts.outHeight;
				// A file that does not decode leaves -1 in both; the stored size then stays as it was.
				if (catalog.width > 0 && catalog.height > 0)
					CatalogDBHelper.getInstance(context).updateMainCatalog(catalog);
				Log.e("info", catalog.link + "--" + catalog.width + "--"
						+ catalog.height);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
