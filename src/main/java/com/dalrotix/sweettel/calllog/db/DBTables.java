/*
 * Names the call-log table and its columns and holds the statement that creates the table.
 */
package com.dalrotix.sweettel.calllog.db;

public class DBTables {

	public static final String callLogTableName = "callLogTableName";
	public static final String callLog_id = "callLog_id";
	public static final String callLog_name = "callLog_name";
	public static final String callLog_number = "callLog_number";
	public static final String callLog_imageUri = "callLog_imageUri";
	public static final String callLog_dateTime = "callLog_dateTime";
	public static final String callLog_callType = "callLog_callType";
	public static final String callLog_callDuration = "callLog_callDuration";


	/**
	 * Column order here fixes the cursor indexes DBHandlerCallLog reads, from 0 for the id through
	 * 6 for duration. AUTOINCREMENT keeps ids rising and never reused, which the newest-first
	 * ordering depends on.
	 */
	public static final String callLog_table = "CREATE TABLE IF NOT EXISTS "+ DBTables.callLogTableName+" ("+DBTables.callLog_id+" INTEGER PRIMARY KEY AUTOINCREMENT," +
			DBTables.callLog_name+" TEXT," +
			DBTables.callLog_number+" TEXT," +
			DBTables.callLog_imageUri+" TEXT," +
			DBTables.callLog_dateTime+" TEXT," +
			DBTables.callLog_callType+" TEXT," +
			DBTables.callLog_callDuration+" TEXT" +
			");";


}
