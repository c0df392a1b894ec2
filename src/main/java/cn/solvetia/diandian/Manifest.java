/*
 * Declares a custom permission string: the package name followed by .permission.JPUSH_MESSAGE.
 */
package cn.solvetia.diandian;

public final class Manifest{
	
	
	public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.solvetia.diandian" + ".permission.JPUSH_MESSAGE";
    }


}
