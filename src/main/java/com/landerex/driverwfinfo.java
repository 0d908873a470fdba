/*
 * Same ordered key-value record as wfinfo, given its own type for driver records.
 */
package com.landerex;

public class driverwfinfo extends wfinfo{
}
