/*
 * Plain holder for one chat list row: its type and value strings.
 */
package com.Utils;

public class chatobj{
	public String d_type;
	public String d_value;
}
