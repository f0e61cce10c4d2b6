/*
 * Wraps the app's SQLite database. Callers build it with a Context, may call createDatabase, and
 * then call open, which sets mDb for every query and write below. Reads are built as SQL text by
 * string concatenation and turned row by row into lists of HashMap<String,String> through
 * getAllRecords, getSingleRecord and getAllRecordsByQuery, with GetColumnValue reading each column
 * as a String. Writes go through insertData, updateData and deleteData, which log exceptions and
 * return -1. The JSON helpers filter each object's keys to allowed or existing columns, then
 * insert or update each row by its id. Many domain helpers read the current user id through
 * CommonUtility, which needs mContext to be an Activity.
 */
package com.daldalin.mycity.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.commonutility.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBAdapter {
    
    /**
     * Tag used for the error and debug logs written by the query methods.
     */
    protected static final String TAG = "DataAdapter";
 
    protected static final boolean DEBUG = false;
    
    /**
     * Kept for creating the helper and for reading the current user id; methods that cast it to
     * Activity throw ClassCastException if the adapter was built with another kind of Context.
     */
    private final Context mContext;
    
    /**
     * Stays null until open() runs, so every query and write method needs open() to have been
     * called first.
     */
    private SQLiteDatabase mDb;
    
    /**
     * Obtained once in the constructor; createDatabase and open delegate creation and opening to
     * it.
     */
    private DataBaseHelper mDbHelper;
    
    public static String CITY_TABLE = "tbl_city";
    public static String CITY_TABLE_ID = "city_id";
    
    public static String CHAT_TABLE = "tbl_chat";
    public static String CHAT_TABLE_ID = "c_id";
    
    /**
     * Chat column names in table order; is_local, which addChat and the max/count queries use, is
     * not among them.
     */
    public static String[] CHAT_TABLE_FIELDS = new String[] { "c_id", "sender_id",
							        "send_to_id", "send_to_type", "message",
							        "chat_date", "property_id", "location_url",
							        "is_broadcast", "is_blocked"};
    
    public static String USER_TABLE = "tbl_users";
    public static String USER_TABLE_ID = "user_id";
    
    public static String GROUP_TABLE = "tbl_groups";
    public static String GROUP_TABLE_ID = "g_id";
 
    /**
     * Static, so it is shared by every adapter instance: openDataBase runs only for the first
     * open() across the app, and nothing here sets it back to false.
     */
    public static boolean isDBOpen = false;
    
    public DBAdapter(Context context) {
        this.mContext = context;
        mDbHelper = DataBaseHelper.getInstance(mContext);
    }
 
    /**
     * An IOException is rethrown as Error, which is not an Exception subclass, so callers that
     * catch Exception will not stop it.
     */
    public DBAdapter createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        }
        // Returns this so creation and opening can be chained, as in new
        // DBAdapter(ctx).createDatabase().open().
        return this;
    }
 
    public DBAdapter open() throws SQLException {
        try {
        	if(!isDBOpen) {
        		mDbHelper.openDataBase();
        		isDBOpen = true;
        	}
            // The readable database is fetched on every open() call, even after the first, so a
            // fresh adapter always gets mDb set.
            mDb = mDbHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            Log.e(TAG, "open >>"+ mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }
 
    public void close() {
    }
 
    /**
     * Returns the cursor already on its first row, because moveToNext from the start position
     * lands on row 0; the caller must close it.
     */
    public Cursor getTestData() {
        try { String sql ="SELECT city_id, city_name from tbl_city";
         
            Cursor mCur = mDb.rawQuery(sql, null);
            if (mCur != null) {
                mCur.moveToNext();
            }
            return mCur;
        } catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>"+ mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * Builds SELECT from the field list joined with commas; an empty where or orderBy string
     * leaves that clause out, while a null one throws NullPointerException at equals. Example:
     * fields {"city_id","city_name"}, where "", order "city_name" gives "SELECT city_id,city_name
     * from tbl_city order by city_name".
     */
    public ArrayList<HashMap<String, String>> getAllRecords(String tableName, String[] fieldNameArray, String where, String orderBy) {
    	String sql = "";
        try {
        	String fieldNames = StringUtilities.join(fieldNameArray, ",");
        	
        	sql = "SELECT " + fieldNames + " from " + tableName;
        	if(!where.equals("")) sql += " where " + where;
        	if(!orderBy.equals("")) sql += " order by " + orderBy;
        	
        	Log.i("LogChatItems", sql);
            Cursor mCur = mDb.rawQuery(sql, null);
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
            
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list comes back.
            mCur.moveToFirst();
            
            // A single "*" is swapped for the cursor's real column names so the map keys are
            // actual columns; any other list, even one holding "*" with more names, is used as
            // given.
            if(fieldNameArray.length==1 && fieldNameArray[0].equals("*")) {
            	fieldNameArray = mCur.getColumnNames();
            }
            
            while (mCur.isAfterLast() == false) {
            	HashMap<String, String> hashMap = new HashMap<String, String>();
            	
            	for(int j=0; j<fieldNameArray.length; j++) {
            		String fieldName = fieldNameArray[j];
            		// A requested name that is not a result column yields "" from GetColumnValue
            		// instead of throwing.
            		String fieldValue = GetColumnValue(mCur, fieldName);
            		hashMap.put(fieldName, fieldValue);
            	}
            	
            	arrayList.add(hashMap);
            	
                mCur.moveToNext();
            }
            
            mCur.close();
            
            return arrayList;
        } catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>"+ sql + " " + mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * Same SQL building as getAllRecords, but only the first row is read; with no matching row the
     * map is empty, which callers such as insertUpdateByJsonArrayInProperty test through size().
     */
    public HashMap<String, String> getSingleRecord(String tableName, String[] fieldNameArray, String where, String orderBy) {
    	String sql = "";
        try {
        	String fieldNames = StringUtilities.join(fieldNameArray, ",");
        	
        	sql = "SELECT " + fieldNames + " from " + tableName;
        	if(!where.equals("")) sql += " where " + where;
        	if(!orderBy.equals("")) sql += " order by " + orderBy;
        	
            Cursor mCur = mDb.rawQuery(sql, null);
            HashMap<String, String> hashMap = new HashMap<String, String>();
            mCur.moveToFirst();
            
        	if(fieldNameArray.length==1 && fieldNameArray[0].equals("*")) {
            	fieldNameArray = mCur.getColumnNames();
            }
            
            if (mCur.isAfterLast() == false) {
            	for(int j=0; j<fieldNameArray.length; j++) {
            		String fieldName = fieldNameArray[j];
            		String fieldValue = GetColumnValue(mCur, fieldName);
            		hashMap.put(fieldName, fieldValue);
            	}
            }
            
            mCur.close();
            return hashMap;
        } catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>"+ sql + " " + mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * count(fieldName) counts rows where that column is not NULL, while "*" counts all rows; an
     * aggregate always returns one row, so moveToFirst and getInt(0) always have a row to read.
     */
    public int getRecordCount(String tableName, String fieldName, String where) {
    	String sql = "";
        try {
        	sql = "SELECT count(" + fieldName + ") from " + tableName;
        	if(!where.equals("")) sql += " where " + where;
        	Log.d(TAG, sql);
            Cursor mCur = mDb.rawQuery(sql, null);
            
            mCur.moveToFirst();
            int count = mCur.getInt(0);
            mCur.close();
            
            return count;
        } catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>"+ sql + " " + mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * Reads only the first matching row. When no row matches, GetColumnValue catches the failed
     * read and returns "". fieldName is used both as the select expression and as the lookup key
     * in the result.
     */
    public String getSingleValue(String tableName, String fieldName, String where) {
    	String sql = "";
        try {
        	sql = "SELECT " + fieldName + " from " + tableName;
        	if(!where.equals("")) sql += " where " + where;
        	
            Cursor mCur = mDb.rawQuery(sql, null);
            
            mCur.moveToFirst();
            String value = GetColumnValue(mCur, fieldName);
            mCur.close();
            
            return value;
        } catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>"+ sql + " " + mSQLException.toString());
            throw mSQLException;
        }
    }
    
    public String getUserPhotograph(String user_id){
    	
    	// user_id goes into the where clause without quotes, so it must be numeric text; the same
    	// holds for the other id-based getters below.
    	String user_name = getSingleValue(USER_TABLE, "user_image", USER_TABLE_ID + "=" + user_id);
    	Log.i("Image", "SQL"+ user_name);
        return user_name;
    	
    }
    
    
    public String getUserChatStatus(String user_id){
    	
    	String user_name = getSingleValue(USER_TABLE, "chat_status", USER_TABLE_ID + "=" + user_id);
    	Log.i("Image", "SQL"+ user_name);
        return user_name;
    	
    }
    
    
    /*
     * 
     * Query User Last Login Time
     * 
     * */
    
public String getUserLoginUpdatedDate(String user_id){
    	
    	String updated_date = getSingleValue(USER_TABLE, "update_date", USER_TABLE_ID + "=" + user_id);
    	Log.i("Image", "SQL"+ updated_date);
        return updated_date;
    	
    }
    
    public String getUserEmail(String user_id){
    	
    	String user_email = getSingleValue(USER_TABLE, "user_email", USER_TABLE_ID + "=" + user_id);
    	Log.i("Image", "SQL"+ user_email);
        return user_email;
    	
    }
    
    
    
    public String getUserName(String user_id){
    	
    	String user_name = getSingleValue(USER_TABLE, "user_name", USER_TABLE_ID + "=" + user_id);
        return user_name;
    	
    }
    
    /**
     * Reads any column of the signed-in user's row; fieldName is placed into the SQL as given.
     */
    public String getUserFieldValue(String fieldName){
    	
    	String user_id = CommonUtility.getUserId((Activity) mContext);
    	
    	String fieldValue = getSingleValue(USER_TABLE, fieldName, USER_TABLE_ID + "=" + user_id);
        return fieldValue;
    	
    }
    
    
    public String getGroupName(String group_id){
    	
    	String user_name = getSingleValue(GROUP_TABLE, "group_name", GROUP_TABLE_ID + "=" + group_id);
        return user_name;
    	
    }
    
    public String getGroupImage(String group_id){
    	
    	String grp_image = getSingleValue(GROUP_TABLE, "group_image", GROUP_TABLE_ID + "=" + group_id);
        return grp_image;
    	
    }
    
    
    
    /**
     * For "User" it loads both directions of the conversation, takes the other party's messages
     * only when is_blocked=0, and keeps only c_id above last_chat_id so callers can fetch just new
     * messages. Any other type loads every message sent to that target, with no id filter. Rows
     * come back in ascending c_id order.
     */
    public ArrayList<HashMap<String, String>> getAllUserChats(String sender_id, String send_to_id, String last_chat_id, String send_to_type,String Chatdate )
    {
    	
    	String[] fieldArray = new String[] { "*" };
    	String where = "";
    	
    	if(send_to_type.equals("User")) {
    		
    		where = "((sender_id=" + sender_id + " and send_to_id=" + send_to_id + ") or (sender_id=" + send_to_id + " and send_to_id=" + sender_id + " and is_blocked=0)) "
    	        
    				+ "and send_to_type='" + send_to_type + "' and c_id>" + last_chat_id;
    		
    	} else {
    		
	    	where = "send_to_type='" + send_to_type + "' and send_to_id=" + send_to_id;
	    	
    	}
    	
		return getAllRecords(CHAT_TABLE, fieldArray, where, CHAT_TABLE_ID + " asc");
    }
    
    /**
     * min() always returns one row, whose value is NULL when nothing matches; GetColumnValue then
     * gives null, which becomes "0". date must have the year-month-day form that
     * strftime('%Y-%m-%d') produces, or no row compares equal.
     */
    public String getMinimumChatIdByDate(String sender_id, String send_to_id, String send_to_type, String date) {
    	String sql = "select min(c_id) as c_id from " + CHAT_TABLE ;
    	
    	String where = "";
    	if(send_to_type.equals("User")) {
    		where =  " where ((sender_id=" + sender_id + " and send_to_id=" + send_to_id + ") or (sender_id=" + send_to_id + " and send_to_id=" + sender_id + ")) and send_to_type='" + send_to_type + "' ";
    	} else {
    		where =  " where send_to_type='" + send_to_type + "' and send_to_id=" + send_to_id;
    	}
    	where += " and strftime('%Y-%m-%d', chat_date)='" + date + "'";
    	
    	sql += where;
    	
    	ArrayList<HashMap<String, String>> arrayList = getAllRecordsByQuery(sql);
    	String c_id = "0";
    	
    	if(arrayList.size()>0) {
    		c_id = arrayList.get(0).get("c_id");
    		if(c_id == null) c_id = "0";
    	}
    	
    	return c_id;
    }
    
    /**
     * Next id is max+1. On an empty table max is NULL, which the SQLite cursor reads through
     * getInt as 0, so the first id is 1.
     */
    public int getAutoIncrementId(String tableName, String idField) {
    	String sql = "";
        try {
        	sql = "SELECT max(" + idField + ") from " + tableName;
        	
            Cursor mCur = mDb.rawQuery(sql, null);
            
            mCur.moveToFirst();
            int id = mCur.getInt(0);
            mCur.close();
            
            return id+1;
        } catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>"+ sql + " " + mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * Counts only rows with is_local=0. Rows written by addChat carry is_local=1, so messages
     * created on this device do not raise this maximum. Unlike getAllUserChats, blocked messages
     * are included.
     */
    public int getMaxChatId(String sender_id, String send_to_id, String send_to_type) {
    	String sql = "";
        try {
        	
        	if(send_to_type.equals("User")) {
        		sql = "SELECT max(" + CHAT_TABLE_ID + ") from " + CHAT_TABLE + " where ((sender_id=" + sender_id + " and send_to_id=" + send_to_id + ") or (sender_id=" + send_to_id + " and send_to_id=" + sender_id + ")) "
		        		+ "and send_to_type='" + send_to_type + "' and is_local=0";
        		
        	} else {
        		
        		sql = "SELECT max(" + CHAT_TABLE_ID + ") from " + CHAT_TABLE + " where send_to_type='" + send_to_type + "' and send_to_id=" + send_to_id + " and is_local=0";
        	}
        	
            Cursor mCur = mDb.rawQuery(sql, null);
            
            mCur.moveToFirst();
            int id = mCur.getInt(0);
            mCur.close();
            
            return id;
        } catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>"+ sql + " " + mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * chat_date is compared as text, and the result is null when no synced row matches, since
     * max() yields NULL.
     */
    public String getMaxChatDate(String sender_id, String send_to_id, String send_to_type) {
    	String sql = "";
        try {
        	
        	if(send_to_type.equals("User")) {
        		sql = "SELECT max(chat_date) from " + CHAT_TABLE + " where ((sender_id=" + sender_id + " and send_to_id=" + send_to_id + ") or (sender_id=" + send_to_id + " and send_to_id=" + sender_id + ")) "
		        		+ "and send_to_type='" + send_to_type + "' and is_local=0";
        		
        	} else {
        		
        		sql = "SELECT max(chat_date) from " + CHAT_TABLE + " where send_to_type='" + send_to_type + "' and send_to_id=" + send_to_id + " and is_local=0";
        	}
        	
            Log.i("GetChatDate", sql);
        	
            Cursor mCur = mDb.rawQuery(sql, null);
            
            mCur.moveToFirst();
            String id = mCur.getString(0);
            mCur.close();
            
            return id;
        } catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>"+ sql + " " + mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * Returns the number of synced (is_local=0) messages in the conversation as a decimal string.
     */
    public String getChatCountDate(String sender_id, String send_to_id, String send_to_type) {
    	String sql = "";
        try {
        	
        	if(send_to_type.equals("User")) {
        		sql = "SELECT count(" + CHAT_TABLE_ID + ") from " + CHAT_TABLE + " where ((sender_id=" + sender_id + " and send_to_id=" + send_to_id + ") or (sender_id=" + send_to_id + " and send_to_id=" + sender_id + ")) "
		        		+ "and send_to_type='" + send_to_type + "' and is_local=0";
        		
        	} else {
        		
        		sql = "SELECT count(" + CHAT_TABLE_ID + ") from " + CHAT_TABLE + " where send_to_type='" + send_to_type + "' and send_to_id=" + send_to_id + " and is_local=0";
        	}
        	
            Log.i("GetChatDate", sql);
        	
            Cursor mCur = mDb.rawQuery(sql, null);
            
            mCur.moveToFirst();
            String id = mCur.getString(0);
            mCur.close();
            
            return id;
        } catch (SQLException mSQLException) {
            Log.e(TAG, "getTestData >>"+ sql + " " + mSQLException.toString());
            throw mSQLException;
        }
    }
    
    public int insertData(String tableName, ContentValues cv) {
       int success = -1;
       
    	try {
    		// insert returns the new row id or -1 on failure; the value is narrowed to int, and
    		// any thrown exception is logged and also gives -1.
    		success = (int) mDb.insert(tableName, null, cv);
       }catch(Exception e){Log.d("SaveEmployee", e.toString());}
       
       return success;
    }
    
    public int updateData(String tableName, ContentValues cv, String whereStr) {
       int success = -1;
       
       try {
  		  // Returns the number of rows changed; whereStr is raw SQL with no bound arguments.
  		  success = mDb.update(tableName, cv, whereStr, null);
       }catch(Exception e){Log.d("SaveEmployee", e.toString());}
       
       return success;
    }
    
    /**
     * Updates only when the incoming date_updated differs from the one stored for the same where
     * clause, so an unchanged record is not rewritten. Example: both "X" gives no update and
     * returns -1, the same value as a failure. A missing date_updated makes cv.get return null,
     * and the NullPointerException is caught, giving -1.
     */
    public int updateDataInProprty(String tableName, ContentValues cv, String whereStr) {
        int success = -1;
        String Value;
        
        try {
      	  Value = cv.get("date_updated").toString();
      	  String[] date_updated = new String[] { "date_updated" };
          // The stored date is always read from tbl_property, whatever tableName is, so whereStr
          // must also be valid for that table.
          HashMap<String, String> _val = getSingleRecord("tbl_property", date_updated, whereStr, "");
         
           if(!Value.equals(_val.get("date_updated")))
           {
        	   Log.i("Query", "Robin"+_val.get("date_updated"));
        	   success = mDb.update(tableName, cv, whereStr, null);
           }
        }catch(Exception e){Log.d("SaveEmployee", e.toString());}
        
        return success;
     }
    
    
    /**
     * Returns the number of rows removed, or -1 if deletion threw.
     */
    public int deleteData(String tableName, String whereStr) {
        int success = -1;
       
        try {
       	  success = mDb.delete(tableName, whereStr, null);
        }catch(Exception e){Log.d("SaveEmployee", e.toString());}
        
        return success;
    }
    
    /**
     * cv holds base values copied into every row before the object's allowed keys are added. Each
     * object is inserted or updated depending on whether a row with its id already exists. A
     * missing id key or a bad element throws JSONException, which stops the loop and returns
     * false; rows written before it stay, since no transaction wraps the loop.
     */
    public boolean insertUpdateByJsonArray(JSONArray jsonArray, String tableName, String tableId, String[] allowedValues, ContentValues cv) {
    	boolean success = false;
    	
		if(jsonArray==null) return false;
    	
		try {
			for(int i=0; i<jsonArray.length(); i++) {
				JSONObject jsonObject =  jsonArray.getJSONObject(i);
				
				ContentValues contentValue = getContentValueByJSONObject(jsonObject, allowedValues, cv);
				
				String tableIdValue = jsonObject.getString(tableId);
				// sqlEscapeString wraps the id in single quotes and doubles any inner quote, so id
				// 42 becomes tableId='42'.
				String whereStr = tableId + "=" + DatabaseUtils.sqlEscapeString(tableIdValue) ;
				
				int recordCount = getRecordCount(tableName, tableId, whereStr);
				if(recordCount>0) {
					// Failures inside updateData and insertData are only logged, so the method can
					// still return true when some rows were not written.
					updateData(tableName, contentValue, whereStr);
				} else {
					insertData(tableName, contentValue);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    	
		success = true;

		return success;
    }
    
    /**
     * Row existence is judged against tbl_property for any tableName. An existing row is updated
     * only when its date_updated differs, and a missing row is inserted. Every object must carry
     * date_updated, or the NullPointerException at toString ends the loop with false.
     */
    public boolean insertUpdateByJsonArrayInProperty(JSONArray jsonArray, String tableName, String tableId, String[] allowedValues, ContentValues cv) {
    	boolean success = false;
    	
		if(jsonArray==null) return false;
    	
		try {
			for(int i=0; i<jsonArray.length(); i++) {
				JSONObject jsonObject =  jsonArray.getJSONObject(i);
				
				ContentValues contentValue = getContentValueByJSONObject(jsonObject, allowedValues, cv);
				
				String tableIdValue = jsonObject.getString(tableId);
				String whereStr = tableId + "=" + DatabaseUtils.sqlEscapeString(tableIdValue) ;
				
				String[] _val = new String[] { "date_updated" };
				HashMap<String, String> _value = getSingleRecord("tbl_property", _val, whereStr, "");
				
				if(_value != null && _value.size() > 0){
				String _getvalue = contentValue.get("date_updated").toString();
				if(!_getvalue.equals(_value.get("date_updated"))){
					updateData(tableName, contentValue, whereStr);
                    Log.i("Query", _value.get("date_updated"));
					}
		    	}
				else
				{
					insertData(tableName, contentValue);
					
				}
				
			} 
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    	
		success = true;

		return success;
    }
    

    
    public boolean insertUpdateByJsonArray(JSONArray jsonArray, String tableName, String tableId) {
    	boolean success = false;
    	
		if(jsonArray==null) return false;
    	
		try {
			// An unfiltered query still exposes the table's column names even with no rows, and
			// those names become the allowed keys, so JSON fields that match no column are
			// dropped.
			Cursor mCur = mDb.query(tableName, null, null, null, null, null, null);
			String[] columnNames = mCur.getColumnNames();
			mCur.close();
			
			for(int i=0; i<jsonArray.length(); i++) {
				JSONObject jsonObject =  jsonArray.getJSONObject(i);
				// This empty ContentValues only serves as the base copy;
				// getContentValueByJSONObject returns a new instance.
				ContentValues contentValue = new ContentValues();
				
				contentValue = getContentValueByJSONObject(jsonObject, columnNames, contentValue);
				
				String tableIdValue = jsonObject.getString(tableId);
				String whereStr = tableId + "=" + DatabaseUtils.sqlEscapeString(tableIdValue) ;
				
				int recordCount = getRecordCount(tableName, tableId, whereStr);
				if(recordCount>0) {
					updateData(tableName, contentValue, whereStr);
				} else {
					insertData(tableName, contentValue);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    	
		success = true;

		return success;
    }
    
    /**
     * Inserts every object with no existence check, so running it twice duplicates rows unless the
     * table's constraints reject them. Both branches build and insert the row the same way.
     */
    public boolean insertByJsonArray(JSONArray jsonArray, String tableName) {
    	boolean success = false;
    	
		if(jsonArray==null) return false;
    	
		try {
			Cursor mCur = mDb.query(tableName, null, null, null, null, null, null);
			String[] columnNames = mCur.getColumnNames();
			mCur.close();
			
			for(int i=0; i<jsonArray.length(); i++) {
				JSONObject jsonObject =  jsonArray.getJSONObject(i);
				if(jsonObject.equals("search_criteria")){
					ContentValues contentValue = new ContentValues();
					contentValue = getContentValueByJSONObject(jsonObject, columnNames, contentValue);
					insertData(tableName, contentValue);
				}else{
					ContentValues contentValue = new ContentValues();
					contentValue = getContentValueByJSONObject(jsonObject, columnNames, contentValue);
					insertData(tableName, contentValue);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    	
		success = true;

		return success;
    }
 
    
   public boolean SaveEmployee(String name, String email)
   {
      boolean success = false;
      
      try
     {  ContentValues cv = new ContentValues();
        cv.put("Name",      name);
        cv.put("Email",     email);
        
        // insert reports failure by returning -1 rather than throwing, so success is true whenever
        // no exception escapes.
        mDb.insert("Employees",null, cv);
        
        success = true;
    }
    catch( Exception e ) { Log.d("SaveEmployee", e.toString()); }

         return success;
    }

   /**
    * getColumnIndex gives -1 for an unknown name, and the read that follows throws; the catch
    * turns that into "". A NULL column value comes back as null, not "".
    */
   public static String GetColumnValue(Cursor cur, String ColumnName)
   {
      String s = "";
      try{ s = cur.getString(cur.getColumnIndex(ColumnName)); } catch(Exception ec){}
      return s;
   }

   /**
    * Copies every entry into a new ContentValues, all values stored as strings.
    */
   public static ContentValues getContentValueByHashMap(HashMap<String, String> hashMap) {
   	Set<String> keys = hashMap.keySet();
   	
   	ContentValues cv = new ContentValues();
   	
   	Iterator<String> i = keys.iterator();
   	while(i.hasNext()) {
   		String key = i.next();
   		String value = hashMap.get(key);
   		cv.put(key, value);
   	}
   	
   	return cv;
   }
   
   
   /**
    * Stamps a new row as not deleted, with create and update times each taken from a separate
    * getCurrentDateTime call.
    */
   public static void addDeleteCreateUpdate(ContentValues cv) {
	   cv.put("is_deleted", "0");
	   cv.put("create_date", CommonUtility.getCurrentDateTime());
	   cv.put("update_date", CommonUtility.getCurrentDateTime());
   }
   
   /**
    * Starts from a copy of cv so the caller's base values are never changed, then adds only the
    * keys listed in allowedValues. When a value holds both a backslash and a double quote, every
    * double quote is removed but the backslashes remain, so a\"b becomes a\b. A key that fails to
    * read is logged and skipped.
    */
   public static ContentValues getContentValueByJSONObject(JSONObject jsonObject, String[] allowedValues, ContentValues cv) {
	   	ContentValues contentValue = new ContentValues(cv);
	   	
		Iterator<String> i = jsonObject.keys();
		while(i.hasNext()) {
		    String key = i.next();  
		    if(StringUtilities.containsInArray(allowedValues, key)) {
			    try {
					if(jsonObject.has(key)) {
					  String value = CommonUtility.getStringValue(jsonObject.getString(key));
					  
					  if(value.contains("\\") && value.contains("\"")) {
						  value = value.replaceAll("\"", "");
					  }
					  
					  contentValue.put(key, value );
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		}
		
		return contentValue;
   }
   
   /**
    * Same filtering and base copy as getContentValueByJSONObject, but values keep their double
    * quotes.
    */
   public static ContentValues getContentValueByJSONObjectTOHashmap(JSONObject jsonObject, String[] allowedValues, ContentValues cv) {
	   ContentValues contentValue = new ContentValues(cv);
	   	
		Iterator<String> i = jsonObject.keys();
		while(i.hasNext()) {
		    String key = i.next();  
		    if(StringUtilities.containsInArray(allowedValues, key)) {
			    try {
					if(jsonObject.has(key)) {
					  String value = CommonUtility.getStringValue(jsonObject.getString(key));
					  
					  contentValue.put(key, value );
					  
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		}
		return contentValue;
   }
   
   /**
    * Takes every key with no filtering and stores getString's text directly, without
    * CommonUtility.getStringValue.
    */
   public static ContentValues getContentValueByJSONObject(JSONObject jsonObject) {
	   	ContentValues contentValue = new ContentValues();
	   	
		Iterator<String> i = jsonObject.keys();
		while(i.hasNext()) {
		    String key = i.next();  
		    try {
				if(jsonObject.has(key)) {
				  String value = jsonObject.getString(key);
				  contentValue.put(key, value );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return contentValue;
   }
   
   /**
    * Keys come out in the map's iteration order; getHashMapValueArray walks the same key set, so
    * for an unchanged map position i in both lists refers to the same entry.
    */
   public static ArrayList<String> getHashMapKeyArray(HashMap<String, String> hashMap) {
	   	ArrayList<String> postParamArray = new ArrayList<String>();
		
	   	Set<String> keys = hashMap.keySet();
	   	Iterator<String> i = keys.iterator();
	   	
	   	
		while(i.hasNext()) {
		    String key = i.next();
		    postParamArray.add(key);
		}
		
		return postParamArray;
   }
   
   /**
    * Each value comes out as an SQL literal, so O'Neil becomes 'O''Neil'.
    */
   public static ArrayList<String> getHashMapValueArray(HashMap<String, String> hashMap) {
	   	ArrayList<String> postParamArray = new ArrayList<String>();
		
	   	Set<String> keys = hashMap.keySet();
	   	Iterator<String> i = keys.iterator();
	   	
	   	
		while(i.hasNext()) {
		    String key = i.next();
		    String value = hashMap.get(key);
		    
		    value = DatabaseUtils.sqlEscapeString(value);
		    
		    postParamArray.add(value );
		}
		
		return postParamArray;
   }
   
   /**
    * Shows a short toast centred on the screen.
    */
   public static void ShowMessageBox(Context cont , String msg )
   {
	  Toast toast = Toast.makeText(cont, msg, Toast.LENGTH_SHORT);
	  toast.setGravity(Gravity.CENTER, 0, 0);
	  toast.show();
   }
   
   /**
    * The id is computed locally as max+1 before insert, and is_local=1 marks the row as not yet
    * synced, which keeps it out of getMaxChatId and related queries. Returns the row id, -1 if
    * insert fails, or 0 if an exception is thrown.
    */
   public long addChat(String send_to_id, String send_to_type, String message, String property_id, String location_url, String is_broadcast) {
	   long success = 0;
	   
	   ContentValues cv = new ContentValues();
	   cv.put(CHAT_TABLE_ID, getAutoIncrementId(CHAT_TABLE, CHAT_TABLE_ID));
	   cv.put("sender_id",     CommonUtility.getUserId((Activity)mContext));
	   cv.put("send_to_id",     send_to_id);
	   cv.put("send_to_type",     send_to_type);
	   cv.put("message",     message);
	   cv.put("is_local",     "1");
	   cv.put("chat_date",     CommonUtility.getCurrentDateTime());
	   cv.put("property_id",     property_id);
	   cv.put("is_broadcast",     is_broadcast);
	   cv.put("location_url",     location_url);
	   
	   try {
		   success = mDb.insert(CHAT_TABLE,null, cv);
	   }catch(Exception e){Log.d("SaveEmployee", e.toString());}
	   
	   return success;
   }
   
   public ArrayList<HashMap<String, String>> getAllChatUserList() {
	   String user_id = CommonUtility.getUserId((Activity)mContext);
	   
	   // First looks for groups with userid=0 that the user belongs to; the first such group's row
	   // has an empty message and date and leads the list.
	   String sql = "select g_id as sender_id,g_id as send_to_id, 'Group' as send_to_type, '' as message,'' as chat_date from tbl_groups where userid=0 and g_id in (select group_id from tbl_group_users tgu where user_id=" + user_id + " and is_deleted=0)";
	   ArrayList<HashMap<String, String>>  arrayList = getAllRecordsByQuery(sql);
	   
	   String group_id = "";
	   if(arrayList.size()>0) {
		   group_id = arrayList.get(0).get("send_to_id");
		   // When that group already has messages, its placeholder is swapped for its latest chat
		   // row, found by descending c_id with limit 1.
		   sql = "select * from tbl_chat where send_to_id=" + group_id + " and send_to_type='Group' order by c_id desc limit 1";  
		   if(getAllRecordsByQuery(sql).size()>0) {
			   arrayList.clear();
			   arrayList = getAllRecordsByQuery(sql);   
		   };
	   }
	   
	   // The inner query groups direct messages by the other party, since CASE picks sender_id
	   // when the user is the recipient, and keeps the highest c_id per party. The join then
	   // fetches those full rows, newest first. Messages received by the user count only when
	   // is_blocked=0.
	   sql = "SELECT c1.* FROM `tbl_chat` c1 inner join (SELECT MAX(c_id) AS c_id, CASE  WHEN send_to_id = " + user_id + " THEN sender_id ELSE send_to_id END AS user  FROM     tbl_chat where send_to_type='User' and (sender_id=" + user_id + " or (send_to_id=" + user_id + " and is_blocked=0)) GROUP BY user) c2 ON c1.c_id = c2.c_id ORDER BY c1.c_id DESC";
	   arrayList.addAll(getAllRecordsByQuery(sql));
	   
	   Log.d("Crm", "getAllChatUserList " + getAllRecordsByQuery(sql));
	   
	   String condition = "";
	   if(!group_id.equals("")) {
		   condition = " and send_to_id!=" + group_id;
	   }
	   
	   // Then adds one row per other group the user owns or belongs to, leaving out the group
	   // already placed first, so it is not listed twice.
	   sql = "select * from tbl_chat where  (send_to_type='Group'" + condition + " and send_to_id in (select g_id from tbl_groups where userid=" + user_id + " or g_id in (select group_id from tbl_group_users tgu where user_id=" + user_id + " and is_deleted=0)))  group by send_to_type,send_to_id order by c_id desc";
	   arrayList.addAll(getAllRecordsByQuery(sql));
	   
	   Log.d("Crm", "group chats " + getAllRecordsByQuery(sql));
	   
	   // Passing "*" makes count(*), so any broadcast row at all adds a single Broadcast entry
	   // built from the newest one.
	   int count = getRecordCount("tbl_broadcast", "*", "");
	   if(count>0) {
		   ArrayList<HashMap<String, String>> arrList = getAllRecordsByQuery("select * from tbl_broadcast order by create_date desc limit 1");
		   HashMap<String, String> hashMap =  arrList.get(0);
		   
		   hashMap.put("sender_id", "");
		   hashMap.put("send_to_id", "");
		   hashMap.put("send_to_type", "Broadcast");
		   // Broadcast rows have no chat_date, so create_date is copied in to keep the same keys
		   // as the chat rows.
		   hashMap.put("chat_date", hashMap.get("create_date"));
		   arrayList.add(hashMap);
	   }
	   
	   for(HashMap<String, String> hashMap : arrayList) {
		   // Every row must carry send_to_type, or equals throws NullPointerException.
		   if(hashMap.get("send_to_type").equals("Broadcast")) {
			   hashMap.put("display_title", "Broadcast");
		   } else if(hashMap.get("send_to_type").equals("Group")) {
			   hashMap.put("display_title", getGroupName(hashMap.get("send_to_id")));
		   } else {
			   // In a direct chat the title is the other party's name: the sender's when the
			   // current user is the recipient, otherwise the recipient's.
			   if(user_id.equals(hashMap.get("send_to_id"))) {
				   hashMap.put("display_title", getUserName(hashMap.get("sender_id")));
			   }else{
			   		hashMap.put("display_title", getUserName(hashMap.get("send_to_id")));
			   }
		   }
	   }
	   
	   return arrayList;
   }
   
   
   /**
    * Keys are the result column names, aliases included, so "g_id as sender_id" is stored under
    * sender_id. Columns sharing a name collapse into one key.
    */
   public ArrayList<HashMap<String, String>> getAllRecordsByQuery(String sql) {
       	Log.i("sql", sql);
       	Log.i("mDb", "mDb"+mDb.toString());
           Cursor mCur = mDb.rawQuery(sql, null);
           ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
           mCur.moveToFirst();
           
           String[] fieldNameArray = mCur.getColumnNames();	
                       
           while (mCur.isAfterLast() == false) {
           	HashMap<String, String> hashMap = new HashMap<String, String>();
           	
           	for(int j=0; j<fieldNameArray.length; j++) {
           		String fieldName = fieldNameArray[j];
           		String fieldValue = GetColumnValue(mCur, fieldName);
           		hashMap.put(fieldName, fieldValue);
           	}
           	
           	arrayList.add(hashMap);
           	
               mCur.moveToNext();
           }
           
           mCur.close();
           
           return arrayList;
   }
   
   /**
    * Loads the user's own groups that are not deleted, then counts members other than the user and
    * user 0. Groups left with zero such members are removed.
    */
   public ArrayList<HashMap<String, String>> getAllUserGroups() {
	   String user_id = CommonUtility.getUserId((Activity)mContext);
	   
	   String sql = "select * from tbl_groups where is_deleted=0 and userid=" + user_id;
	   
	   ArrayList<HashMap<String, String>>  arrayList = getAllRecordsByQuery(sql);
	   
       // The empty groups are collected here and removed after the loop, because removing from
       // arrayList inside its for-each loop would throw ConcurrentModificationException.
       ArrayList<HashMap<String, String>>  tempArrayList = new  ArrayList<HashMap<String, String>> ();
       
	   for(HashMap<String, String> hashMap : arrayList) {
		   String group_id = hashMap.get("g_id");
		   String user_count = "" + getRecordCount("tbl_group_users", "group_id", "is_deleted=0 and group_id=" + group_id + " and user_id!=0 and user_id!=" + user_id);
		   
		   hashMap.put("user_count", user_count);
		   
		   if(user_count.equals("0"))
			   tempArrayList.add(hashMap);
	   }

	   for(HashMap<String, String> hashMap : tempArrayList) {
		   // remove matches by map contents, which still hold the user_count just added, so the
		   // same map is found.
		   arrayList.remove(hashMap);
	   }

	   tempArrayList.clear();
	   
	   return arrayList;
   }
   
   public ArrayList<HashMap<String, String>> getAllGroupUsers(String group_id) {
	   String user_id = CommonUtility.getUserId((Activity)mContext);
	   
	   // Grouping by user_name keeps one row per name, so two members with the same name show as
	   // one.
	   String sql = "select tgu.user_id, tu.user_name from tbl_group_users tgu, tbl_users tu where tgu.is_deleted=0 and group_id=" + group_id + " and tu.user_id=tgu.user_id and tgu.user_id!=" + user_id + " group by user_name";
	   return getAllRecordsByQuery(sql);
   }
   
   /**
    * user_ids is a comma-separated id list placed inside NOT IN; the result is the remaining
    * member ids, other than the current user, joined by commas.
    */
   public String  getGroupUserIdsNotIn(String group_id, String user_ids) {
	   String user_id = CommonUtility.getUserId((Activity)mContext);
	   
	   String sql = "select user_id from tbl_group_users where is_deleted=0 and group_id=" + group_id + " and user_id not in (" + user_ids + ") and user_id!=" + user_id;
	   ArrayList<HashMap<String, String>> arrayList = getAllRecordsByQuery(sql);
	   
	   ArrayList<String> ids = new ArrayList<String>();  
	   for(HashMap<String, String> map : arrayList) {
		   ids.add(map.get("user_id"));
	   }
	   
	   return StringUtilities.join(ids, ",");
   }
   
   public boolean userExistsInGroup(String user_id, String group_id) {
	   
	   return false;
   }
   
   /**
    * Doubles single quotes for use inside a quoted SQL literal, so O'Neil becomes O''Neil; a null
    * value throws NullPointerException.
    */
   public static String escapeString(String value) {
	    return value.replaceAll("'", "''");
   }
   
   /**
    * True when no row has this value; a non-empty where is joined with "and", for example to skip
    * the record being edited.
    */
   public boolean checkUniqueValue(String tableName, String fieldName, String fieldValue, String where) {
	   fieldValue = escapeString(fieldValue);
	   
	   return getRecordCount(tableName, fieldName, where.equals("") ? fieldName + "='" + fieldValue + "'" : fieldName + "='" + fieldValue + "' and " + where) == 0;
   }
   
   /**
    * The phone number acts as the key: an existing contact with that number is updated in place,
    * otherwise a new one is inserted. A null email is stored as "".
    */
   public void addContact(String name, String phoneNumber, String email) {
	   String phoneWhere = "phoneNumber='" + escapeString(phoneNumber) + "'";
	   email = email==null ? "" : email;
	   
	   int count = getRecordCount("tbl_phone_contacts", "id", phoneWhere);
	   
	   ContentValues cv = new ContentValues();
	   cv.put("name",     name);
	   cv.put("phoneNumber",     phoneNumber);
	   cv.put("email",     email);
	   
	   if(count==0) {
		   insertData("tbl_phone_contacts", cv);
	   } else {
		   updateData("tbl_phone_contacts", cv, phoneWhere);
	   }
   }
   
   /**
    * Matches saved contacts to registered users by mobile number and leaves out the user's own
    * number. Each row then gets is_blocked from a separate isBlockedUser query.
    */
   public ArrayList<HashMap<String, String>> getPhoneContacts() {
	    String user_id = CommonUtility.getUserId((Activity)mContext);
		String user_phone_number = getSingleValue(USER_TABLE, "user_mobile", USER_TABLE_ID + "=" + user_id);
		user_phone_number = escapeString(user_phone_number);
		
		ArrayList<HashMap<String, String>> arrayList = getAllRecordsByQuery("select pc.*,u.chat_status,u.user_image,u.user_id from tbl_phone_contacts pc, tbl_users u where pc.phoneNumber=u.user_mobile and pc.phoneNumber!='" + user_phone_number + "'");
		
		for(HashMap<String, String> hashMap: arrayList) {
			String contact_user_id = hashMap.get("user_id");
			
			if(isBlockedUser(contact_user_id)) {
				hashMap.put("is_blocked", "1");
			} else {
				hashMap.put("is_blocked", "0");
			}
		}
		
	   return arrayList;
   }
   
   /**
    * A signed-in user id is needed; with none the method returns 0 without querying.
    */
   public int getUserCity() {
		String user_id = CommonUtility.getUserId((Activity)mContext);
		
		if(user_id.equals("")) return 0;
		
	   	String city_id = getSingleValue(USER_TABLE, "user_city_id", USER_TABLE_ID + "=" + user_id);
	   	// a missing user row or empty column yields "", which falls back to city 0
	   	if(city_id==null || !(city_id instanceof String) || city_id.equals("")) city_id = "0";
	   	
	   	// parseInt throws NumberFormatException if the stored value is not a whole number.
	   	return Integer.parseInt(city_id);
   }
   
   public String getLastUpdateDate(String table_name) {
   	// An empty where means the newest update_date across the whole table.
   	return getSingleValue(table_name, "max(update_date)", "");
   }
   
   public int getMaxColumnData(){
	   // The maximum is read as a long and narrowed to int.
	   SQLiteStatement stmt=mDb.compileStatement("SELECT MAX(s_id) FROM tbl_savepropertysearch");
	   int _max = (int) stmt.simpleQueryForLong();
	   stmt.close();
	   return _max;
   }
   
   public int getMaxColumnDataFromTable(String colmn_name,String _table_name){
	   // Column and table names go into the SQL as given; the long result is narrowed to int.
	   SQLiteStatement stmt=mDb.compileStatement("SELECT MAX("+colmn_name+") FROM "+_table_name);
	   int _max = (int) stmt.simpleQueryForLong();
	   stmt.close();
	   return _max;
   }
   
   public String getMaxStringFromTable(String colmn_name,String _table_name){
	   SQLiteStatement stmt=mDb.compileStatement("SELECT MAX("+colmn_name+") FROM "+_table_name);
	   // Reads the maximum as text, which suits columns such as dates.
	   String _max = stmt.simpleQueryForString();
	   stmt.close();
	   return _max;
   }
   
   public int getMinColumnDataFromTable(String colmn_name,String _table_name){
	   SQLiteStatement stmt=mDb.compileStatement("SELECT MIN("+colmn_name+") FROM "+_table_name);
	   int _min = (int) stmt.simpleQueryForLong();
	   stmt.close();
	   return _min;
   }
   
   /**
    * The caller supplies fp_id as a; cv is changed in place. Returns 0 without inserting when mDb
    * is null, and -1 on an exception.
    */
   public int insertDataToFavTableRecord(ContentValues cv,String property_id,String user_id,int a) {
		       int success = 0;
		       
		    	try {
		    		
		    		cv.put("fp_id",a);
		 			cv.put("user_id",user_id);
		 			cv.put("property_id",property_id);
		       
		    		if(mDb != null)
		    			success = (int) mDb.insert("tbl_user_fav_property", null, cv);
		    			
		       }catch(Exception e){Log.d("SaveEmployee", e.toString()); success = -1;}
		       
		       return success;
			}
   
   
   /**
    * query must put an integer in the first column of its first row, as in "select count(*) from
    * tbl_users".
    */
   public int count(String query){
	   String count = query;
       Cursor mcursor = mDb.rawQuery(count, null);
       mcursor.moveToFirst();
       int icount = mcursor.getInt(0);
       System.out.println("NUMBER IN DB: " + icount);
       mcursor.close();
       return icount;

   }
   
   
public int insertDataToSaveRecord(String tableName,ContentValues cv,Map _save,String user_id,int a,String _values) {
		
       int success = 0;
       
    	try {
    		
    		cv.put("s_id",a);
 			// The criteria are stored in the map's toString form, which for standard Java maps
 			// reads {key=value, ...}.
 			cv.put("search_criteria", _save.toString());
 			cv.put("userid",user_id);
 			cv.put("search_date", CommonUtility.getCurrentDateTime());
 			cv.put("property_for", _values);
       
    		// When mDb is null nothing is inserted and 0 is returned; an exception gives -1.
    		if(mDb != null)
    			success = (int) mDb.insert(tableName, null, cv);
    			
       }catch(Exception e){Log.d("SaveEmployee", e.toString()); success = -1;}
       
       return success;
	}


public ArrayList<HashMap<String, String>> getSavedProperties(){
	String user_id = CommonUtility.getUserId((Activity)mContext);
	
	// DISTINCT keeps a property listed once even if it was saved as a favourite more than once.
	String sql = "SELECT distinct p.* FROM `tbl_user_fav_property` fp, tbl_property p where fp.property_id=p.pr_id and fp.user_id=" + user_id;
	ArrayList<HashMap<String, String>>  mItems = getAllRecordsByQuery(sql);

	
	return mItems;
}

public ArrayList<HashMap<String, String>> getSavedSearches(){
	String user_id = CommonUtility.getUserId((Activity)mContext);
	
	// Newest saved searches come first.
	String sql = "SELECT * FROM `tbl_savepropertysearch` where userid=" + user_id + " ORDER BY (search_date) desc";
	ArrayList<HashMap<String, String>>  mItems = getAllRecordsByQuery(sql);

	
	return mItems;
}


public String getCityNameById(String city_id) {
	
 	// Returns "" when no city has this id.
 	return getSingleValue(CITY_TABLE, "city_name", CITY_TABLE_ID + "=" + city_id);
}


public ArrayList<HashMap<String, String>> getPropertyTypeOptions(String property_type_id){

	String[] fieldNameArray = new String[] { "option_title","pto_id" };
	// property_type_id goes into the where clause unquoted.
	ArrayList<HashMap<String, String>>  mItems = getAllRecords("tbl_property_type_options", fieldNameArray, "property_type_id = " + property_type_id, "");

	return mItems;
}

public HashMap<String, String> getUserProfileDetails() {
	String user_id = CommonUtility.getUserId((Activity)mContext);
	
 	String [] fieldNameArray = new String[] { "*"};
	// Expanding "*" returns every user column; an unknown user gives an empty map.
	return getSingleRecord(USER_TABLE, fieldNameArray, USER_TABLE_ID + "=" + user_id, "");
}

public void updateUserProfile(String user_name, String user_email, String user_address, String user_firm, String user_image) {
	String user_id = CommonUtility.getUserId((Activity)mContext);
	
	ContentValues cv = new ContentValues();
	   cv.put("user_name",user_name);
	   cv.put("user_email",user_email);
	   cv.put("user_address", user_address);
	   cv.put("firm", user_firm);
	   cv.put("user_image", user_image);
	   
 	// Overwrites all five profile fields; values passed as null are stored as NULL.
 	updateData(USER_TABLE, cv, USER_TABLE_ID + "=" + user_id);
}

public void updatePropertyStatus(String status, String property_id) {
	ContentValues cv = new ContentValues();
	   cv.put("status",status);
	   
 	// Sets the status of one property row, found by pr_id.
 	updateData("tbl_property", cv, "pr_id=" + property_id);
}

public void updateProjectStatus(String status, String property_id) {
	ContentValues cv = new ContentValues();
	   cv.put("status",status);
	   
 	// Same update for projects, matched on project_id.
 	updateData("tbl_project", cv, "project_id=" + property_id);
}

public  int UpdateNotificationStatusOfUserTable(String _vals,String _userid){
	ContentValues cv = new ContentValues();
	cv.put("notification_status",_vals);
	
   // Calls mDb.update directly, so unlike updateData an exception reaches the caller.
   int val=mDb.update("tbl_users", cv, "user_id=" + _userid, null);
   Log.i("val", "Val"+val);
   return val;
}

public int updateProjectImage(String _vals,String _p_id){
	ContentValues cv = new ContentValues();
	cv.put("url",_vals);
	cv.put("is_cover",1);
	
   // Sets the image url and marks that image as the cover.
   int val=mDb.update("tbl_project_image", cv, "id=" + _p_id, null);
   Log.i("val", "Val"+val);
   return val;
}

public ArrayList<HashMap<String, String>> getAgentProperties(Activity activity){

	String user_id  = CommonUtility.getUserId(activity);
	
	
	String[] fieldNameArray = new String[] { "*" };
	// Lists the properties added by the given user, most recently updated first.
	ArrayList<HashMap<String, String>>  mItems = getAllRecords("tbl_property", fieldNameArray, "added_by = " + user_id, " 	date_updated DESC");

	return mItems;
}

public ArrayList<HashMap<String, String>> getBuilderProject(Activity activity){

	String user_id  = CommonUtility.getUserId(activity);
	
	
	String[] fieldNameArray = new String[] { "*" };
	// Lists the user's projects, newest updated_date first.
	ArrayList<HashMap<String, String>>  mItems = getAllRecords("tbl_project", fieldNameArray, "added_by = " + user_id, "  updated_date DESC");

	return mItems;
}

public ArrayList<HashMap<String, String>> getAllBroadcasts(){
	String user_id = CommonUtility.getUserId((Activity)mContext);
	
	String sql = "select * from tbl_broadcast where userid=" + user_id + " order by id desc";
	ArrayList<HashMap<String, String>>  arrayList = getAllRecordsByQuery(sql);
	
	for(HashMap<String, String> hashMap : arrayList) {
	   String broadcast_id = hashMap.get("id");
	   // Adds the number of recipients to each broadcast, newest broadcast first.
	   String user_count = "" + getRecordCount("tbl_broadcast_users", "id", "broadcast_id=" + broadcast_id);
	   
	   hashMap.put("user_count", user_count);
	}
	
	return arrayList;
}

public ArrayList<String> getBroadcastUserPhoneNumbers(String broadcast_id){
	// Returns the mobile number of each recipient of the given broadcast.
	String sql = "SELECT user_mobile from tbl_users u, tbl_broadcast_users tbu where u.user_id=tbu.userid and tbu.broadcast_id=" + broadcast_id;
	
	ArrayList<HashMap<String, String>>  arrayList = getAllRecordsByQuery(sql);
	
	ArrayList<String>  phoneArrayList = new ArrayList<String>();
	for(HashMap<String, String> map : arrayList) {
		phoneArrayList.add(map.get("user_mobile"));
	}
	
	return phoneArrayList;
}

public void blockUser(String blocked_user_id){
	String user_id = CommonUtility.getUserId((Activity)mContext);
	
	ContentValues cv = new ContentValues();
	   cv.put("user_id",user_id);
	   cv.put("blocked_user_id",blocked_user_id);
	   
	   // Inserts with no duplicate check, so repeated blocks add more rows; isBlockedUser stays
	   // true and unBlockUser removes all of them.
	   insertData("tbl_blocked_users", cv);
}

public void unBlockUser(String blocked_user_id){
	String user_id = CommonUtility.getUserId((Activity)mContext);
	
	deleteData("tbl_blocked_users", "user_id=" + user_id + " and blocked_user_id=" + blocked_user_id);
}

public boolean isBlockedUser(String blocked_user_id){
	String user_id = CommonUtility.getUserId((Activity)mContext);
	
	// "*" makes count(*), so any matching row means the user is blocked.
	int count = getRecordCount("tbl_blocked_users", "*", "user_id=" + user_id + " and blocked_user_id=" + blocked_user_id);
	return count>0;
}

}
