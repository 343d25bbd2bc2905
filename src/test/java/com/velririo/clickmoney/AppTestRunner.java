package com.velririo.clickmoney;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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

    /**
     * Runs the main looper until done holds (30 s at most); the app's requests run on background
     * threads.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
