/*
 * Stores favourite messages in the "favourite" table of the database from SyncDbHelper, and reads
 * them back as FavouriteItem objects. All three methods hold SyncDbHelper.lock for their whole
 * body. Each one opens the writable database and closes it again in its finally block, so no
 * handle outlives a call. addFavourite first calls getAllFavourites to reject duplicates, then
 * inserts a row.
 */
package com.dorverix.favourite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorverix.util.SyncDbHelper;

import java.util.ArrayList;

public final class FavouriteDb 
{    
    
	/*
     * Column names 
     */
	public static String COLUMN_ID = "_id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_ADDRESS = "address";
	public static String COLUMN_DATE = "date";
	public static String COLUMN_BODY = "body";
	public static String COLUMN_IS_ME = "is_me";
    
	/**
	 * add favourite
	 * @param item
	 * @return long
	 */
    public static long addFavourite( FavouriteItem item )
    {
        // Java monitors are reentrant, so the nested getAllFavourites call below can take this
        // same lock again without deadlocking.
        synchronized( SyncDbHelper.lock )
        {
            if(item == null)
            {
            	return -1;
            }
            
            boolean dupe = false;
            // getAllFavourites returns null rather than an empty list when the table has no rows
            // or the query fails, so the null check is what lets an empty table skip the scan.
            ArrayList favourites = getAllFavourites();
            if(favourites != null)
    		{
    			FavouriteItem favourite = null;
    			String phone = null;
    			String name = null;
    			for (int i = 0; i < favourites.size(); i++) {
    				favourite = (FavouriteItem) favourites.get(i);
    				phone = favourite.body;
    				name = favourite.name;

    				// A row counts as a duplicate only when both body and name match. For example,
    				// ("Ann", "123") against a stored ("Ann", "123") is a duplicate, but ("Ann",
    				// "124") is not. item.body and item.name are dereferenced outside the try, so
    				// both must be non-null.
    				if (item.body.equals(phone) && item.name.equals(name)) {
    					dupe = true;
    				}
    			}
    		}

    		if (dupe)
    		{
    			// -1 here means a null item or a duplicate. SQLiteDatabase.insert also returns -1
    			// when the insert fails, so callers cannot tell these cases apart by value.
    			return -1;
    		}
    		
            SQLiteDatabase db = null;
            try 
            {
                ContentValues values = new ContentValues();
   
                db = SyncDbHelper.getInstance().getWritableDatabase();
                
                values.put(COLUMN_NAME, item.name);
                values.put(COLUMN_DATE, item.date);
   
                values.put(COLUMN_ADDRESS, item.address);
   
                values.put(COLUMN_BODY, item.body);
   
                // ContentValues stores the boolean as an integer, 1 or 0, which getAllFavourites
                // decodes by comparing with 1.
                values.put(COLUMN_IS_ME, item.isMe);
                // On success this is the new row's id.
                return db.insert("favourite", null, values);
            } 
            catch( Exception e ) 
            {
                e.printStackTrace();
                // 0 is returned only when an exception is thrown while inserting.
                return 0;
            } 
            finally 
            {
                if( db != null )
                {
                	db.close();
                }
            }
        }
    }
    
    /**
     * remove favourite
     * @param id
     * @return long 
     */
    public static long removeFavourite( String id )
    {
        synchronized( SyncDbHelper.lock )
        {
            SQLiteDatabase db = null;
            try {
                db = SyncDbHelper.getInstance().getWritableDatabase();
                // The id is bound as a string argument, and the result is the number of rows
                // deleted, which is 0 when no row has that _id.
                return  db.delete("favourite", "_id = ?", new String[] { id });
            } 
            catch( Exception e ) 
            {
                e.printStackTrace();
            } 
            finally 
            {
            	if( db != null )
                {
                	db.close();
                }
            }
            // This is reached only after an exception, because the try block returns on every
            // other path.
            return 0;
        }
    }
    
    /**
     * return all favourite
     * @return ArrayList
     */
    public static ArrayList getAllFavourites() 
    {
        synchronized( SyncDbHelper.lock )
        {
            SQLiteDatabase db = null;
            FavouriteItem item = null;
            int id = 0;
            String date = null;
            String name = null;
            String body = null;
            String address = null;
            boolean isMe = false;
            Cursor cursor = null;
            
            try 
            {
                db = SyncDbHelper.getInstance().getWritableDatabase();
            
                cursor = db.query("favourite", null, null, null, null, null, null);
                // A null or empty cursor falls through to the null return below.
                if (cursor != null && cursor.getCount() > 0) 
                {
                    ArrayList<Object> objects = new ArrayList<Object>();
                    while (cursor.moveToNext()) 
                    {
                        item = new FavouriteItem();
                        

                        id = cursor.getInt(cursor
        						.getColumnIndex(FavouriteDb.COLUMN_ID));
        				name = cursor.getString(cursor
        						.getColumnIndex(FavouriteDb.COLUMN_NAME));
        				address = cursor.getString(cursor
        						.getColumnIndex(FavouriteDb.COLUMN_ADDRESS));
        				date = cursor.getString(cursor
        						.getColumnIndex(FavouriteDb.COLUMN_DATE));
        				body = cursor.getString(cursor
        						.getColumnIndex(FavouriteDb.COLUMN_BODY));
        				// Only a stored value of exactly 1 gives true; 0 and any other integer
        				// give false.
        				isMe = (cursor.getInt(cursor
        						.getColumnIndex(FavouriteDb.COLUMN_IS_ME)) == 1);
        				// Assembly the rows
        				item.favouriteId = id;
        				item.name = name;
        				item.address = address;
        				item.date = date;
        				item.body = body;
        				item.isMe = isMe;
                        objects.add(item);
                    }
                    
                    if (objects.size() > 0) 
                    {
                        return objects;
                    }
                }
            } 
            catch( Exception e ) 
            {
                e.printStackTrace();
            } 
            finally 
            {
                if( cursor != null )
                {
                	cursor.close();
                }
                if( db != null )
                {
                	db.close();
                }
            }
            // null covers both an empty table and a failed query; callers must null-check instead
            // of expecting an empty list.
            return null;
        }
    }    
}
