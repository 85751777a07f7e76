package central;

import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import net.pelnonor.komutta.retrofit.ServerSettings;
import net.pelnonor.komutta2.common.Resource;

import org.junit.rules.ExternalResource;

/**
 * Test rule: the replacement central server on a free port of 127.0.0.1, with the app's settings
 * pointed at it for the test.
 */
public class RunningCentral extends ExternalResource {

    public final CentralServer server = new CentralServer();

    @Override
    protected void before() throws Throwable {
        int port = server.start(0);
        System.setProperty(ServerSettings.CENTRAL_URL_KEY, "http://127.0.0.1:" + port + "/");
        System.setProperty(ServerSettings.PICTURE_URL_KEY, "http://127.0.0.1:" + port + "/KomuttaCentral/");
    }

    @Override
    protected void after() {
        System.clearProperty(ServerSettings.CENTRAL_URL_KEY);
        System.clearProperty(ServerSettings.PICTURE_URL_KEY);
        server.stop();
    }

    /** Runs the main looper until the resource is no longer LOADING (answers come back on it). */
    public static <T> Resource<T> awaitResult(LiveData<Resource<T>> liveData) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Resource<T> value = liveData.getValue();
            if (value != null && value.status != Resource.Status.LOADING) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the central server");
    }

    /** Runs the main looper until condition holds. */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
