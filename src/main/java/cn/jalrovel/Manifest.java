/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package cn.jalrovel;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE ="cn.jalrovel.permission.JPUSH_MESSAGE";
	}
}
