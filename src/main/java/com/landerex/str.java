/*
 * getnumber returns the first run of ASCII digits, or "" if there is none; "第16条1625" gives "16".
 */
package com.landerex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class str{

	public String getnumber(String input)
	{
		Matcher m=Pattern.compile("[0-9]+").matcher(input);
		return m.find()?m.group():"";
	}
}
