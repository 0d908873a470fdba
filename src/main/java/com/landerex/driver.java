/*
 * Holds one r_driver row; the tests expect name from xm and jszh from jsz.
 */
package com.landerex;

public class driver{
	public String id;
	public String name;
	public String jszh;
	public String dabh;
}
