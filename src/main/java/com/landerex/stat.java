/*
 * Constructing it logs the qcount, fail and wfs settings under the tag test1.
 */
package com.landerex;

import android.content.Context;
import android.util.Log;

public class stat{

	public stat(Context context)
	{
		database db=new database();
		Log.d("test1", "qcount:"+db.getValue("qcount")+" fail:"+db.getValue("fail")+" wfs:"+db.getValue("wfs"));
	}
}
