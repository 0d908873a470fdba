/*
 * Holds one r_vehicle row; the tests expect hpzl, hphm and engine from d_type, d_number and d_cjh.
 */
package com.landerex;

public class vehicle{
	public String id;
	public String hpzl;
	public String hphm;
	public String 号牌号码;
	public String engine;
}
