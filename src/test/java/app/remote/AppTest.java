package app.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pairing.PairingCountdown;

import standin.ServerStandIn;
import tv.teleremote.ir.TeleRemoteApp;
import tv.teleremote.ir.data.DeviceCredential;

/** Base of the tests that run the app from its start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
   protected static ServerStandIn server;

   @BeforeClass
   public static void startServer() throws Exception {
      server = new ServerStandIn();
      server.start();
      System.setProperty("teleremote.server", server.baseUrl());
   }

   @AfterClass
   public static void stopServer() throws Exception {
      server.shutdown();
   }

   @After
   public void stopApp() {
      container().sessionManager.disconnect();
      container().pairingClient.disconnect();
   }

   protected static AppContainer container() {
      return ((TeleRemoteApp) RuntimeEnvironment.getApplication()).container;
   }

   /** Runs the main looper (and its clock) until the condition holds, for at most 10 s. */
   protected static void await(String what, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 10_000L;
      while (!condition.getAsBoolean()) {
         assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
         idle(20);
      }
   }

   protected static void idle(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   /** The next message of this type from the TV, running the main looper while waiting. */
   protected static JSONObject message(String type) throws InterruptedException {
      long end = System.currentTimeMillis() + 10_000L;
      while (true) {
         JSONObject message = server.awaitMessage(type, 10);
         if (message != null) {
            return message;
         }
         assertTrue("timed out waiting for " + type, System.currentTimeMillis() < end);
         idle(10);
      }
   }

   /** Pairs the freshly started app through the stand-in and waits for its device socket. */
   protected static DeviceCredential pair() throws Exception {
      await("this app's pairing code", () -> container().pairingClient.getStatus().getValue() instanceof PairingCountdown
            && server.latestSession().code.equals(((PairingCountdown) container().pairingClient.getStatus().getValue()).code));
      int lookups = server.requests("/v1/device").size();
      server.completePairing();
      await("the paired state", () -> container().connectionState.getValue() instanceof PairedState);
      await("the device link online", () -> container().linkState.getValue() == ConnectionOnline.INSTANCE);
      // The device name is looked up once online; later calls of a test may make the server forget the device.
      await("the device name lookup", () -> server.requests("/v1/device").size() > lookups);
      return container().credentialStore.load();
   }
}
