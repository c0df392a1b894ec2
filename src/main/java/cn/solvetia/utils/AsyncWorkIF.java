/*
 * One-method contract: take a string parameter map and return any Object.
 */
package cn.solvetia.utils;

import java.util.Map;

public interface AsyncWorkIF {
	public Object excute(Map<String, String> map);
}
