/*
 * Loads a batch of Catalog entries, either from the network feed or from the local catalog
 * database, and reports the outcome to a TaskListener. run() stores the list in resData and sets
 * the success flag, and it notifies the listener on success and on failure. The mType passed to
 * the constructor picks refresh (1), load-more (2) or initial load (0), and load-more needs
 * lastCatalog to be set first. Entries read from the database get imagelists and icon filled from
 * linkContent or by fetching their link. New feed entries are inserted into the database.
 */
package com.bradenex.beautytu.task;

import android.content.Context;

import com.dodola.model.Catalog;
import com.dodowaterfall.Helper;
import com.bradenex.beautytu.analysis.Analysis;
import com.bradenex.beautytu.analysis.CatalogAnalysis;
import com.bradenex.beautytu.base.Constants;
import com.bradenex.beautytu.controller.Task;
import com.bradenex.beautytu.controller.TaskListener;
import com.bradenex.beautytu.db.CatalogDBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class CatalogTask extends Task {

	/**
	 * Must be set before a type 2 run, because its id is the cursor passed to the database query.
	 */
	public Catalog lastCatalog;
	public int mType = 0;
	/**
	 * Read only by parseRssCatalog, which uses it to choose between its two loops.
	 */
	public int catalogSize = 0;

	public CatalogTask(int type, Context context, TaskListener listener) {
		super(context, listener);
		mType = type;
	}

	@Override
	public void run() {
		try {
			resData = doInBackground();
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			rspCode = -1;
			e.printStackTrace();
		} finally {
			// Runs in finally, so the listener is called exactly once whether or not loading
			// threw. rspCode is set to -1 only on failure.
			listener.onTaskResult(CatalogTask.this);
		}
	}

	// 1: 从网络刷新, 2: 从数据库加载更多, 0: 初始化
	protected  List<Catalog>  doInBackground() throws IOException {
		// Any exception that escapes here is caught in run() and marks the task failed.
		List<Catalog> tempCatalogList = null;
		if (mType == 1) {
			tempCatalogList = parseRssCatalog();
		} else if(mType == 2){
			// If lastCatalog is null, the id access throws, and run() turns that into a failed
			// result.
			ArrayList<Catalog> dbCatalogList = CatalogDBHelper.getInstance(context).getCatalogList(false, lastCatalog.id);
			tempCatalogList = dbCatalogList;
			processCatalog(dbCatalogList);
		}else if(mType == 0){

			// The arguments (true, 0) ask for the first batch. Load-more instead passes false with
			// the id of the last shown entry.
			ArrayList<Catalog> dbCatalogList = CatalogDBHelper.getInstance(context).getCatalogList(true, 0);
			tempCatalogList = dbCatalogList;

			// An empty database falls back to the network. An IOException there yields null
			// instead of failing, so run() still reports success, with null data.
			if(dbCatalogList.size() == 0){
				try {
					tempCatalogList = parseRssCatalog();
				} catch (IOException e) {
					e.printStackTrace();
					tempCatalogList = null;
				}
            }else{
				processCatalog(dbCatalogList);
            }
        }

		return tempCatalogList;
	}

	/**
	 * Fills each entry's imagelists and icon in place and drops entries that end up with no
	 * images. For example, linkContent "a#b" splits into imagelists [a, b], and icon becomes a.
	 */
	private void processCatalog(ArrayList<Catalog> tempCatalogList) {
		for(int i=0; i<tempCatalogList.size(); i++){
			Catalog catalog = tempCatalogList.get(i);
			if(catalog.linkContent != null&& !"".equals(catalog.linkContent)){
				String[] tempImages = catalog.linkContent.split("#");
				for(int j=0; j<tempImages.length; j++){
					String tempImageItem = tempImages[j];
					catalog.imagelists.add(tempImageItem);
				}

				if(catalog.imagelists.size() != 0){
					 catalog.icon = catalog.imagelists.get(0);
				}else{
					// Removing shifts the next entry into index i. Decrementing i makes the loop's
					// i++ revisit that slot.
					tempCatalogList.remove(i);
					i--;
				}
			}else{
				// No stored linkContent, so the entry's page is fetched to fill imagelists. Fetch
				// errors are only logged, so an entry that is still empty is removed below.
				try {
					Helper.getStringFromUrl2(catalog.link, catalog);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(catalog.imagelists.size() != 0){
					catalog.icon = catalog.imagelists.get(0);
				}else{
					tempCatalogList.remove(i);
					i--;
				}
				// Saves the fetched data even for an entry just removed from the returned list.
				CatalogDBHelper.getInstance(context).update(catalog);
			}
		}

	}

	/**
	 * Downloads and parses the feed at Constants.URL and returns at most 10 entries whose link is
	 * not yet stored. It fetches images for each and inserts it. Without a connection, or when any
	 * step throws, it returns whatever was collected so far, which may be empty.
	 */
	public List<Catalog> parseRssCatalog() throws IOException {

		List<Catalog> tempCatalogList = new ArrayList<Catalog>();

		// 判断是否有网络连接
		boolean isConnection = Helper.checkConnection(context);
		try{
			if (isConnection) {
					String rssContent =	Helper.getStringFromUrl(Constants.URL);
					CatalogAnalysis catalogAnalysis = new CatalogAnalysis();
					Analysis.parser(catalogAnalysis, rssContent, "utf-8");
					List<Catalog>  catalogList= catalogAnalysis.catalogList;
					int size = 0;
					if(catalogSize == 0){
						for (int i = 0; i < catalogList.size(); i++) {
							Catalog catalog = catalogList.get(i);
							if (!CatalogDBHelper.getInstance(context).isExistCatalog(catalog.link)) {
								Helper.getStringFromUrl2(catalog.link,catalog);
								if(catalog.imagelists.size() != 0){
									catalog.icon= catalog.imagelists.get(0);
								}
								tempCatalogList.add(catalog);
								CatalogDBHelper.getInstance(context).insert(
										catalog);
								size ++;
							}
							// size counts only newly inserted entries, so the cap of 10 limits
							// inserts, not how many feed entries are scanned.
							if(size == 10){
								break;
							}
						}
					}else{

						for (int i = 0; i < catalogList.size(); i++) {
							Catalog catalog = catalogList.get(i);
							if (!CatalogDBHelper.getInstance(context).isExistCatalog(catalog.link)) {
								Helper.getStringFromUrl2(catalog.link,catalog);
								if(catalog.imagelists.size() != 0){
									catalog.icon= catalog.imagelists.get(0);
								}
								tempCatalogList.add(catalog);
								CatalogDBHelper.getInstance(context).insert(
										catalog);
								size ++;
							}
							if(size == 10){
								break;
							}
						}
					}
			}

		}catch(Exception e){
			e.printStackTrace();

		}
		return tempCatalogList;
	}
}
