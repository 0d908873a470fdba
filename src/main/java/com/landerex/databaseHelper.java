/*
 * Opens the app's SQLite database through the SQLiteOpenHelper callbacks and creates three tables:
 * r_value for option/value settings, r_vehicle for plates, and r_driver.
 */
package com.landerex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class databaseHelper extends SQLiteOpenHelper{

	public databaseHelper(Context context,String name,CursorFactory factory,int version)
	{
		super(context,name,factory,version);
	}
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table if not exists r_value(id integer primary key,option varchar(50),value varchar(1024))");
		db.execSQL("create table if not exists r_vehicle(id integer primary key,d_type varchar(10),d_number varchar(10),d_cjh varchar(30))");
		db.execSQL("create table if not exists r_driver(id integer primary key,xm varchar(30),jsz varchar(30),dabh varchar(30))");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion)
	{
		// A version bump only reruns onCreate. Because each statement says if not exists, missing
		// tables are added while existing ones keep their columns and rows.
		onCreate(db);
	}
}
