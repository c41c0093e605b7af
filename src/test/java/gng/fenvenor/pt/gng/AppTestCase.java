package gng.fenvenor.pt.gng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gng.fenvenor.pt.gng.login.LoginWebService;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import pt.fenvenor.utilsminimal.TPSettingsUtils;
import stubserver.StubServer;

/**
 * Base of the app's tests: one stub API server for the test JVM, pointed at through the
 * "gng.api.url" setting that GNGApplication reads, with its seed data restored before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty("gng.api.url", server.baseUrl());
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /**
     * Drops the animations an earlier test left running: their frame messages went with its
     * looper, and while they stay listed no new animation gets frames.
     */
    @Before
    public void clearAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, and the replies the stub server sends to it, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, firing the delayed messages due in that time. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in through the stub server's POST sessions and stores the session as the app does. */
    protected static LoginResponseModel signIn(String email, String password) {
        try {
            LoginResponseModel session = GNGApplication.restAdapter.create(LoginWebService.class)
                    .login(null, "en", null, email, password, Globals.PLATFORM_ID, Globals.BUNDLE, "user,profile,target_gender_id,cover")
                    .execute().body().getData();
            TPSettingsUtils.saveObjectToSettings(context(), "session_v2", session);
            return session;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes what the activity shows to target/screens/NAME.png. */
    protected static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
