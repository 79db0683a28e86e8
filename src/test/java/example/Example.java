package example;

import com.thalesgroup.welrotec.securelog.SecureLogConfig;
import com.welrotec.idp.mobile.fasttrack.FastTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: an app's calls to the SDK, run under Robolectric as the Android host.
 * Run it with: mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        FastTrack fastTrack = new FastTrack.Builder(RuntimeEnvironment.getApplication())
                .withPassword("password")
                .withActivationCode("activation")
                .build();
        System.out.println("configured: " + FastTrack.isConfigured());
        System.out.println("same instance: " + (fastTrack == FastTrack.getInstance()));
        System.out.println("core version: " + FastTrack.getVersion());
        System.out.println("rooted: " + fastTrack.isRooted());
        System.out.println("secure log: " + FastTrack.configureSecureLog(new SecureLogConfig()));
    }
}
