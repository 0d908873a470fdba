/*
 * Keeps an app's local SQLite store "m_db": key/value counters, chat entries, per-vehicle and
 * per-driver violation lists, a cache of code lookups filled from a remote query, and a
 * per-character tally. Every method builds its own databaseHelper and connection, runs its queries
 * and closes both, so no connection outlives a call. The only shared state is the static Context,
 * which the one-argument constructor must set before any instance is used. Tables r_chatlist,
 * r_wflist, r_dwflist, r_wfdm and r_code are created lazily by addtable* checks against
 * sqlite_master, while r_value, r_vehicle and r_driver are never created here. Counters are read
 * through getValue and written back through setValue.
 */
package com.landerex;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.Utils.chatobj;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class database{

	/**
	 * Passed as the version argument to every databaseHelper this class builds.
	 */
	private static int version=2;
	private final static String DATABASE_NAME="m_db";
	/**
	 * Static, so the context from the most recent one-argument construction is used by every
	 * instance, including ones made with the no-argument constructor.
	 */
	private static Context ctx;
	
	public database(Context context)
	{
		ctx=context;
		new stat(context);
	}
	
	/**
	 * Leaves ctx untouched, so it only works after some earlier database(Context) call has set it.
	 */
	public database(){}
	/**
	 * Returns the value of the first r_value row whose option matches, or "" when no row matches
	 * or any exception occurs. The add* counter methods treat "" as "not set yet".
	 */
	public String getValue(String option)
	{
		String returnString="";
		try
		{
			databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
			SQLiteDatabase mydb=dbhelper.getWritableDatabase();
			String strSql="select value from r_value where option=?";
			Cursor cursor=mydb.rawQuery(strSql,new String[]{option});
			if(cursor.getCount()!=0){
				cursor.moveToFirst();
				returnString=cursor.getString(0);
			}
			cursor.close();
			mydb.close();
			dbhelper.close();
		}catch(Exception e){
		}
		return returnString;
	}
	
	/**
	 * Ensures the three createtable tables exist before running the statement, then returns true
	 * only if nothing threw. Errors are swallowed, so false is the caller's only signal.
	 */
	public boolean exec(String strSql)
	{
		boolean f=false;
		try
		{
			createtable();
			databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
			SQLiteDatabase mydb=dbhelper.getWritableDatabase();
			mydb.execSQL(strSql);
			mydb.close();
			dbhelper.close();
			f=true;
		}catch(Exception e){
		}
		return f;
	}
	/**
	 * Bound-argument form, used by saveWfs and savedriverWfs to pass violation values and times
	 * without placing them in the SQL text.
	 */
	private boolean exec(String strSql,Object[] bindArgs)
	{
		boolean f=false;
		try
		{
			createtable();
			databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
			SQLiteDatabase mydb=dbhelper.getWritableDatabase();
			mydb.execSQL(strSql,bindArgs);
			mydb.close();
			dbhelper.close();
			f=true;
		}catch(Exception e){
		}
		return f;
	}
	/**
	 * Maps columns xm to name and jsz to jszh. On an exception the list gathered so far is
	 * returned, and createtable runs, although that does not create r_driver.
	 */
	public List<driver> getdrivers()
	{
		List<driver> drivers=new ArrayList<driver>();
		try{
			String strsql="select * from r_driver";
			databaseHelper dbhelper=new databaseHelper(ctx, DATABASE_NAME, null, version);
			SQLiteDatabase mydb=dbhelper.getReadableDatabase();
			Cursor cursor=mydb.rawQuery(strsql,new String[]{});
			while(cursor.moveToNext())
			{
				driver vobj=new driver();
				vobj.id=cursor.getString(cursor.getColumnIndex("id"));
				vobj.name=cursor.getString(cursor.getColumnIndex("xm"));
				vobj.jszh=cursor.getString(cursor.getColumnIndex("jsz"));
				vobj.dabh=cursor.getString(cursor.getColumnIndex("dabh"));
				drivers.add(vobj);
			}
			cursor.close();
			mydb.close();
			dbhelper.close();
		}catch(Exception e){createtable();}
		return drivers;
	}
	/**
	 * Each of the three checks opens and closes its own connection, so exec pays for three extra
	 * opens per statement.
	 */
	public void createtable()
	{
		addtable();
		addtable2();
		addtable4();
	}
	/**
	 * Resolves a code taken from free text: the local r_wfdm cache is read first, and the remote
	 * query runs only on a miss, with the answer stored for later calls. When the code is
	 * null-free but has 2 or fewer characters, the result carries only dm and xw, fk and jf stay
	 * null.
	 */
	public wfdm getdm(String input)
	{
		addtable5();
		wfdm info=new wfdm();
		str str=new str();
		String number=str.getnumber(input);
		Log.d("test1", "违法代码:"+number);
		info.dm=number;
		if(info.dm.length()>2)
		{
			databaseHelper dbhelper=new databaseHelper(ctx, DATABASE_NAME, null, version);
			SQLiteDatabase mydb=dbhelper.getReadableDatabase();
			String strSql="select * from r_wfdm where dm=?";
			Cursor cursor=mydb.rawQuery(strSql,new String[]{info.dm});
			if(cursor.getCount()>0)
			{
				Log.d("test1", "本地库中存在");
				cursor.moveToFirst();
				info.xw=cursor.getString(cursor.getColumnIndex("xw"));
				info.fk=cursor.getString(cursor.getColumnIndex("fk"));
				info.jf=cursor.getString(cursor.getColumnIndex("jf"));
			}
			else
			{
				Log.d("test1", "本地库中不存在");
				http remote=new http();
				// The package name loses its first four characters, e.g. "com.example" becomes
				// "example", sent as packet=example.apk.
				String dmstr=remote.getdm("dm="+info.dm+"&packet="+ctx.getPackageName().substring(4)+".apk");
				Log.d("test1", "查询返回信息:"+dmstr);
				String[] dms=dmstr.split("<#>");
				Log.d("test1", "查询返回信息数量:"+dms.length);
				// The reply must split into exactly three parts, in the order fk, jf, xw. Any
				// other count leaves those fields null and caches nothing, so the next call asks
				// the server again.
				if(dms.length==3)
				{
					info.xw=dms[2];
					info.fk=dms[0];
					info.jf=dms[1];
					// values come from the server, so they are bound rather than concatenated
					String sql="insert into r_wfdm(dm,xw,fk,jf)values(?,?,?,?)";
					mydb.execSQL(sql,new Object[]{info.dm,info.xw,info.fk,info.jf});
				}
			}
			cursor.close();
			mydb.close();
			dbhelper.close();
		}
		return info;
	}
	/**
	 * Same pattern as the other addtable methods: create the table only if sqlite_master has no
	 * table of that name. Only getdm calls this one, so createtable never covers r_wfdm.
	 */
	public void addtable5()
	{
		String strSql="SELECT * FROM sqlite_master where type='table' and name='r_wfdm'";
		databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
		SQLiteDatabase mydb=dbhelper.getReadableDatabase();
		Cursor cursor=mydb.rawQuery(strSql,new String[]{});
		if(cursor.getCount()==0){
			strSql="create table r_wfdm(id integer primary key,dm varchar(10),xw varchar(200),fk varchar(4),jf varchar(4))";
			mydb.execSQL(strSql);
		}
		cursor.close();
		mydb.close();
		dbhelper.close();
	}
	public void addtable4()
	{
		String strSql="SELECT * FROM sqlite_master where type='table' and name='r_dwflist'";
		databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
		SQLiteDatabase mydb=dbhelper.getReadableDatabase();
		Cursor cursor=mydb.rawQuery(strSql,new String[]{});
		if(cursor.getCount()==0){
			strSql="create table r_dwflist(id integer primary key,driverid integer,value varchar(1024),time varchar(30))";
			mydb.execSQL(strSql);
		}
		cursor.close();
		mydb.close();
		dbhelper.close();
	}
	/**
	 * Creates r_code, used only by addcode and getcode.
	 */
	public void addtable6()
	{
		String strSql="SELECT * FROM sqlite_master where type='table' and name='r_code'";
		databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
		SQLiteDatabase mydb=dbhelper.getReadableDatabase();
		Cursor cursor=mydb.rawQuery(strSql,new String[]{});
		if(cursor.getCount()==0){
			strSql="create table r_code(id integer primary key,value varchar(4),times integer)";
			mydb.execSQL(strSql);
		}
		cursor.close();
		mydb.close();
		dbhelper.close();
	}
	/**
	 * Counts each character of tmp separately. For example, "AAB" leaves A with times 2 and B with
	 * times 1. Each write goes through exec on a separate connection while mydb stays open for the
	 * lookups; a later lookup still sees an earlier insert because each exec has completed before
	 * it.
	 */
	public void addcode(String tmp)
	{
		addtable6();
		try
		{
			databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
			SQLiteDatabase mydb=dbhelper.getWritableDatabase();
			for(int i=0;i<tmp.length();i++)
			{
				String character=tmp.substring(i,i+1);
				String strSql="select value from r_code where value='"+character+"'";
				Cursor cursor=mydb.rawQuery(strSql,new String[]{});
				if(cursor.getCount()==0)
				{
					exec("insert into r_code(value,times)values('"+character+"',1)");
				}
				else
				{
					exec("update r_code set times=times+1 where value='"+character+"'");
				}
				cursor.close();
			}
			mydb.close();
			dbhelper.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Joins the value column of the first 30 r_code rows in id order. Because addcode inserts a
	 * character only once, the result has no repeats. If the table is empty it is seeded with the
	 * fixed string, and that string is returned directly. An exception yields "".
	 */
	public String getcode()
	{
		addtable6();
		try
		{
			databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
			SQLiteDatabase mydb=dbhelper.getWritableDatabase();
			String strSql="select value from r_code order by id";
			Cursor cursor=mydb.rawQuery(strSql,new String[]{});
			StringBuilder sb=new StringBuilder();
			int i=0;
			while(cursor.moveToNext())
			{
				i++;
				sb.append(cursor.getString(cursor.getColumnIndex("value")));
				if(i==30)break;
			}
			cursor.close();
			mydb.close();
			dbhelper.close();
			new system().p("code:"+sb.toString());
			if(sb.toString().length()==0)
			{
				addcode("半背唱答法赶感哥海火际件建旧慢女七青任神叔题位细压音章准座");
				return "半背唱答法赶感哥海火际件建旧慢女七青任神叔题位细压音章准座";
			}
			return sb.toString();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Rows with d_type '2' name files, via d_value, under the directory from sys.getfilepath(act).
	 * Those files are deleted first and only then are all rows removed, so a failure mid-loop
	 * keeps every row.
	 */
	public void clearchatlist(Activity act)
	{
		try
		{
			databaseHelper dbhelper=new databaseHelper(ctx, DATABASE_NAME, null, version);
			SQLiteDatabase mydb=dbhelper.getReadableDatabase();
			String strSql="select * from r_chatlist where d_type='2'";
			Cursor cursor=mydb.rawQuery(strSql,new String[]{});
			system sys=new system();
			String filepath=sys.getfilepath(act);
			while(cursor.moveToNext())
			{
				String fileid=cursor.getString(cursor.getColumnIndex("d_value"));
				File f=new File(filepath+"/"+fileid);
				if(f.exists())f.delete();
			}
			cursor.close();
			mydb.close();
			dbhelper.close();
			exec("delete from r_chatlist");
		}catch(Exception e){createtable();e.printStackTrace();}
	}
	public void addtable2()
	{
		String strSql="SELECT * FROM sqlite_master where type='table' and name='r_wflist'";
		databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
		SQLiteDatabase mydb=dbhelper.getReadableDatabase();
		Cursor cursor=mydb.rawQuery(strSql,new String[]{});
		if(cursor.getCount()==0){
			strSql="create table r_wflist(id integer primary key,vehicleid integer,value varchar(1024),time varchar(30))";
			mydb.execSQL(strSql);
		}
		cursor.close();
		mydb.close();
		dbhelper.close();
	}
	public void addtable(){
		String strSql="SELECT * FROM sqlite_master where type='table' and name='r_chatlist'";
		databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
		SQLiteDatabase mydb=dbhelper.getReadableDatabase();
		Cursor cursor=mydb.rawQuery(strSql,new String[]{});
		if(cursor.getCount()==0){
			strSql="create table r_chatlist(id integer primary key,d_type varchar(1),d_value varchar(1024))";
			mydb.execSQL(strSql);
		}
		cursor.close();
		mydb.close();
		dbhelper.close();
	}
	/**
	 * Returns every chat row in id order. It creates the tables first, so a fresh database yields
	 * an empty list rather than an error.
	 */
	public List<chatobj> getchatlist(){
		createtable();
		databaseHelper dbhelper=new databaseHelper(ctx, DATABASE_NAME, null, version);
		SQLiteDatabase mydb=dbhelper.getReadableDatabase();
		List<chatobj> chats=new ArrayList<chatobj>();
		String strSql="select * from r_chatlist order by id";
		Cursor cursor=mydb.rawQuery(strSql,new String[]{});
		while(cursor.moveToNext())
		{
			chatobj vobj=new chatobj();
			vobj.d_type=cursor.getString(cursor.getColumnIndex("d_type"));
			vobj.d_value=cursor.getString(cursor.getColumnIndex("d_value"));
			chats.add(vobj);
		}
		cursor.close();
		mydb.close();
		dbhelper.close();
		return chats;
	}
	public List<String> wfs(String id)
	{
		createtable();
		List<String> vs=new ArrayList<String>();
		// id is placed into the SQL text unquoted, so it must be a numeric string.
		String strSql="select value from r_wflist where vehicleid="+id;
		databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
		SQLiteDatabase mydb=dbhelper.getReadableDatabase();
		Cursor cursor=mydb.rawQuery(strSql,new String[]{});
		while(cursor.moveToNext())
		{
			vs.add(cursor.getString(0));
		}
		cursor.close();
		mydb.close();
		dbhelper.close();
		return vs;
	}
	public vehicle getonevehicle(String hp){//查询车辆信息返回对象
		// When no row matches, or the plate length is outside the range, every field stays null,
		// so callers can test id for null.
		vehicle vobj=new vehicle();
		if(hp.length()<5||hp.length()>7)return vobj;//车牌最少5位最多7位
		String strSql="select * from r_vehicle where d_number=?";
		databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
		SQLiteDatabase mydb=dbhelper.getReadableDatabase();
		Cursor cursor=mydb.rawQuery(strSql,new String[]{hp});
		if(cursor.moveToNext())
		{	
			vobj.id=cursor.getString(cursor.getColumnIndex("id"));
			vobj.hpzl=cursor.getString(cursor.getColumnIndex("d_type"));
			vobj.hphm=cursor.getString(cursor.getColumnIndex("d_number"));
			vobj.号牌号码=vobj.hphm;
			vobj.engine=cursor.getString(cursor.getColumnIndex("d_cjh"));
		}
		cursor.close();
		mydb.close();
		dbhelper.close();
		return vobj;
	}
	public List<vehicle> getvehicles()
	{
		List<vehicle> vehicles=new ArrayList<vehicle>();
		String strSql="select * from r_vehicle";
		databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
		SQLiteDatabase mydb=dbhelper.getReadableDatabase();
		Cursor cursor=mydb.rawQuery(strSql,new String[]{});
		while(cursor.moveToNext())
		{
			vehicle vobj=new vehicle();
			vobj.id=cursor.getString(cursor.getColumnIndex("id"));
			vobj.hpzl=cursor.getString(cursor.getColumnIndex("d_type"));
			vobj.hphm=cursor.getString(cursor.getColumnIndex("d_number"));
			vobj.号牌号码=vobj.hphm;
			vobj.engine=cursor.getString(cursor.getColumnIndex("d_cjh"));
			vehicles.add(vobj);
		}
		cursor.close();
		mydb.close();
		dbhelper.close();
		return vehicles;
	}
	/**
	 * The returned cursor stays open and its connection is not closed here, so the caller must
	 * close the cursor.
	 */
	public Cursor getCursor(String strSql)
	{
		databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
		SQLiteDatabase mydb=dbhelper.getReadableDatabase();
		Cursor cursor=mydb.rawQuery(strSql,new String[]{});
		return cursor;
	}
	public void showmsg(String msg)
	{
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * True while r_vehicle holds at most 3 rows. For example, 3 rows gives true and 4 gives false.
	 */
	public boolean addshow()
	{
		databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
		SQLiteDatabase mydb=dbhelper.getWritableDatabase();
		String strSql="select * from r_vehicle";
		Cursor cursor=mydb.rawQuery(strSql,new String[]{});
		int count=cursor.getCount();
		boolean f=true;
		Log.d("test1",count+"");
		if(count>3)f=false;
		cursor.close();
		mydb.close();
		dbhelper.close();
		return f;
	}
	/**
	 * Each item's stored row with the same vehicle and 违法时间 is deleted before the insert, so
	 * saving the same list twice replaces rows instead of duplicating them. Every item's
	 * getsavevaluestr is joined with a trailing "^" and handed to system.savewfs with packet. The
	 * wfs counter grows by the full list size.
	 */
	public void saveWfs(int id,List<wfinfo> wfs,String packet)
	{
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<wfs.size();i++)
		{
			//先找到已经存在的数据，然后删除，在全部添加
			exec("delete from r_wflist where vehicleid="+id+" and time =?",new Object[]{wfs.get(i).getvalue("违法时间")});
			String strSql="insert into r_wflist(vehicleid,value,time)values("+id+",?,?)";
			exec(strSql,new Object[]{wfs.get(i).getSaveValue(),wfs.get(i).getvalue("违法时间")});
			sb.append(wfs.get(i).getsavevaluestr()+"^");
		}
		addwfs(wfs.size());
		system sys=new system();
		sys.savewfs(packet, sb.toString());
	}
	/**
	 * Must query before calling saveWfs; otherwise every item would already exist and none would
	 * count as new. Example: stored times {t1}, incoming {t1, t2} returns [t2], yet all both items
	 * are saved and wfs grows by 2.
	 */
	public List<wfinfo> getNewWfs(int id,List<wfinfo> wfs,String packet)//判断记录是否存在，不存在则是新的
	{
		List<wfinfo> newwfs=new ArrayList<wfinfo>();
		databaseHelper dbhelper=new databaseHelper(ctx, DATABASE_NAME, null, version);
		SQLiteDatabase mydb=dbhelper.getWritableDatabase();
		for(int i=0;i<wfs.size();i++)
		{
			String strSql="select * from r_wflist where vehicleid="+id+" and time =?";
			Cursor cursor=mydb.rawQuery(strSql,new String[]{wfs.get(i).getvalue("违法时间")});
			int count=cursor.getCount();
			cursor.close();
			if(count==0)newwfs.add(wfs.get(i));
		}
		mydb.close();
		dbhelper.close();
		saveWfs(id, wfs, packet);
		return newwfs;
	}
	/**
	 * Driver counterpart of saveWfs, keyed by driverid in r_dwflist.
	 */
	public void savedriverWfs(int id,List<driverwfinfo> wfs,String packet)
	{
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<wfs.size();i++)
		{
			//先找到已经存在的数据，然后删除，在全部添加
			exec("delete from r_dwflist where driverid="+id+" and time =?",new Object[]{wfs.get(i).getvalue("违法时间")});
			String strSql="insert into r_dwflist(driverid,value,time)values("+id+",?,?)";
			exec(strSql,new Object[]{wfs.get(i).getSaveValue(),wfs.get(i).getvalue("违法时间")});
			sb.append(wfs.get(i).getsavevaluestr()+"^");
		}
		addwfs(wfs.size());
		system sys=new system();
		sys.savewfs(packet, sb.toString());
	}
	/**
	 * Increments qcount; the first call stores "1". A non-numeric stored value makes parseInt
	 * throw, and that exception is not caught.
	 */
	public void addquery(){
		String s=getValue("qcount");
		if(s.length()==0)setValue("qcount", "1");
		else 
		{
			int q=Integer.parseInt(s);
			q++;
			setValue("qcount", "" + q);
		}
	}
	public void addfail()
	{
		String s=getValue("fail");
		if(s.length()==0)setValue("fail", "1");
		else 
		{
			int q=Integer.parseInt(s);
			q++;
			setValue("fail", "" + q);
		}
	}
	/**
	 * Adds t to the stored total. For example, "5" with t=3 becomes "8", and an unset total
	 * becomes t.
	 */
	public void addwfs(int t)//违法总数
	{
		String s=getValue("wfs");
		if(s.length()==0)setValue("wfs", t+"");
		else 
		{
			int q=Integer.parseInt(s);
			q+=t;
			setValue("wfs", "" + q);
		}
	}
	/**
	 * Single quotes are stripped from both strings before they are placed in the SQL, so "it's" is
	 * stored as "its". An existing option is updated and a new one inserted. Unlike getValue,
	 * exceptions reach the caller.
	 */
	public void setValue(String option,String value)
	{
		databaseHelper dbhelper=new databaseHelper(ctx,DATABASE_NAME,null,version);
		SQLiteDatabase mydb=dbhelper.getWritableDatabase();
		String strSql="";
		option=option.replace("'", "");
		value=value.replace("'", "");
		strSql="select value from r_value where option='"+option+"'";
		Cursor cursor=mydb.rawQuery(strSql,new String[]{});
		if(cursor.getCount()==0)
		{
			strSql="insert into r_value(value,option)values('"+value+"','"+option+"')";
			mydb.execSQL(strSql);
		}
		else
		{
			strSql="update r_value set value='"+value+"' where option='"+option+"'";
			mydb.execSQL(strSql);
		}

		cursor.close();
		mydb.close();
		dbhelper.close();
	}
}
