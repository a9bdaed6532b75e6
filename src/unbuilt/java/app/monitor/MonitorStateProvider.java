/*
 * Dagger factory making a fresh MonitorState on each get(); Holder keeps one shared factory.
 */
package app.monitor;

import dagger.internal.Factory;

public final class MonitorStateProvider implements Factory {
	public static final class Holder {
		public static final MonitorStateProvider INSTANCE = new MonitorStateProvider();
	}

	@Override
	public final Object get() {
		return new MonitorState();
	}
}
