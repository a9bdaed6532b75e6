/*
 * One Dagger factory serving ten bindings: factoryId picks the class to build, and the single
 * provider supplies its only constructor argument, so each instance pairs an id with a provider of
 * the matching type. Every get() constructs a new object.
 */
package app.monitor;

import ability.AppLockLauncher;
import ability.EnableAdminOrUninstallLauncher;
import ability.NotificationPermissionAbilityRequestor;
import ability.RequestPrivateDnsToBeDisabled;
import ability.ScreenstateRepositoryHolder;
import ability.UserConsentLauncher;
import android.content.Context;
import app.preferences.PreferenceRepository;
import app.tasks.HourlyTaskScheduler;
import app.tasks.OldWorkerCleaner;
import app.tasks.QuarterHourlyTaskScheduler;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ServiceFactory implements Factory {
	public final int factoryId;
	/**
	 * Cast per case, so its type must fit the id: a Context for 0 to 2 and 4 to 6, a
	 * PreferenceRepository for 3, an f1.r_2 otherwise. For example, a PreferenceRepository
	 * provider with id 0 fails with ClassCastException on get().
	 */
	public final Provider provider;

	public ServiceFactory(Provider provider, int factoryId) {
		this.factoryId = factoryId;
		this.provider = provider;
	}

	@Override
	public final Object get() {
		int id = this.factoryId;
		Provider provider = this.provider;
		// factoryId selects which of the merged factories builds the instance
		switch (id) {
			case 0:
				Context object = (Context) provider.get();
				return new MainServiceRemoteBoundClient(object);
			case 1:
				Context object2 = (Context) provider.get();
				return new AppLockLauncher(object2);
			case 2:
				Context object3 = (Context) provider.get();
				return new EnableAdminOrUninstallLauncher(object3);
			case 3:
				PreferenceRepository object4 = (PreferenceRepository) provider.get();
				return new ScreenstateRepositoryHolder(object4);
			case 4:
				Context object5 = (Context) provider.get();
				return new NotificationPermissionAbilityRequestor(object5);
			case 5:
				Context object6 = (Context) provider.get();
				return new RequestPrivateDnsToBeDisabled(object6);
			case 6:
				Context object7 = (Context) provider.get();
				return new UserConsentLauncher(object7);
			case 7:
				f1.r_2 object8 = (f1.r_2) provider.get();
				return new HourlyTaskScheduler(object8);
			case 8:
				f1.r_2 object9 = (f1.r_2) provider.get();
				return new OldWorkerCleaner(object9);
			// Any id outside 0 to 8, negative ones included, builds a QuarterHourlyTaskScheduler.
			default:
				f1.r_2 object10 = (f1.r_2) provider.get();
				return new QuarterHourlyTaskScheduler(object10);
		}
	}
}
