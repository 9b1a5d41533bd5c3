package tv.teleremote.ir;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServerStandIn;
import tv.teleremote.ir.ui.MainActivity;

/**
 * The README's start: TeleRemoteApp and MainActivity under Robolectric against the server
 * stand-in. Prints the screen's texts as they change and drives the stand-in with typed lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSession {
   static ServerStandIn server;

   public static void main(String[] args) {
      Result result = JUnitCore.runClasses(StartSession.class);
      for (Failure failure : result.getFailures()) {
         System.out.println(failure.getTrace());
      }
      // Exit code 0 when the test passed, 1 otherwise.
      System.exit(result.wasSuccessful() ? 0 : 1);
   }

   @BeforeClass
   public static void startServer() throws Exception {
      server = new ServerStandIn();
      server.start();
      // Set before run builds the activity.
      System.setProperty("teleremote.server", server.baseUrl());
   }

   @Test
   public void run() throws Exception {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      BlockingQueue<String> lines = new LinkedBlockingQueue<>();
      // Copies standard input into the queue line by line; at end of input or on a read error it
      // adds quit, so the loop ends.
      Thread reader = new Thread(() -> {
         try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
               lines.add(line);
            }
         } catch (Exception ignored) {
         }
         lines.add("quit");
      });
      // A daemon thread, so a pending read does not hold the JVM open.
      reader.setDaemon(true);
      reader.start();
      System.out.println("server stand-in at " + server.baseUrl() + "; type pair, playlist FILE, update FILE, command ACTION [JSON], rotate, unpair [REASON], replace, revoke, quit");
      String shown = "";
      while (true) {
         Thread.sleep(100);
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         StringBuilder screen = new StringBuilder();
         texts(activity.getWindow().getDecorView(), screen);
         // Printed only on a change, so an idle screen prints nothing.
         if (!screen.toString().equals(shown)) {
            shown = screen.toString();
            System.out.println("screen:" + shown);
         }
         // poll returns at once, so the screen keeps updating while nothing is typed.
         String line = lines.poll();
         if (line == null || line.isBlank()) {
            continue;
         }
         // Split into at most three words, so JSON after an action keeps its spaces: command
         // set_volume {"volume": 40} gives command, set_volume and {"volume": 40}.
         String[] words = line.trim().split("\\s+", 3);
         try {
            switch (words[0]) {
               case "quit":
                  server.shutdown();
                  return;
               case "pair":
                  server.completePairing();
                  break;
               case "playlist":
               case "update":
                  JSONObject playlist = new JSONObject(Files.readString(Paths.get(words[1])).replace("${server}", server.baseUrl()));
                  // Media on the stand-in gets a body as long as its duration (the player stand-in's rule).
                  for (int i = 0; i < playlist.getJSONArray("items").length(); i++) {
                     JSONObject item = playlist.getJSONArray("items").getJSONObject(i);
                     String url = item.getString("media_url");
                     if (url.startsWith(server.baseUrl())) {
                        // duration_ms 4000 gives a 4000-byte body, and with no duration the body
                        // is 5000 bytes; media at other addresses is left alone.
                        server.putFile(url.substring(server.baseUrl().length()), new byte[item.optInt("duration_ms", 5000)]);
                     }
                     JSONObject subtitle = item.optJSONObject("subtitle");
                     if (subtitle != null) {
                        // Any item with a subtitle gets a one-cue SRT file at its download path.
                        server.putFile(subtitle.getString("download_path"), "1\n00:00:01,000 --> 00:00:04,000\nHello\n".getBytes(StandardCharsets.UTF_8));
                     }
                  }
                  // playlist pushes a snapshot and update pushes a change.
                  server.pushPlaylist(words[0].equals("playlist"), playlist);
                  break;
               case "command":
                  JSONObject data = new JSONObject(words.length > 2 ? words[2] : "{}");
                  // The id comes from System.nanoTime, so repeated commands are not taken as
                  // duplicates; none of them expires.
                  server.sendCommand("cmd-" + System.nanoTime(), words[1], data, null);
                  break;
               case "rotate":
                  server.rotateCredential();
                  break;
               case "unpair":
                  server.unpair(words.length > 1 ? words[1] : "removed_by_user");
                  break;
               case "replace":
                  server.closeDevice(ServerStandIn.CLOSE_REPLACED, "replaced");
                  break;
               case "revoke":
                  server.closeDevice(ServerStandIn.CLOSE_REVOKED, "revoked");
                  break;
               default:
                  System.out.println("unknown line: " + line);
            }
         } catch (Exception e) {
            System.out.println("failed: " + e);
         }
      }
   }

   /**
    * Walks depth first in child order. A view that is not shown, including one with a hidden
    * ancestor, is skipped together with its children. Each TextView with text, buttons included,
    * adds " [text]".
    */
   static void texts(View view, StringBuilder out) {
      if (!view.isShown()) {
         return;
      }
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
         out.append(" [").append(((TextView) view).getText()).append(']');
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
         }
      }
   }
}
