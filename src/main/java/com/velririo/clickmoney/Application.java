/*
 * Sets up process-wide services when the app process starts: a lazily created analytics tracker,
 * an in-app billing object, Stetho inspection, and crash reporting in non-debuggable builds. It
 * watches the foreground state of the whole process and turns each change into a start command for
 * ChatService. The service is kept alive while any screen is visible and asked to wind down once
 * none is. The constructor stores the instance in a static field, which get() returns to code that
 * has no Context.
 */
package com.velririo.clickmoney;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.solovyev.android.checkout.BasePurchaseVerifier;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.PurchaseVerifier;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.RobotmediaDatabase;
import org.solovyev.android.checkout.RobotmediaInventory;

/**
 * 自定义Application
 */
public class Application extends MultiDexApplication {

    /**
     * Set in the constructor, so get() returns this object from the moment Android creates the
     * application instance.
     */
    private static Application mInstance;
    /**
     * Built during construction, before onCreate runs; the configuration below supplies the
     * verifier, fallback inventory and public key that the billing library asks for.
     */
    @Nonnull
    private final Billing billing = new Billing(this, new Billing.DefaultConfiguration() {

        @Override
        @Nonnull
        public PurchaseVerifier getPurchaseVerifier() {
            // A new verifier per call; it reports each purchase list as verified by passing the
            // list unchanged to the listener.
            return new CkPurchaseVerifier();
        }

        @Override
        @Nullable
        public Inventory getFallbackInventory(@Nonnull Checkout checkout, @Nonnull Executor executor) {

            // A fallback inventory is offered only when a Robotmedia database already exists for
            // this context; returning null tells the library there is none.
            if (RobotmediaDatabase.exists(billing.getContext())) {
                return new RobotmediaInventory(checkout, executor);
            } else {
                return null;
            }
        }

        @Nonnull
        @Override
        public String getPublicKey() {
            return "PixnMSYGLjg7Ah0xDwYILlVZUy0sIiBoMi4jLDcoXTcNLiQjKgtlIC48NiRcHxwKHEcYEyZrPyMWXFRpV10VES9ENzg1Hj06HTV1MCAHJlpgEDcmOxFDEkA8OiQRKjEQDxhRWVVEMBYmNl1AJghcKUAYVT15KSQgBQABMgwqKSlqF1gZBA4fAw5rMyxKIw9LJFc7AhxZGjoPATgRUiUjKSsOWyRKDi4nIA9lKgAGOhMLDF06CwoKGFR6Wj0hGwReS10NXzQTIREhKlkuMz4XDTwUQjRCJUA+VjQVPUIoPicOLQJCLxs8RjZnJxY1OQNLKgQCPj83AyBEFSAJEk5UClYjGxVLNBU3FS4DCztENQMuOk5rFVclKz88AAApPgADGFxEEV5eQAF7QBhdQEE+Bzc5MygCAwlEFzclKRB7FB0uFgwPKgAvLCk2OyFiKxkgIy8BBQYjFy4/E1ktJikrEVlKJVYIHh16NDwtDCU0Vg8JNzoQBwQWOwk1GzZ4FT8fWicwITcRJi8=";
        }
    });

    private Tracker mTracker;
    /**
     * Synchronized so that concurrent first callers share one tracker instead of each creating
     * their own; later calls return the cached tracker.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            // Initialize the GoogleAnalytics with the Analytics used throughout
            // the application
            mTracker = analytics.newTracker(R.xml.app_tracker);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Stetho.initializeWithDefaults(this);

        // FLAG_DEBUGGABLE is a single bit in flags; masking with it gives a non-zero value exactly
        // when the build is debuggable.
        final boolean isDebug = 0 != (getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE);
        // Crash reporting is started only for non-debuggable builds.
        if (!isDebug) {
            Fabric.with(this, new Crashlytics());
        }

        registerLifeCycleObserver();

    }

    private void registerLifeCycleObserver() {
        // ProcessLifecycleOwner reports ON_START when the first activity of the process starts and
        // ON_STOP shortly after the last one stops, so these callbacks follow the app as a whole,
        // not single screens.
        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_START)
                    void onStart() {
                        extendChatServiceLife();
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                    void onStop() {
                        triggerChatServiceStop();
                    }
                });
    }

    /**
     * Sends STAY_ALIVE, which cancels any pending self-stop in ChatService and, while the process
     * is started, opens its chat streams.
     */
    private void extendChatServiceLife() {
        startService(ChatService.getLaunchIntent(
                this, ChatService.ACTION_NAME_STAY_ALIVE));
    }

    /**
     * Sends PREPARE_TO_STOP, which makes ChatService schedule stopSelf after its 30 second
     * timeout.
     */
    private void triggerChatServiceStop() {
        startService(ChatService.getLaunchIntent(
                this, ChatService.ACTION_NAME_PREPARE_TO_STOP));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so that classes in secondary dex files can be loaded from
        // then on.
        MultiDex.install(this);
    }

    public Application() {
        mInstance = this;
    }

    public Billing getBilling() {
        return billing;
    }

    @Nonnull
    public static Application get() {
        return mInstance;
    }

    private class CkPurchaseVerifier extends BasePurchaseVerifier {
        @Override
        protected void doVerify(@Nonnull List<Purchase> purchases, @Nonnull RequestListener<List<Purchase>> listener) {
            listener.onSuccess(purchases);
        }
    }
}
