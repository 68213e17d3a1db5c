/*
 * Stores and reads call-log entries in the callLogTableName table, mapping each row to a
 * StoreCallLog field by field. Each method opens the database through the inherited helper, and
 * most close it before returning. Writes go through add, updateData and the delete methods. Reads
 * return either one newest row per number (getAllData) or every row for one number
 * (getLogByNumber), newest id first, which relies on ids growing with each insert.
 */
package com.dalrotix.sweettel.calllog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalrotix.sweettel.calllog.utils.StoreCallLog;

import java.util.ArrayList;

/**
 * Database Handler Class
 */
public class DBHandlerCallLog extends DBCreator {

    public DBHandlerCallLog(Context context) {
        super(context);

    }

    /**
     * Inserts one row, and the id comes from AUTOINCREMENT, so any id on callLog is ignored.
     * Returns true on every path.
     */
    public boolean add(StoreCallLog callLog) {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DBTables.callLog_name, callLog.getName());
        values.put(DBTables.callLog_number, callLog.getNumber());
        values.put(DBTables.callLog_imageUri, callLog.getImageUri());
        values.put(DBTables.callLog_dateTime, callLog.getDatetime());
        values.put(DBTables.callLog_callType, callLog.getCallType());
        values.put(DBTables.callLog_callDuration, callLog.getDuration());

        db.insert(DBTables.callLogTableName, null, values);
        db.close();
        return true;
    }

    /**
     * Matches on number only. Returns true when at least one row has this number, false when none
     * does.
     */
    public boolean checkDataIfExist(StoreCallLog callLog) {
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from "+ DBTables.callLogTableName+" where "+DBTables.callLog_number+" = ?", new String[]{String.valueOf(callLog.getNumber())});
        if(cursor.getCount() <= 0){
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }



    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DBTables.callLogTableName, null, null);
        db.close();
    }

    /**
     * Deletes by id, so callLog must carry the id read back from the table; its other fields are
     * ignored.
     */
    public void deleteSingleData(StoreCallLog callLog) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DBTables.callLogTableName, DBTables.callLog_id+" = ?",new String[]{String.valueOf(callLog.getId())});
        db.close();
    }



    /**
     * Example: rows (1, A), (2, B), (3, A) by id and number give two entries, id 3 for A and then
     * id 2 for B.
     */
    public ArrayList<StoreCallLog> getAllData(){
        ArrayList<StoreCallLog> callLogs = new ArrayList<>();
        // One row per number, newest id first; with MAX(id) SQLite keeps each number's newest row.
        String query = "SELECT *, MAX(" + DBTables.callLog_id + ") FROM " + DBTables.callLogTableName + " GROUP BY " + DBTables.callLog_number + " ORDER BY " + DBTables.callLog_id + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Log.e("database--", "item found" + cursor.getString(2));
                StoreCallLog callLog=new StoreCallLog();
                // Indexes follow the column order in DBTables.callLog_table, from 0 for the id
                // through 6 for duration. The extra MAX column at index 7 is not read.
                callLog.setId(cursor.getInt(0));
                callLog.setName(cursor.getString(1));
                callLog.setNumber(cursor.getString(2));
                callLog.setImageUri(cursor.getString(3));
                callLog.setDatetime(cursor.getString(4));
                callLog.setCallType(cursor.getString(5));
                callLog.setDuration(cursor.getString(6));
                callLogs.add(callLog);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return callLogs;
    }

    /**
     * Returns the highest id, or 0 when the table is empty.
     */
    public int getLastRowID() {
        String query = "SELECT * FROM " + DBTables.callLogTableName + " ORDER BY " + DBTables.callLog_id + " DESC LIMIT 1";
        int lastRow = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // Column 0 is the integer id, read as text and parsed.
            lastRow = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();
        return lastRow;
    }
    /**
     * Returns every row for this exact number, newest id first. An unknown number gives an empty
     * list.
     */
    public ArrayList<StoreCallLog> getLogByNumber(String number){
        ArrayList<StoreCallLog> callLogs = new ArrayList<>();
        String query = "SELECT * FROM " + DBTables.callLogTableName + " where "+DBTables.callLog_number+" = ? ORDER BY " + DBTables.callLog_id + " DESC";
        Log.e("database--",query);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(number)});
        if (cursor.moveToFirst()) {
            do {
                Log.e("database--","row--" + cursor.getString(2));
                StoreCallLog callLog = new StoreCallLog();
                callLog.setId(cursor.getInt(0));
                callLog.setName(cursor.getString(1));
                callLog.setNumber(cursor.getString(2));
                callLog.setImageUri(cursor.getString(3));
                callLog.setDatetime(cursor.getString(4));
                callLog.setCallType(cursor.getString(5));
                callLog.setDuration(cursor.getString(6));
                callLogs.add(callLog);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return callLogs;
    }
    /**
     * Rewrites name, number, image URI, date-time and call type for the row with callLog's id, and
     * leaves duration as stored. The id is compared as quoted text, e.g. callLog_id ='5', which
     * SQLite converts to a number for the INTEGER column. Returns the count of rows changed, which
     * is 0 when no id matches.
     */
    public int updateData(StoreCallLog callLog) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBTables.callLog_name, callLog.getName());
        values.put(DBTables.callLog_number, callLog.getNumber());
        values.put(DBTables.callLog_imageUri, callLog.getImageUri());
        values.put(DBTables.callLog_dateTime, callLog.getDatetime());
        values.put(DBTables.callLog_callType, callLog.getCallType());

        //Update Single Row
        return db.update(DBTables.callLogTableName, values, DBTables.callLog_id + " ='" + callLog.getId() + "'", null);

    }
}
