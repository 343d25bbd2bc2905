package com.velririo.clickmoney;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.backend.BackendServer;
import stubs.chat.ChatServer;

/**
 * Runs a test under Robolectric against the replacement servers in stubs/. They start once per
 * JVM, before any app class loads, so Constants.host points the app at them; their classes stay
 * outside Robolectric's sandboxes, so a test reaches the same server state as the app.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        BackendServer.ensureStarted();
        ChatServer.ensureStarted();
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.")
                .build();
    }
}
