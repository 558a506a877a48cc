/*
 * Stores image entries with an icon and integer width and height in a separate SQLite database,
 * one row per inserted entry. Like the catalog helper, one shared instance creates its table and
 * icon index in the constructor, and each data method opens, runs one statement and closes the
 * database, printing and swallowing any error. Entries page back ten at a time, newest id first,
 * and whether an icon is present is found by counting the rows that match it.
 */
package com.bradenex.beautytu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dodola.model.Catalog;

import java.util.ArrayList;

public class CollectionDBHelper extends SQLiteOpenHelper {
	
	 private static final String COLLECTION_TABLE = "collection_table";
	 public static final int DATABASE_VERSION = 1;
 	 public static  String DATABASE_NAME = "COLLECTION_DB";
	 private final String CREATE_COLLECTION_TABLE = "create table if not exists collection_table(" +
			 	"id integer primary key autoincrement ,"+
			 	"icon text  null," +
			 	"title text  null," +
			 	"link text  null," +
			 	"linkContent text  null," +
			 	"pubDate text  null," +
			 	"width integer  null," +
			 	"height integer  null," +
			 	"bak1 text  null," +
			 	"bak2 text  null," +
			 	"bak3 text  null," +
			 	"bak4 text  null," +
			 	"bak5 text  null," +
			 	"bak6 text  null," +
			 	"bak7 text  null)"; 
	 /**
	  * The icon index backs the equality lookup in isExist.
	  */
	 private final String CREATE_INDEX = "create index if not exists collection_index on collection_table(icon)";
	private  static CollectionDBHelper instance;
	private static byte[] lock = new byte[1];
	private static byte[] writeLock = new byte[1];
	
    public   static CollectionDBHelper getInstance(Context context) {
    	
        if (instance == null) {
            instance = new CollectionDBHelper(context);
           
        }
        return instance;
    }
	
	private CollectionDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Table and index are created here, not in onCreate, on every construction.
		doOnCreate(getReadableDatabase());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	
	}

	public void doOnCreate(SQLiteDatabase db) {
		try
		{
			db.execSQL(CREATE_COLLECTION_TABLE);
			db.execSQL(CREATE_INDEX);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
    
	/**
	 * Failures are printed and null is returned.
	 */
	private SQLiteDatabase getReadDatabase(){	    	
	    	synchronized(lock){	    		
	    		SQLiteDatabase db = null;
	    		try {
					db = getReadableDatabase();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				return db;
		}
    	
    }
	    
	private SQLiteDatabase getWriteDatabase(){
	    	
	    	// writeLock is a separate monitor from lock, so only opens of the same kind exclude
	    	// each other.
	    	synchronized(writeLock)
	    	{
	    		SQLiteDatabase db = null;
	    		try {
	    			db = getWritableDatabase();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return db;
	    		
	    	}
	    	  	
	}
	
	/**
     * 获取收藏列表
     */
    public  ArrayList<Catalog> getCollectionCatalogList(boolean isFirst , int maxId){
		ArrayList<Catalog> catalogList = new ArrayList<Catalog>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadDatabase();
			// Same paging as the catalog list: the newest ten, or ten with id below maxId; only
			// id, icon, width and height are read.
			if(isFirst){
				cursor =  db.query(COLLECTION_TABLE, null, null, null, null, null, "id desc","0,10");
			}else{
				cursor =  db.query(COLLECTION_TABLE, null, "id<?", new String[]{maxId+""}, null, null, "id desc", "0,10");
			}
			
			while(cursor.moveToNext()){
				int idIndex = cursor.getColumnIndex("id");
				int id = cursor.getInt(idIndex);
				
				int iconIndex = cursor.getColumnIndex("icon");
				String icon = cursor.getString(iconIndex);
				
				int widthIndex = cursor.getColumnIndex("width");
				int width = cursor.getInt(widthIndex);
				
				int heightIndex = cursor.getColumnIndex("height");
				int height = cursor.getInt(heightIndex);
				
				Catalog catalog = new Catalog();
				catalog.id =id;
				catalog.icon = icon;
				catalog.height = height;
				catalog.width = width;
				
				// Unlike the catalog list there is no icon filter, so rows with a null icon are
				// returned too.
				catalogList.add(catalog);
			
			}
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		 return catalogList;
	}

    
    
    /**
     * 删除收藏
     */
    public void deleteCollection(int id) {
			SQLiteDatabase db = null;
			try {
				db = getWriteDatabase();
				// Removes only the row with this id; an unknown id deletes nothing.
				db.delete(COLLECTION_TABLE, "id = ?", new String[]{id+""});
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (db != null) db.close();
			}
	}
    
    /**
     *添加收藏
     */
	public void insertCollection(Catalog catalog){
		 SQLiteDatabase db = null;
		 try {
			 db = getWriteDatabase();
			 ContentValues values = new ContentValues();
			 values.put("icon", catalog.icon);
			 values.put("width", catalog.width);
			 values.put("height", catalog.height);
			 // There is no duplicate check: inserting the same icon twice adds two rows, which
			 // isExist then counts as 2.
			 db.insert(COLLECTION_TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) db.close();
		}
		
	 }
	
	/**
	 * 查询是否存在
	 */
	public int isExist(String icon){
		// Returns how many rows have this icon, so any value above 0 means it is present; 0 is
		// also the result when the query fails.
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {			
			 db = getReadDatabase();
			 cursor =  db.query(COLLECTION_TABLE, null, "icon = ? ", new String[]{icon}, null, null, null);
			 count = cursor.getCount();
		 } catch (Exception e) {
				e.printStackTrace();
		 }finally{	
			 if(cursor != null){
				 cursor.close();
			 }
			 if(db != null){
				 db.close();
			 }	
		}
		return count;
	}
	
}
