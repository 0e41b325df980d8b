package com.ixlelio.smartalert2020;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Leaves Apache HttpClient (android-all holds old partial copies of it) and the stand-in backend,
 * which keeps one server for every sandbox, to the class path.
 */
public class SmartalertTestRunner extends RobolectricTestRunner {
	public SmartalertTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("mailroom.")
				.build();
	}
}
