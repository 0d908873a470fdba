/*
 * Small platform helpers: a console print, the activity's internal files path, and savewfs.
 * savewfs overwrites the file named packet in external storage with value as UTF-8 and prints the
 * stack trace on any failure.
 */
package com.landerex;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class system{

	public void p(String s)
	{
		System.out.println(s);
	}
	public String getfilepath(Activity act)
	{
		return act.getFilesDir().getPath();
	}
	public void savewfs(String packet,String value)
	{
		try
		{
			FileOutputStream out=new FileOutputStream(new File(Environment.getExternalStorageDirectory(),packet));
			out.write(value.getBytes("UTF-8"));
			out.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
