/*
 * Holds the app's custom JPush permission name as a constant for code to reference.
 */
package com.obbero.KeepCoolProject;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.obbero.KeepCoolProject.permission.JPUSH_MESSAGE";
	}
}
