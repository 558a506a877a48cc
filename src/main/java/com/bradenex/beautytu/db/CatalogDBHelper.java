/*
 * Stores list entries in a SQLite table of catalog rows, keyed by an autoincrement id and indexed
 * on link. One shared instance, built from the first Context given, creates the table and index
 * itself, since onCreate is empty. Each data method opens the database through a lock-guarded
 * getter, runs one statement, prints and swallows any failure, and closes the database in finally.
 * Entries come back in pages of ten, newest id first; width and height live as text in bak1 and
 * bak2, which only updateMainCatalog writes.
 */
package com.bradenex.beautytu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dodola.model.Catalog;

import java.util.ArrayList;

public class CatalogDBHelper  extends SQLiteOpenHelper {
	
	 private static final String DATABASE_TABLE = "catalog_table";
	 public static final int DATABASE_VERSION = 1;
	 public static  String DATABASE_NAME = "CATALOG_DB";
	 /**
	  * bak1 and bak2 hold width and height as text; bak3 to bak7 are created but neither read nor
	  * written in this class.
	  */
	 private final String CREATE_TABLE = "create table if not exists catalog_table(" +
			 	"id integer primary key autoincrement ," +
			 	"icon text  null," +
			 	"title text  null," +
			 	"link text  null," +
			 	"linkContent text  null," +
			 	"pubDate text  null," +
			 	"bak1 text  null," +
			 	"bak2 text  null," +
			 	"bak3 text  null," +
			 	"bak4 text  null," +
			 	"bak5 text  null," +
			 	"bak6 text  null," +
			 	"bak7 text  null)"; 

	/**
	 * The index on link serves the link lookups in isExistCatalog and updateMainCatalog.
	 */
	private final String CREATE_INDEX = "create index if not exists " +
			 "catalog_index on catalog_table(link)";
	private  static CatalogDBHelper instance; 
	/**
	 * Read and write getters use separate monitors, so a reader and a writer may open at once; the
	 * locks cover only the open, not the query.
	 */
	private static byte[] lock = new byte[1];
	private static byte[] writeLock = new byte[1];
	
    public   static CatalogDBHelper getInstance(Context context) {
    	
        if (instance == null) {
            instance = new CatalogDBHelper(context);
            
        }
        return instance;
    }
	
	private CatalogDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Runs the create-if-not-exists statements on every construction, which is how the table
		// first comes to exist.
		doOnCreate(getReadableDatabase());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		

	}

	/**
	 * Both statements use if not exists, so repeating them on an existing database changes
	 * nothing; a failure is only printed.
	 */
	public void doOnCreate(SQLiteDatabase db) {
		try
		{
			db.execSQL(CREATE_TABLE);
			db.execSQL(CREATE_INDEX);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	
		
	}
	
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
	 * Returns at most ten rows by id descending: the newest ten when isFirst, else those with id
	 * below maxId. For example, with ids 1 to 60 present, maxId 41 returns ids 40 down to 31.
	 */
	public  ArrayList<Catalog> getCatalogList(boolean isFirst , int maxId){
		ArrayList<Catalog> catalogList = new ArrayList<Catalog>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadDatabase();
			if(isFirst){
				cursor =  db.query(DATABASE_TABLE, null, null, null, null, null, "id desc","0,10");
			}else{
				cursor =  db.query(DATABASE_TABLE, null, "id<?", new String[]{maxId+""}, null, null, "id desc", "0,10");
			}
			
			while(cursor.moveToNext()){
				int idIndex = cursor.getColumnIndex("id");
				int id = cursor.getInt(idIndex);
				
				int iconIndex = cursor.getColumnIndex("icon");
				String icon = cursor.getString(iconIndex);
				
				int titleIndex = cursor.getColumnIndex("title");
				String title = cursor.getString(titleIndex);
				
				int linkIndex = cursor.getColumnIndex("link");
				String link = cursor.getString(linkIndex);
				
				int linkContentIndex = cursor.getColumnIndex("linkContent");
				String linkContent = cursor.getString(linkContentIndex);
				
				int pubDateIndex = cursor.getColumnIndex("pubDate");
				String pubDate = cursor.getString(pubDateIndex);
				
				int bak1Index = cursor.getColumnIndex("bak1");
				String bak1 = cursor.getString(bak1Index);
				
				int bak2Index = cursor.getColumnIndex("bak2");
				String bak2 = cursor.getString(bak2Index);
				
				Catalog catalog = new Catalog();
				catalog.id =id;
				catalog.icon = icon;
				catalog.title = title;
				catalog.link = link;
				catalog.linkContent = linkContent;
				catalog.pubDate = pubDate;
				// bak values are text; a non-numeric one makes parseInt throw, ending the loop so
				// only the rows read before it are returned.
				if(bak1 != null){
					catalog.width = Integer.parseInt(bak1);
				}
				if(bak2 != null){
					catalog.height = Integer.parseInt(bak2);
				}
				// Rows with a null icon are skipped, so a page may hold fewer than ten entries.
				if(icon != null){
					catalogList.add(catalog);
				}
			}
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// If opening or querying fails, cursor or db is still null here and is not closed.
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		 return catalogList;
	}


	public void delete() {
			SQLiteDatabase db = null;
			try {
				db = getWriteDatabase();
				// A null where clause removes every row in the table.
				db.delete(DATABASE_TABLE, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (db != null) db.close();
			}
	}
	 
	/**
	 * Leaves bak1 and bak2 null, so the entry reads back with width and height 0 until
	 * updateMainCatalog sets them.
	 */
	public void insert(Catalog catalog){
		 SQLiteDatabase db = null;
		 try {
			 db = getWriteDatabase();
			 ContentValues values = new ContentValues();
			 values.put("icon", catalog.icon);
			 values.put("title", catalog.title);
			 values.put("link", catalog.link);
			 values.put("linkContent", catalog.linkContent);
			 values.put("pubDate", catalog.pubDate);
			 db.insert(DATABASE_TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) db.close();
		}
		
	 }
	
	 public void update(Catalog catalog){
		 
		 SQLiteDatabase db = null;
		 try {
			 db = getWriteDatabase();
			 ContentValues values = new ContentValues();
			 values.put("icon", catalog.icon);
			 values.put("title", catalog.title);
			 values.put("link", catalog.link);
			 values.put("linkContent", catalog.linkContent);
			 values.put("pubDate", catalog.pubDate);
			 // Matches by id and writes only the five text fields; width and height are left as
			 // they were.
			 db.update(DATABASE_TABLE, values, "id = ?", new String[]{catalog.id+""});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) db.close();
		}
		
			 
	 }
	 
	public boolean isExistCatalog(String link){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {			
			 db = getReadDatabase();
			 cursor =  db.query(DATABASE_TABLE, null, "link=?", new String[]{link}, null, null, "id desc");
			 // Any matching row gives true; an exception gives false, and returning inside try
			 // still runs the closes in finally.
			 if(cursor.getCount()== 0){
				 return false;
			 }else{
				 return true;
			 }
			
				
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
		return false;
	}
	
	public void updateMainCatalog(Catalog catalog){
		 
		 SQLiteDatabase db = null;
		 try {
			 db = getWriteDatabase();
			 ContentValues values = new ContentValues();
			 values.put("icon", catalog.icon);
			 values.put("title", catalog.title);
			 values.put("link", catalog.link);
			 values.put("linkContent", catalog.linkContent);
			 values.put("pubDate", catalog.pubDate);
			 values.put("bak1", catalog.width+"");
			 values.put("bak2", catalog.height+"");
			 // Matches by link, so every row sharing that link is updated; a null link becomes the
			 // string "null" through the + "" concatenation.
			 db.update(DATABASE_TABLE, values, "link = ?", new String[]{catalog.link+""});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) db.close();
		}
		
			 
	 }
	
}
