package com.garnero.dida.android;

/**
 * Wrapper class for Android Manifest elements.
 */
public final class Manifest {

	public static final class permission {

		/**
		 * Custom permission name prefixed with the application package.
		 */
		public static final String MIPUSH_RECEIVE = "com.garnero.dida.android.permission.MIPUSH_RECEIVE";

	}

}
