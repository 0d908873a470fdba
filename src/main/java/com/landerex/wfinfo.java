/*
 * Insertion-ordered map from field names to values for one violation record; getvalue gives "" for
 * an absent key.
 */
package com.landerex;

import java.util.LinkedHashMap;
import java.util.Map;

public class wfinfo extends LinkedHashMap<String,String>{

	public String getvalue(String name)
	{
		return getOrDefault(name,"");
	}
	/**
	 * Joins entries in insertion order as key=value with <#> between them and no trailing
	 * separator. For example, {违法时间=2026-02-01 09:00, 违法行为=逆行} gives 违法时间=2026-02-01
	 * 09:00<#>违法行为=逆行, and an empty map gives "".
	 */
	public String getSaveValue()
	{
		StringBuilder sb=new StringBuilder();
		for(Map.Entry<String,String> e:entrySet())
		{
			if(sb.length()>0)sb.append("<#>");
			sb.append(e.getKey()+"="+e.getValue());
		}
		return sb.toString();
	}
	public String getsavevaluestr()
	{
		return getSaveValue();
	}
}
