/*
 * Holds a violation code dm and its xw, fk and jf answer fields.
 */
package com.landerex;

public class wfdm{
	public String dm;
	public String xw;
	public String fk;
	public String jf;
}
