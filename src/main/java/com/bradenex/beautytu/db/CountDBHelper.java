/*
 * Stores saved image entries in one SQLite table behind a single shared helper, one row per entry
 * with an autoincrement id, the icon string, width and height. The private constructor opens the
 * database and runs doOnCreate, so the table and its icon index exist before any query; onCreate
 * itself does nothing. Each public method opens the database through a lock-guarded getter, does
 * one insert, delete or query, and closes it in finally. Errors are printed and swallowed, so
 * readers get an empty list or zero instead of an exception.
 */
package com.bradenex.beautytu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dodola.model.Catalog;

import java.util.ArrayList;

public class CountDBHelper extends SQLiteOpenHelper {

	/**
	 * Created on the first getInstance call and reused after; a Context passed on later calls is
	 * ignored.
	 */
	private static CountDBHelper instance = null;
	public static String DATABASE_NAME = "COUNT_DB";
	public static final int DATABASE_VERSION = 1;

	private static final String COUNT_TABLE = "count_table";

	/**
	 * Guards only the read open; writeLock is a separate monitor, so a read open and a write open
	 * do not wait for each other.
	 */
	private static byte[] lock = new byte[1];

	private static byte[] writeLock = new byte[1];
	
	/**
	 * Only id, icon, width and height are written or read by this class; the other columns stay
	 * null. The "if not exists" clause lets this run on every construction without error.
	 */
	private final String CREATE_COUNT_TABLE="create table if not exists "
        +COUNT_TABLE+
        "(id integer primary key autoincrement ,"+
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
	 * Indexes icon, the column isExist filters on.
	 */
	private final String CREATE_INDEX = "create index if not exists collection_index on "+COUNT_TABLE+"(icon)";

	public static CountDBHelper getInstance(Context context) {
		if (null == instance) {
			instance = new CountDBHelper(context);
		}
		return instance;
	}

	private CountDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The table is built here rather than in onCreate, so it runs on every construction; a
		// failure is printed in doOnCreate and construction still succeeds.
		doOnCreate(getReadableDatabase());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

    public void doOnCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_COUNT_TABLE);
            db.execSQL(CREATE_INDEX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Returns null when the open fails, after printing the error; callers then fail inside their
	 * try and return their empty result.
	 */
	private SQLiteDatabase getReadDatabase(){
		synchronized(lock){
			SQLiteDatabase db = null;
			try
			{
				db = getReadableDatabase();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return db;
		}
	
	}
	
	
	/**
	 * Like getReadDatabase, returns null when the open fails, and the caller's try then catches
	 * the failure.
	 */
	private SQLiteDatabase getWriteDatabase(){
		synchronized(writeLock){
			SQLiteDatabase db = null;
			try
			{
				db = getWritableDatabase();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return db;
		}
	
	}
	
	/**
	 * 根据是否为第一次取，取数据
	 * @param isFirst
	 * @param maxId
	 */
	public ArrayList<Catalog> getCollectionCatalogList(boolean isFirst, int maxId) {

		ArrayList<Catalog> collectionCatalogList = new ArrayList<Catalog>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadDatabase();
			// Pages go by id, newest first, ten rows each ("0,10" is offset 0, limit 10). With ids
			// 1..50 the first call returns 50 down to 41; a later call with maxId 41 returns 40
			// down to 31, so passing the smallest id of the last page continues without overlap.
			if(isFirst){
				//第一次取，按主键id倒序
				cursor = db.query(COUNT_TABLE, null, null,
						null, null, null,"id desc","0,10");
			}else {
				//第二次之后
				cursor = db.query(COUNT_TABLE, null, "id<?",
						new String[]{maxId+""}, null, null,"id desc","0,10");
			}
			while (cursor.moveToNext()) {
				
				// Columns are looked up by name because the query selects every column.
				int idIndex = cursor.getColumnIndex("id");
				int id = cursor.getInt(idIndex);
				
				int iconIndex = cursor.getColumnIndex("icon");
				String icon = cursor.getString(iconIndex);
				
				int widthIndex = cursor.getColumnIndex("width");
				int width = cursor.getInt(widthIndex);
				
				int heightIndex = cursor.getColumnIndex("height");
				int height = cursor.getInt(heightIndex);
				
				Catalog catalog = new Catalog();
				catalog.id = id;
				catalog.icon = icon;
				catalog.height = height;
				catalog.width = width;
				
				collectionCatalogList.add(catalog);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If the query threw before assignment, cursor is still null here and is not closed.
			if (cursor != null) cursor.close();
			// Closes the helper's database after each call; the next call opens it again through
			// the getters.
			if (db != null) db.close();
		}

		return collectionCatalogList;
	}
	
	
	/**
	 * 删除id对应的收藏
	 */
	public void deleteCollection(int id){
		SQLiteDatabase db = null;
		try {
			db = getWriteDatabase();
			// An id with no row deletes nothing and raises no error.
			db.delete(COUNT_TABLE, "id = ?", new String[]{id+""});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if (db != null) db.close();
		}
	}
	
	/**
	 * 将图购列表插入到数据库
	 * @param catalog
	 */
	public void insertCollection(Catalog catalog){
	
	SQLiteDatabase db = null;
	try {
		db = getWriteDatabase();
		ContentValues values = new ContentValues();
		// Nothing here stops a second row with the same icon; isExist can check before inserting.
		values.put("icon", catalog.icon);
		values.put("width", catalog.width);
		values.put("height", catalog.height);
		db.insert(COUNT_TABLE, null, values);
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
	        if (db != null) db.close();
	}
}
	
	/**
	 * 将图购列表插入到数据库
	 * @param icon
	 */
	public void insertCollection(String icon){
	
	SQLiteDatabase db = null;
	try {
		db = getWriteDatabase();
		ContentValues values = new ContentValues();
		// Only icon is set; width and height stay null in the new row.
		values.put("icon", icon);
		db.insert(COUNT_TABLE, null, values);
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
	        if (db != null) db.close();
	}
}
	
	/**
	 * 判断数据是否存在
	 */
	public int isExist(String icon){
	    SQLiteDatabase db = null;
	    Cursor c = null;
	    int isExist = 0;
	    try {
	        db = getReadDatabase();
            c=db.query(COUNT_TABLE, null, "icon = ? ",new String[]{icon}, null, null,null);
            // Gives the number of matching rows, not just 0 or 1: an icon saved twice yields 2.
            // Any failure leaves 0.
            isExist = c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
	    return isExist;
	}
	
}
