/*
 * Declares the custom permission name below as a constant other code can reference.
 */
package it.evnetor.android.aicexpo;

public final class Manifest {

	public static final class permission {
		public static final String MAPS_RECEIVE = "it.evnetor.android.aicexpo.permission.MAPS_RECEIVE";
	}
}
