/*
 * Mutable global strings, both starting as the literal text "null".
 */
package cn.solvetia.variables;

public class Variables {
	
	public static String IDSTRING = "null";
	public static String CITYNAME = "null";
}
