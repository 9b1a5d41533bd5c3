/*
 * Turns a remote-control event into playback work, or forwards an event through the device link,
 * depending on kind. For kind 0 the bound receiver is a PlaybackController: the event's action
 * string picks a branch, the JSON payload supplies its arguments, and the branch returns
 * ItemSelection.NONE on success. Otherwise it returns an error ItemSelection, from invalidData or
 * built here, or the result of the controller's suspending call made with the passed continuation.
 * Any other kind treats the receiver as a DeviceLink and returns whether the event was sent.
 */
package app.remote;

import android.content.SharedPreferences;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import app.model.player.ItemSelection;
import app.model.player.PlaybackEvent;
import app.model.player.Playlist;
import app.model.player.PlaylistItem;
import app.model.player.PlaylistSettings;
import app.model.player.RepeatMode;

import app.model.ui.PlaybackController;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ActionHandler extends FunctionReferenceImpl implements Function2 {
   /**
    * Chooses what invoke does: 0 runs the playback actions below, and any other value forwards to
    * DeviceLink.forwardEvent.
    */
   public final int kind;

   public ActionHandler(int arity, Object receiver, Class owner, String name, String signature, int flags, int mode, int kind) {
      // FunctionReferenceImpl has no mode; the callers still pass one.
      super(arity, receiver, owner, name, signature, flags);
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      switch(this.kind) {
      case 0:
         PlaybackEvent event = (PlaybackEvent)first;
         Continuation continuation = (Continuation)second;
         PlaybackController controller = (PlaybackController)this.receiver;
         // Read up front for every kind-0 call, though only the set_subtitle and mute branches
         // write to it.
         SharedPreferences prefs = controller.preferences.sharedPreferences;
         JSONObject payload = event.payload;
         String action = event.action;
         int hash = action.hashCode();
         // The success reply returned by every branch that does not produce its own result.
         Object result = ItemSelection.NONE;
         // Dispatches on the action's String.hashCode, then confirms with equals. A hash match
         // with a different string breaks out and gets the unknown-action reply.
         switch(hash) {
         case -2128282144:
            if (action.equals("volume_up")) {
               int volume = controller.volume;
               // Adds the step, 10 by default, to the current volume with no range check here: at
               // volume 95 with no step, 105 goes to setVolume.
               controller.setVolume(payload.optInt("step", 10) + volume);
               return result;
            }
            break;
         case -1996782581:
            if (action.equals("set_auto_play_next")) {
               // Presence is checked first because optBoolean yields false for a missing key, so
               // an absent flag would otherwise silently turn the setting off.
               if (!payload.has("enabled")) {
                  return PlaybackController.invalidData("enabled");
               }

               PlaylistSettings settings = controller.getSettings();
               boolean enabled = payload.optBoolean("enabled");
               controller.updateSettings(PlaylistSettings.copy(settings, null, false, enabled, 3));
               return result;
            }
            break;
         case -1877833410:
            if (action.equals("play_item")) {
               Playlist playlist = controller.playlist;
               if (playlist != null) {
                  PlaylistItem item = playlist.findItem(payload.optString("item_id"));
                  if (item != null) {
                     // A non-null result from checkBackground is returned as the reply and the
                     // item is not loaded; only a null lets loadItem run.
                     result = controller.checkBackground();
                     if (result == null) {
                        result = controller.loadItem(item, continuation);
                     }
                     return result;
                  }
               }

               // Reached when there is no playlist or no item with that id; take caps the message
               // at 500 characters.
               return new ItemSelection("item_not_found", StringsKt.take("The item is not in this TV's playlist", 500), false);
            }
            break;
         case -1273775369:
            if (action.equals("previous")) {
               return controller.skip(false, continuation);
            }
            break;
         case -1212015592:
            if (action.equals("set_repeat")) {
               String mode = payload.optString("mode");
               RepeatMode repeatMode = RepeatMode.parse(mode);
               // Any mode that parse cannot map is rejected before the settings change.
               if (repeatMode == null) {
                  return PlaybackController.invalidData("mode");
               }

               controller.updateSettings(PlaylistSettings.copy(controller.getSettings(), repeatMode, false, false, 6));
               return result;
            }
            break;
         case -1088367209:
            if (action.equals("set_volume")) {
               // The -1 default makes a missing key fail the range check. Only 0 to 100 inclusive
               // is accepted, so 100 is applied and 101 is rejected.
               int volume = payload.optInt("volume", -1);
               if (volume >= 0 && volume < 101) {
                  controller.setVolume(volume);
                  return result;
               }

               return PlaybackController.invalidData("volume");
            }
            break;
         case -875211097:
            if (action.equals("volume_down")) {
               // Subtracts the step without a floor here: at volume 5 with the default step,
               // setVolume receives -5.
               controller.setVolume(controller.volume - payload.optInt("step", 10));
               return result;
            }
            break;
         case 3377907:
            if (action.equals("next")) {
               return controller.skip(true, continuation);
            }
            break;
         case 3443508:
            if (action.equals("play")) {
               return controller.resume(continuation);
            }
            break;
         case 3526264:
            if (action.equals("seek")) {
               // The -1 default rejects a missing position, while 0 is accepted and passed to
               // seekTo.
               long position = payload.optLong("position_ms", -1L);
               if (position < 0L) {
                  return PlaybackController.invalidData("position_ms");
               }

               return controller.seekTo(position);
            }
            break;
         case 3540994:
            if (action.equals("stop")) {
               controller.stopPlayback();
               // Publishes after stopping so that the reported state reflects the stop.
               controller.publishState(false);
               return result;
            }
            break;
         case 106440182:
            if (action.equals("pause")) {
               controller.pause();
               return result;
            }
            break;
         case 1274746905:
            if (action.equals("set_subtitle_delay")) {
               // Always refused; the payload is not read.
               return new ItemSelection("unsupported", StringsKt.take("Subtitle delay is not supported by this player", 500), false);
            }
            break;
         case 1860407125:
            if (action.equals("set_subtitle")) {
               if (!payload.has("enabled")) {
                  return PlaybackController.invalidData("enabled");
               }

               controller.subtitlesEnabled = payload.optBoolean("enabled");
               // The flag is set before it is persisted, and the write uses apply, which commits
               // to disk asynchronously.
               prefs.edit().putBoolean("subtitles", controller.subtitlesEnabled).apply();
               ExoPlayer player = controller.player;
               // With no player, only the flag and the preference change before the state is
               // published.
               if (player != null) {
                  controller.applyTrackSettings(player);
                  Tracks tracks = player.getCurrentTracks();
                  controller.selectSubtitle(tracks);
               }

               controller.publishState(false);
               return result;
            }
            break;
         case 2060265500:
            if (action.equals("set_shuffle")) {
               if (!payload.has("enabled")) {
                  return PlaybackController.invalidData("enabled");
               }

               PlaylistSettings settings = controller.getSettings();
               boolean enabled = payload.optBoolean("enabled");
               controller.updateSettings(PlaylistSettings.copy(settings, null, enabled, false, 5));
               return result;
            }
            break;
         case 3363353:
            if (action.equals("mute")) {
               if (!payload.has("muted")) {
                  return PlaybackController.invalidData("muted");
               }

               controller.muted = payload.optBoolean("muted");
               prefs.edit().putBoolean("muted", controller.muted).apply();
               // Runs after muted is updated, so the volume is applied with the new mute flag.
               controller.applyVolume();
               controller.publishState(false);
               return result;
            }
         }

         // For an unrecognised action such as "rewind", the reply message is "Unknown action
         // rewind", capped at 500 characters.
         String message = "Unknown action ".concat(action);
         return new ItemSelection("unsupported_action", StringsKt.take(message, 500), false);
      default:
         // The first argument is the event name and the second its payload; the boolean from
         // forwardEvent is returned boxed.
         return ((DeviceLink)this.receiver).forwardEvent((String)first, (JSONObject)second);
      }
   }
}
