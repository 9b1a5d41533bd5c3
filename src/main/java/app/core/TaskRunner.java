/*
 * Runs one of several deferred actions chosen by an integer type, casting the stored target and
 * payload to whatever that action needs. Types 0 to 11 cover player bookkeeping (applying a
 * pending playback-info update, publishing tracks, sending analytics events), artwork and surface
 * swaps, reload and load calls, and plain callback delivery. Any other type treats the target as a
 * device socket and the payload as a received message, and routes it through the socket's
 * callback. For a device link, that routing handles authentication and timers, unpairing,
 * credential rotation, remote player commands with de-duplication and expiry, and playlist updates
 * that prune and fetch cached subtitles. Every throwable, checked ones included, is rethrown
 * unchanged.
 */
package app.core;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import androidx.media3.ui.PlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import analytics.AnalyticsCollector;
import analytics.EventTime;
import audio.Owner;
import audio.SessionEvent;
import audio.SessionHolder;
import audio.SessionTask;
import cache.CacheEntry;
import callbacks.Consumer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import app.command.CommandClient;
import tv.teleremote.ir.data.DeviceCredential;
import tv.teleremote.ir.data.CredentialStore;
import tv.teleremote.ir.data.DiskCache;
import device.PairingDialog;
import dispatch.EventRunnable;
import kotlin.io.FilesKt;
import app.util.JsonKt;
import app.api.RemoteCallCoroutine;
import app.api.SubtitleFetchCoroutine;
import kotlin.Unit;
import media.Period;
import media.Timeline;
import androidx.media3.common.Tracks;
import app.model.player.PlaybackEvent;
import app.model.player.Playlist;
import app.model.player.PlaylistItem;
import app.model.player.SubtitleRef;
import output.Output;
import app.model.ui.PlaybackController;
import app.remote.ActionHandler;
import app.remote.AppContainer;
import app.remote.ConnectionOnline;
import app.remote.ConnectionWatchdog;
import app.remote.DeviceLink;
import app.remote.ErrorReason;
import app.remote.FileRepository;
import app.remote.LimitedMap;
import kotlin.jvm.functions.Function1;
import app.pairing.SocketFrame;
import app.pairing.SocketMessage;
import source.Listener;
import source.PeriodKey;
import kotlinx.coroutines.flow.MutableStateFlow;
import stream.Loader;
import stream.SourceHolder;
import stream.SourceRequest;
import support.Message;
import support.PostHolder;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import app.storage.PrefsHolder;
import app.time.ExpiryParser;
import util.Checks;
import media.OutputCallback;
import util.Platform;
import util.Provider;
import app.socket.DeviceSocket;
import video.SurfaceHolder;

/**
 * Each instance holds a fixed action type and its two arguments. The casts inside run assume the
 * creator paired them correctly; a mismatch only shows up as a ClassCastException when run
 * executes.
 */
public final class TaskRunner implements Runnable {
   /**
    * Selects the branch in run. Values outside 0 to 11, negative ones included, reach the
    * socket-message branch.
    */
   public final int type;
   public final Object target;
   public final Object payload;

   public TaskRunner(int type, Object target, Object payload) {
      this.type = type;
      this.target = target;
      this.payload = payload;
   }

   /**
    * Used by type 9. Reports the payload counters as analytics event 1020, with an event time
    * built for the analytics queue's current period.
    */
   private final void dispatchCountersEvent() {
      SessionHolder holder = (SessionHolder)this.target;
      SessionLock counters = (SessionLock)this.payload;
      // take the counters' lock so their latest values are visible
      synchronized(counters){}

      PlayerRef ref = holder.listener;
      int sdkLevel = Platform.sdkInt;
      AnalyticsCollector analytics = ref.player.analytics;
      PeriodKey period = (PeriodKey)analytics.queue.currentPeriod;
      EventTime eventTime = analytics.createEventTime(period);
      analytics.sendEvent(eventTime, 1020, new EventRunnable(eventTime, counters, 10));
   }

   @Override
   public void run() {
      try {
         switch(this.type) {
         // Applies a playback-info update only once every outstanding operation it accounts for is
         // done. update.count is subtracted from pendingOps, and the rest runs only when the
         // result is zero. For example, pendingOps 3 with count 2 leaves 1 and stops here; a later
         // update with count 1 brings it to 0 and applies.
         case 0: {
            PlayerCore player = (PlayerCore)this.target;
            PeriodPosition update = (PeriodPosition)this.payload;
            int remaining = player.pendingOps - update.count;
            player.pendingOps = remaining;
            boolean changed = true;
            // The seek position is recorded even while operations are still pending, so it is kept
            // until the final update applies it.
            if (update.hasState) {
               player.lastSeekPosition = update.position;
               player.hasPendingSeek = true;
            }

            if (remaining == 0) {
               Timeline timeline = ((MediaPeriodId)update.info).timeline;
               // When the timeline goes from non-empty to empty, the pending window and position
               // are cleared so no stale target remains.
               if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                  player.pendingWindowIndex = -1;
                  player.pendingPositionMs = 0L;
               }

               if (!timeline.isEmpty()) {
                  // A non-empty timeline must be an ArrayTimeline whose child timelines match
                  // periodHolders one to one; checkState fails otherwise. Each holder then
                  // receives its child timeline by index.
                  List<Timeline> timelines = Arrays.asList(((ArrayTimeline)timeline).timelines);
                  Checks.checkState(timelines.size() == player.periodHolders.size());

                  for(int index = 0; index < timelines.size(); ++index) {
                     player.periodHolders.get(index).timeline = timelines.get(index);
                  }
               }

               // Stays at this sentinel value unless a changed pending seek assigns a position
               // below.
               long positionUs = -9223372036854775807L;
               if (player.hasPendingSeek) {
                  // A pending seek counts as changed unless both the period key and the requested
                  // position equal the current playback info.
                  boolean samePosition = ((MediaPeriodId)update.info).periodKey.equals(player.playbackInfo.periodKey) && ((MediaPeriodId)update.info).requestedPositionUs == player.playbackInfo.positionUs;
                  changed = !samePosition;
                  if (changed) {
                     // For a non-ad period in a non-empty timeline, the period's
                     // positionInWindowUs is added. For example, a requested 2,000,000 us in a
                     // period starting 5,000,000 us into its window gives 7,000,000 us. Ad periods
                     // and empty timelines keep the requested position as is.
                     if (!timeline.isEmpty() && !((MediaPeriodId)update.info).periodKey.isAd()) {
                        MediaPeriodId info = (MediaPeriodId)update.info;
                        PeriodKey periodKey = info.periodKey;
                        positionUs = info.requestedPositionUs;
                        Object periodUid = periodKey.periodUid;
                        Period period = player.periodBuffer;
                        timeline.getPeriod(periodUid, period);
                        positionUs += period.positionInWindowUs;
                     } else {
                        positionUs = ((MediaPeriodId)update.info).requestedPositionUs;
                     }
                  }
               } else {
                  changed = false;
               }

               // The pending-seek flag is cleared before the update so the next batch starts
               // fresh; lastSeekPosition keeps its value.
               player.hasPendingSeek = false;
               player.updatePlaybackInfo((MediaPeriodId)update.info, 1, changed, player.lastSeekPosition, positionUs, -1, false);
            }
            break;
         }
         case 1: {
            SessionHolder holder = (SessionHolder)this.target;
            // Same empty synchronized block as in dispatchCountersEvent, taken on the payload
            // before event 1013 is reported for the current period.
            synchronized(this.payload){}

            PlayerRef ref = holder.listener;
            AnalyticsCollector analytics = ref.player.analytics;
            analytics.sendEvent(analytics.createEventTime((PeriodKey)analytics.queue.currentPeriod), 1013, new EventAction(23));
            break;
         }
         // Forwards the session event to the owner's event dispatcher. If that dispatcher has no
         // handler, the event is dropped.
         case 2: {
            PostHolder poster = (PostHolder)this.target;
            SessionEvent event = (SessionEvent)this.payload;
            SessionHolder holder = ((Owner)poster.target).eventDispatcher;
            Handler handler = holder.handler;
            if (handler != null) {
               handler.post(new SessionTask(holder, event, 2));
            }
            break;
         }
         case 3:
            PlayerView.setArtworkBitmap((PlayerView)this.target, (Bitmap)this.payload);
            break;
         // The request's URI must already have a tracker entry, because the looked-up entry is
         // used directly and reloaded.
         case 4: {
            SourceHolder holder = (SourceHolder)this.target;
            SourceRequest request = (SourceRequest)this.payload;
            PostHolder callback = holder.callback;
            Uri uri = request.uri;
            ((Loader)callback.target).tracker.entries.get(uri).reload(true);
            break;
         }
         // Clears the in-progress mark on the entry, then starts a new load of the payload URI.
         case 5: {
            CacheEntry entry = (CacheEntry)this.target;
            Uri uri = (Uri)this.payload;
            entry.loading = false;
            entry.load(uri);
            break;
         }
         // Types 6, 7 and 10 are plain callback deliveries: the payload, or for type 10 the
         // provider's current value, goes to the target.
         case 6:
            ((OutputCallback)this.target).accept(this.payload);
            break;
         case 7:
            ((Listener)this.target).onOutput((Output)this.payload);
            break;
         // The new tracks are stored on the player before listeners get event 25, so a listener
         // that reads currentTracks sees the new value.
         case 8: {
            SessionHolder holder = (SessionHolder)this.target;
            Tracks tracks = (Tracks)this.payload;
            PlayerRef ref = holder.listener;
            PlayerCore core = ref.player;
            core.currentTracks = tracks;
            core.listeners.sendEvent(25, new TracksEvent(tracks));
            break;
         }
         case 9:
            this.dispatchCountersEvent();
            break;
         case 10: {
            Provider provider = (Provider)this.target;
            ((Consumer)this.payload).accept(provider.get());
            break;
         }
         // Swaps in a surface built on the new texture. The holder fields are replaced and every
         // listening player is switched over before the previous texture and surface are released,
         // so no player is left pointing at a released surface.
         case 11: {
            SurfaceHolder holder = (SurfaceHolder)this.target;
            SurfaceTexture texture = (SurfaceTexture)this.payload;
            SurfaceTexture oldTexture = holder.surfaceTexture;
            Surface oldSurface = holder.surface;
            Surface surface = new Surface(texture);
            holder.surfaceTexture = texture;
            holder.surface = surface;

            for (PlayerRef ref : holder.listeners) {
               ref.player.setSurface(surface);
            }

            if (oldTexture != null) {
               oldTexture.release();
            }

            if (oldSurface != null) {
               oldSurface.release();
            }
            break;
         }
         default: {
            DeviceSocket socket = (DeviceSocket)this.target;
            Message message = (Message)this.payload;
            // Messages arriving after the socket is closed are dropped.
            if (!socket.closed) {
               PairingDialog callback = socket.callback;
               // The dispatch label lets nested branches leave all message handling at once. A
               // plain break inside the type switch further down only leaves that switch and falls
               // through to playlist handling.
               dispatch: switch (callback.kind) {
               // At kind 9 the message is passed to the sink as it is; every other kind handles it
               // as a link protocol message.
               case 9:
                  ((Function1)callback.target).invoke(new SocketFrame.Message(new SocketMessage(message)));
                  break;
               default: {
                  // Shared empty set, used as the default for missing previous subtitle ids and
                  // missing pending confirmations.
                  Set empty = SetsKt.emptySet();
                  String type = message.type;
                  DeviceLink link = (DeviceLink)callback.target;
                  CoroutineScope scope = link.scope;
                  // Only messages from the link's current active socket are handled; those from
                  // any other socket are ignored.
                  if (socket == link.socket) {
                     AppContainer container = link.container;
                     CredentialStore credentials = container.credentialStore;
                     PlaybackController playback = container.mediaPlayer;
                     DeviceLink outgoing = container.sessionManager;
                     // Updated for every message from the active socket, pings and unknown types
                     // included, before the type is looked at.
                     link.lastActivity = SystemClock.elapsedRealtime();
                     JSONObject body = message.body;
                     // hash codes of "server.ping", "auth.ok" and "error"
                     int hash = type.hashCode();
                     // Each hash test is confirmed with equals because different strings can share
                     // a hash code. server.ping needs nothing beyond the activity update, and any
                     // type matching none of the three goes on to the string switch below.
                     if (hash != -803955395) {
                        if (hash != -646571038) {
                           if (hash == 96784904 && type.equals("error")) {
                              // Errors are only logged; the link state is left unchanged.
                              Log.w("TeleRemote", "server rejected a message: " + body.optString("code"));
                              break;
                           }
                        } else if (type.equals("auth.ok")) {
                           // A successful auth resets the retry counter, marks the link online and
                           // starts the two timer jobs.
                           link.attemptCount = 0;
                           link.state.setValue(ConnectionOnline.INSTANCE);
                           long heartbeatSecs = body.optLong("heartbeat_interval_secs", 30L);
                           // The heartbeat is clamped to at least 5 s, and the offline timeout to
                           // at least the heartbeat. For example, a heartbeat of 2 and a timeout
                           // of 3 become 5 and 5.
                           if (heartbeatSecs < 5L) {
                              heartbeatSecs = 5L;
                           }

                           long offlineSecs = body.optLong("offline_timeout_secs", 90L);
                           if (offlineSecs < heartbeatSecs) {
                              offlineSecs = heartbeatSecs;
                           }

                           long millisPerSecond = 1000;
                           // One job runs on the heartbeat period. The other uses the offline
                           // timeout plus the heartbeat, so with the defaults of 30 and 90 its
                           // window is 120,000 ms.
                           link.heartbeatJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ConnectionWatchdog(heartbeatSecs * millisPerSecond, link, null, 1));
                           link.watchdogJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ConnectionWatchdog(link, (offlineSecs + heartbeatSecs) * millisPerSecond, null));
                           JSONObject capabilities = new JSONObject();
                           // Capabilities announced to the server: the player features it
                           // supports, plus the subtitle formats and HTTP auth schemes it accepts.
                           JSONObject features = (new JSONObject()).put("seek", true).put("volume", true).put("mute", true).put("system_volume", false).put("subtitle_formats", JsonKt.toJsonArray(ArraysKt.toList(new String[]{"srt", "vtt"}))).put("subtitle_delay", false).put("subtitle_size", false).put("subtitle_position", false).put("http_auth", JsonKt.toJsonArray(ArraysKt.toList(new String[]{"basic", "digest"})));
                           JSONObject versioned = features.put("app_version", "0.2.0");
                           JSONObject capabilitiesMessage = capabilities.put("capabilities", versioned);
                           outgoing.forwardEvent("device.capabilities", capabilitiesMessage);
                           playback.publishState(true);
                           container.resendPendingSubtitleConfirmations();
                           DeviceCredential credential = credentials.load();
                           // Without a stored credential, no remote call is started.
                           if (credential != null) {
                              String token = credential.token;
                              BuildersKt.launch(container.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RemoteCallCoroutine(container, token, null, 4));
                           }
                           break;
                        }
                     } else if (type.equals("server.ping")) {
                        break;
                     }

                     // Only the two playlist types reach the code after this switch. Their cases
                     // use a plain break, which exits just this switch, while every other case
                     // leaves with break dispatch.
                     FileRepository files = container.settingsStore;
                     switch (type) {
                        case "device.unpair": {
                           outgoing.forwardEvent("device.unpair.ack", new JSONObject());
                           // The ack is sent before the reset. A reason of requested_by_device
                           // maps to DISCONNECTED; any other reason, or none, maps to
                           // DEVICE_REMOVED.
                           container.resetToPairing(Intrinsics.areEqual(JsonKt.optStringOrNull(body, "reason"), "requested_by_device") ? ErrorReason.DISCONNECTED : ErrorReason.DEVICE_REMOVED);
                           break dispatch;
                        }
                        case "playlist.updated":
                           break;
                        case "device.credential.rotated": {
                           // Rotation is ignored unless both id and token are present, and a
                           // missing version is stored as 0. The new token is saved and also
                           // copied to the outgoing link.
                           String deviceId = JsonKt.optStringOrNull(body, "device_id");
                           if (deviceId == null) {
                              break dispatch;
                           }

                           String deviceToken = JsonKt.optStringOrNull(body, "device_token");
                           if (deviceToken == null) {
                              break dispatch;
                           }

                           long version = body.optLong("credential_version", 0L);
                           credentials.save(new DeviceCredential(deviceId, deviceToken, version));
                           outgoing.deviceToken = deviceToken;
                           break dispatch;
                        }
                        case "player.command": {
                           CommandClient commands = container.commandClient;
                           LimitedMap seen = commands.seenCommands;
                           String commandId = JsonKt.optStringOrNull(body, "command_id");
                           String action;
                           PlaybackEvent command;
                           // A command needs both command_id and action. data defaults to an empty
                           // object, and expires_at is parsed into a deadline that may be null.
                           if (commandId != null && (action = JsonKt.optStringOrNull(body, "action")) != null) {
                              JSONObject data = body.optJSONObject("data");
                              JSONObject arguments = data == null ? new JSONObject() : data;
                              Long expiresAt = ExpiryParser.parse(JsonKt.optStringOrNull(body, "expires_at"));
                              command = new PlaybackEvent(commandId, action, arguments, expiresAt);
                           } else {
                              command = null;
                           }

                           if (command == null) {
                              break dispatch;
                           }

                           String id = command.id;
                           ActionHandler sender = (ActionHandler)commands.sender;
                           JSONObject ack = (new JSONObject()).put("command_id", id);
                           // The ack is sent before the duplicate and expiry checks, so repeated
                           // and expired commands are still acknowledged.
                           sender.invoke("command.ack", ack);
                           // commands already seen are acknowledged again but not run twice
                           if (seen.containsKey(id)) {
                              break dispatch;
                           }

                           // The id is recorded before the expiry check, so an expired command
                           // stays marked as seen and a resend with the same id is not run.
                           seen.put(id, Unit.INSTANCE);
                           Long deadline = command.expiresAt;
                           // With no deadline the command always runs; otherwise it is dropped
                           // once the clock has passed the deadline.
                           if (deadline != null && commands.clock.now() > deadline) {
                              break dispatch;
                           }

                           BuildersKt.launch(commands.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RemoteCallCoroutine(command, commands, null, 3));
                           break dispatch;
                        }
                        case "playlist.snapshot":
                           break;
                        default:
                           break dispatch;
                     }

                     // If the body does not parse into a playlist, handling ends with no ack.
                     Playlist playlist = JsonKt.parsePlaylist(body);
                     if (playlist == null) {
                        break;
                     }

                     long revision = playlist.revision;
                     boolean snapshot = type.equals("playlist.snapshot");
                     LinkedHashMap<String, Job> downloads = files.downloads;
                     PrefsHolder storage = files.storage;
                     SharedPreferences prefs = storage.prefs;
                     DiskCache cache = files.diskCache;
                     MutableStateFlow state = files.playlistState;
                     Playlist previous = (Playlist)state.getValue();
                     // updates older than the stored revision are ignored, snapshots always apply
                     if (!snapshot && previous != null && revision <= previous.revision) {
                        break;
                     }

                     Set currentIds = playlist.subtitleIds();
                     Set previousIds;
                     if (previous != null) {
                        previousIds = previous.subtitleIds();
                     } else {
                        previousIds = null;
                     }

                     if (previousIds == null) {
                        previousIds = empty;
                     }

                     // Cached file names without extension are treated as subtitle ids, so files
                     // on disk that no playlist references are pruned as well.
                     Iterable cached = cache.files();
                     int capacity = CollectionsKt.collectionSizeOrDefault(cached, 10);
                     ArrayList cachedIds = new ArrayList<>(capacity);

                     for (File file : (Iterable<File>)cached) {
                        cachedIds.add(FilesKt.getNameWithoutExtension(file));
                     }

                     // subtitles known before or on disk that the new playlist no longer references
                     Set removedIds = SetsKt.minus(SetsKt.plus(previousIds, CollectionsKt.toSet(cachedIds)), currentIds);
                     // The new playlist is saved and published before pruning and fetching start.
                     storage.save(playlist);
                     state.setValue(playlist);
                     if (!removedIds.isEmpty()) {
                        // For each removed id, any tracked download is taken out of the map and
                        // cancelled, then every cached file with that base name is deleted.
                        for (String removedId : (Set<String>)removedIds) {
                           Job job = downloads.remove(removedId);
                           if (job != null) {
                              job.cancel(null);
                           }

                           Iterable candidates = cache.files();
                           ArrayList matching = new ArrayList<>();
                           for (Object candidate : candidates) {
                              if (FilesKt.getNameWithoutExtension((File)candidate).equals(removedId)) {
                                 matching.add(candidate);
                              }
                           }

                           int count = matching.size();
                           int position = 0;
                           while (position < count) {
                              Object candidate = matching.get(position);
                              position++;
                              ((File)candidate).delete();
                           }
                        }

                        // Removed ids are merged into the stored pending_subtitle_confirmations
                        // set. A new set is built rather than changing the one getStringSet
                        // returned, and apply writes it asynchronously.
                        SharedPreferences.Editor editor = prefs.edit();
                        Set<String> pending = prefs.getStringSet("pending_subtitle_confirmations", empty);
                        editor.putStringSet("pending_subtitle_confirmations", SetsKt.plus(CollectionsKt.toSet(pending != null ? pending : empty), removedIds)).apply();
                     }

                     // Collects subtitle refs in playlist order, then keeps the first ref for each
                     // id. For example, items with subtitles a, b, a yield a, b.
                     Iterable items = playlist.items;
                     ArrayList subtitles = new ArrayList<>();
                     for (PlaylistItem item : (Iterable<PlaylistItem>)items) {
                        SubtitleRef subtitle = item.subtitle;
                        if (subtitle != null) {
                           subtitles.add(subtitle);
                        }
                     }

                     HashSet seenIds = new HashSet<>();
                     ArrayList unique = new ArrayList<>();
                     int total = subtitles.size();
                     int index = 0;
                     while (index < total) {
                        Object entry = subtitles.get(index);
                        index++;
                        if (seenIds.add(((SubtitleRef)entry).id)) {
                           unique.add(entry);
                        }
                     }

                     // A subtitle is queued only if the cache has no file for it and no active
                     // download exists for its id. A finished or cancelled job left in the map
                     // does not block a new fetch.
                     ArrayList missing = new ArrayList<>();
                     int uniqueCount = unique.size();
                     int uniqueIndex = 0;
                     while (uniqueIndex < uniqueCount) {
                        Object entry = unique.get(uniqueIndex);
                        uniqueIndex++;
                        SubtitleRef subtitle = (SubtitleRef)entry;
                        if (cache.find(subtitle.id) == null) {
                           Job download = downloads.get(subtitle.id);
                           if (download != null && download.isActive()) {
                              continue;
                           }

                           missing.add(entry);
                        }
                     }

                     if (!missing.isEmpty()) {
                        // All missing subtitles go to a single fetch coroutine in the repository
                        // scope.
                        BuildersKt.launch(files.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubtitleFetchCoroutine(missing, files, null));
                     }

                     // The ack carries the applied revision. The player then gets the repository's
                     // current playlist, and pending confirmations are resent; the stored set now
                     // includes any ids removed above.
                     JSONObject ack = (new JSONObject()).put("revision", revision);
                     outgoing.forwardEvent("playlist.ack", ack);
                     playback.setPlaylist(files.currentPlaylist.getValue());
                     container.resendPendingSubtitleConfirmations();
                  }
                  break;
               }
               }
            }
            break;
         }
         }
      } catch (Throwable thrown) {
         // JSONObject.put declares JSONException; it is passed on unchanged
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Lets a checked throwable escape run, whose signature declares none. The cast to T is
    * unchecked and erased, so the original throwable is thrown as is; the RuntimeException return
    * type only lets the caller write throw.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
