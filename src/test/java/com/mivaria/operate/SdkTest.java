/*
 * Before each test it starts a new Backend from stubs/backend/data.json, builds an Activity, sets
 * a fixed device id and runs TheeOperate.init against the Backend's port, then clears the uid so
 * every test starts logged out. After each test it cancels the message queue and stops the
 * Backend. Subclasses drive the SDK and use await to wait on results that arrive from worker
 * threads and the main looper.
 */
package com.mivaria.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.mivaria.operate.account.dialog.LoginPresenter;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.message.MessageQueue;
import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;
import com.mivaria.operate.support.AlContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the SDK on a game activity, against a fresh backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected static final String PLATFORM = "com.example.platform";
    protected Backend backend;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        // start returns the port that both URLs below are built on.
        backend = new Backend(0, Path.of("stubs/backend/data.json"));
        int port = backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device id is part of what a login is judged on; PasswordLoginTest changes it to
        // "device-2" to get the new-device check.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AlContext.Options options = new AlContext.Options();
        // Ends with "/" because HttpClient appends request paths directly.
        options.baseUrl = "http://127.0.0.1:" + port + "/";
        options.gameId = "42";
        options.vendingDownloadUrl = "http://127.0.0.1:" + port + "/download";
        TheeOperate.init(activity, options);
        // Runs after init so no uid carries over; loginByPhone and the login tests wait for it to
        // become non-null.
        DLLImplApk.singleton().getProvider().setUid(null);
    }

    @After
    public void stopSdk() {
        // The queue is cancelled before the Backend stops.
        MessageQueue.getInstance().cancel();
        backend.stop();
    }

    /** Logs in by phone and SMS code, as the phone login of the login dialog does. */
    protected void loginByPhone(String phone) throws InterruptedException {
        // The empty callback ignores the send result; the wait below watches the Backend for the
        // recorded code.
        LoginPresenter.getInstance().smsCode(phone, "send", "login", "", result -> {});
        await(() -> backend.sentCode(phone, "login") != null);
        // Reads the code the Backend recorded for this phone and "login", so the login always uses
        // the code that was actually sent.
        LoginPresenter.getInstance().mobileLogin(activity, phone, backend.sentCode(phone, "login"));
        await(() -> DLLImplApk.singleton().getProvider().getUid() != null);
    }

    /** Installs a platform app that takes ACTION_ROUTE. */
    protected void installPlatformApp(int version) {
        PackageInfo app = new PackageInfo();
        app.packageName = PLATFORM;
        app.versionCode = version;
        // The shadow package manager makes the package look installed with the given versionCode.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.installPackage(app);
        ResolveInfo route = new ResolveInfo();
        route.activityInfo = new ActivityInfo();
        route.activityInfo.packageName = PLATFORM;
        route.activityInfo.name = PLATFORM + ".RouteActivity";
        // Without this resolve info, an ACTION_ROUTE intent would resolve to nothing, as if no
        // platform app could route.
        packageManager.addResolveInfoForIntent(new Intent(ImplVendingAppAction.ACTION_ROUTE), route);
    }

    /** Runs the main looper until the condition holds, for up to 5 seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Measured on the wall clock, which the shadow clock advances in the tests don't move.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the callbacks that HttpClient and others posted to the main looper, and the
            // sleep gives worker threads time to finish their requests.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
