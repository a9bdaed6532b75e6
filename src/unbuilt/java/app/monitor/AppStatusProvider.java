/*
 * Dagger factory making a fresh AppStatus on each get(); Holder keeps one shared factory.
 */
package app.monitor;

import dagger.internal.Factory;

public final class AppStatusProvider implements Factory {
	public static final class Holder {
		public static final AppStatusProvider INSTANCE = new AppStatusProvider();
	}

	@Override
	public final Object get() {
		return new AppStatus();
	}
}
