/*
 * Bundles several jobs in one class, each set up by its own constructor, and the untyped fields
 * view, context, cache and state hold different objects for each job. The pairing and home
 * constructors keep a screen binding and its Context, and updatePairing or updateStatus turns the
 * current PairingState or ConnectionState into status text and an indicator color. The kind-4
 * constructor prepares decode, which parses bitmap-subtitle sections, optionally zlib-compressed,
 * into cues. Other kinds prepare pick, a memoized weighted random choice among endpoints not
 * blocked by expiry maps. Each method casts the fields to its own job's types.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ListAdapterConfig;

import app.core.SubtitleDecodeHelper;

import app.databinding.HomeScreenBinding;
import app.databinding.PairingScreenBinding;

import collect.Lazy;
import collect.ListCursor;
import collect.RandomUtils;
import collect.Registry;

import compare.EndpointComparator;

import app.remote.ConnectingState;
import app.remote.ConnectionConnecting;
import app.remote.ConnectionOnline;
import app.remote.ConnectionReplaced;
import app.remote.ConnectionRetrying;
import app.remote.ConnectionState;

import app.model.ui.PlaybackController;

import data.Holder;

import decoder.SubtitleState;

import di.Dependency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.Inflater;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import app.widget.ActionClickListener;

import media.BufferUtil;
import media.OutputCallback;
import media.ParsableBuffer;

import app.pairing.PairingCountdown;
import app.pairing.PairingError;
import app.pairing.PairingIdle;
import app.pairing.PairingState;

import routing.Endpoint;

import subtitle.SubtitleDecoder;
import subtitle.SubtitleInputBuffer;
import subtitle.SubtitleInputOptions;
import subtitle.SubtitleOutput;

import text.SubtitleCue;

import tv.teleremote.ir.R;

public final class HomePresenter implements SubtitleDecoder {
    /**
     * Depending on the constructor, this is a boolean[holder.size], a Dependency, the
     * PlaylistAdapter, the SubtitleState, or the picker's memo map keyed by group lists. The
     * pairing constructor leaves it null.
     */
    public Object cache;
    /**
     * Depending on the constructor, this is the flags array, a Dependency, the Context of the
     * binding's root view, the inflate output buffer, or the map from group to expiry time.
     */
    public final Object context;
    /**
     * Depending on the constructor, this is a boolean[holder.size], a Dependency, the current
     * PairingState or ConnectionState, the Inflater that decode creates lazily, or the picker's
     * Random.
     */
    public Object state;
    /**
     * Depending on the constructor, this is the Holder, a Lazy, the screen binding, the raw
     * subtitle input buffer, or the map from endpoint id to expiry time.
     */
    public Object view;

    public HomePresenter(Holder holder, boolean[] flags) {
        this.view = holder;
        this.context = flags;
        // Both boolean arrays get the holder's size; the flags array is kept as given.
        int size = holder.size;
        this.cache = new boolean[size];
        this.state = new boolean[size];
    }

    public HomePresenter(Registry registry, Dependency contextDependency, Dependency cacheDependency, Dependency stateDependency) {
        Lazy lazy;
        // A null registry falls back to the shared Registry.EMPTY_LAZY instead of wrapping it with
        // Lazy.of.
        if (registry != null) {
            lazy = Lazy.of(registry);
        } else {
            ListCursor emptyCursor = Lazy.EMPTY_CURSOR;
            lazy = Registry.EMPTY_LAZY;
        }
        this.view = lazy;
        this.context = contextDependency;
        this.cache = cacheDependency;
        this.state = stateDependency;
    }

    public HomePresenter(PairingScreenBinding pairingScreenBinding) {
        this.view = pairingScreenBinding;
        Object context = pairingScreenBinding.root.getContext();
        this.context = context;
        // Starts idle, so an updatePairing call before any state change shows the loading text.
        this.state = PairingIdle.INSTANCE;
        pairingScreenBinding.versionText.setText(((Context) context).getString(R.string.app_version, "0.2.0"));
        View gradientView = pairingScreenBinding.gradientView;
        int purpleRes = R.color.purple;
        int resolvedColor = ((Context) context).getColor(purpleRes);
        int cyanRes = R.color.cyan;
        // The gradient listener receives purple and cyan as color ints resolved from the context,
        // not as resource ids.
        gradientView.addOnLayoutChangeListener(new GradientLayoutListener(resolvedColor, ((Context) context).getColor(cyanRes)));
    }

    public HomePresenter(HomeScreenBinding homeScreenBinding, PlaybackController player, Function0 onPrimaryClick, Function0 onSecondaryClick) {
        this.view = homeScreenBinding;
        this.context = homeScreenBinding.root.getContext();
        // The adapter is built with config kind 2 and the player, and is kept in cache.
        PlaylistAdapter playlistAdapter = new PlaylistAdapter(new ListAdapterConfig(2, player));
        this.cache = playlistAdapter;
        // Starts as connecting, so an updateStatus call before any state change shows the
        // connecting label in the connecting color.
        this.state = ConnectionConnecting.INSTANCE;
        RecyclerView recyclerView = homeScreenBinding.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager((Context) this.context));
        recyclerView.setAdapter(playlistAdapter);
        recyclerView.setItemAnimator(null);
        // Each button runs its Function0 through an ActionClickListener, of kind 5 for the primary
        // button and kind 6 for the secondary.
        homeScreenBinding.primaryButton.setOnClickListener(new ActionClickListener(5, onPrimaryClick));
        homeScreenBinding.secondaryButton.setOnClickListener(new ActionClickListener(6, onSecondaryClick));
    }

    /**
     * 4 sets up the subtitle decoder: an input buffer, an inflate buffer and the per-display
     * state. Any other value sets up the endpoint picker: id expiries, group expiries, a memo of
     * picks, and a Random.
     */
    public HomePresenter(int kind) {
        switch (kind) {
            case 4:
                this.view = new ParsableBuffer();
                this.context = new ParsableBuffer();
                // state stays null here; decode creates the Inflater only when it first meets
                // compressed input.
                this.cache = new SubtitleState();
                return;
            default:
                Random random = new Random();
                this.cache = new HashMap();
                this.state = random;
                this.view = new HashMap();
                this.context = new HashMap();
                return;
        }
    }

    /**
     * Prunes expired entries from both expiry maps, then keeps, in input order, each endpoint
     * whose id and group are both absent from them. An entry whose expiry equals now is already
     * pruned, so its endpoint is available again.
     */
    public ArrayList filterAvailable(List endpoints) {
        // Expiry values are compared against elapsedRealtime, so they must be stored on that same
        // clock, in milliseconds since boot.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        HashMap idExpiries = (HashMap) this.view;
        pruneExpired(elapsedRealtime, idExpiries);
        HashMap groupExpiries = (HashMap) this.context;
        pruneExpired(elapsedRealtime, groupExpiries);
        ArrayList available = new ArrayList();
        for (int i = 0; i < endpoints.size(); i++) {
            Endpoint endpoint = (Endpoint) endpoints.get(i);
            if (!idExpiries.containsKey(endpoint.id) && !groupExpiries.containsKey(endpoint.group)) {
                available.add(endpoint);
            }
        }
        return available;
    }

    /**
     * Does nothing; decode clears its SubtitleState at the start of every call.
     */
    @Override
    public void reset() {
    }

    /**
     * Renders the pairing screen from the PairingState in state: a status string and indicator
     * color for each variant, plus, for countdowns, the progress bar and expiry text. now must be
     * on the same clock as the countdown's startedAt and expiresAt.
     */
    public void updatePairing(long now) {
        Integer connectingColor = R.color.status_connecting;
        PairingScreenBinding binding = (PairingScreenBinding) this.view;
        Context context = (Context) this.context;
        PairingState pairingState = (PairingState) this.state;
        kotlin.Pair<String, Integer> label;
        if (Intrinsics.areEqual(pairingState, PairingIdle.INSTANCE)) {
            String status = context.getString(R.string.pairing_loading);
            label = new kotlin.Pair<>(status, connectingColor);
        } else if (pairingState instanceof PairingCountdown) {
            PairingCountdown countdown = (PairingCountdown) pairingState;
            long expiresAt = countdown.expiresAt;
            // The span is raised to at least 1 so that equal start and expiry times cannot divide
            // by zero.
            long total = expiresAt - countdown.startedAt;
            if (total < 1L) {
                total = 1L;
            }
            // remaining is clamped into 0..total, so the progress stays within 0..1000 per mille.
            // For example, startedAt 0, expiresAt 60000 and now 15000 give remaining 45000 and
            // progress 750.
            long remaining = RangesKt.coerceIn(expiresAt - now, 0L, total);
            binding.progressBar.setProgress((int) (1000 * remaining / total));
            TextView expiresText = binding.expiresText;
            Configuration configuration = context.getResources().getConfiguration();
            Locale locale;
            // API 24 and later read the first configured locale; older versions use the single
            // locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = configuration.getLocales().get(0);
            } else {
                locale = configuration.locale;
            }
            expiresText.setText(context.getString(R.string.pairing_expires, DurationFormatter.formatDuration(remaining, locale)));
            // A connected countdown shows the waiting text in the online color; otherwise it shows
            // the reconnecting text in the connecting color.
            if (countdown.connected) {
                String status = context.getString(R.string.pairing_waiting);
                Integer onlineColor = R.color.status_online;
                label = new kotlin.Pair<>(status, onlineColor);
            } else {
                String status = context.getString(R.string.pairing_reconnecting);
                label = new kotlin.Pair<>(status, connectingColor);
            }
        } else {
            if (!(pairingState instanceof PairingError)) {
                throw new NoWhenBranchMatchedException();
            }
            PairingError error = (PairingError) pairingState;
            // This uses elapsedRealtime rather than now. Seconds are truncated and then clamped at
            // 0, so a retryAt 4500 ms ahead shows 4.
            long secondsLeft = (error.retryAt - SystemClock.elapsedRealtime()) / 1000;
            int retrySeconds = (int) (secondsLeft < 0L ? 0L : secondsLeft);
            // The reason's ordinal picks the message: 0 network, 1 rate limited, 2 server with its
            // message, where null becomes empty. Any other ordinal throws.
            int ordinal = error.reason.ordinal();
            String status;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        throw new NoWhenBranchMatchedException();
                    }
                    String serverMessage = error.message;
                    status = context.getString(R.string.pairing_error_server, serverMessage == null ? "" : serverMessage, Integer.valueOf(retrySeconds));
                } else {
                    status = context.getString(R.string.pairing_error_rate_limited, Integer.valueOf(retrySeconds));
                }
            } else {
                status = context.getString(R.string.pairing_error_network, Integer.valueOf(retrySeconds));
            }
            Integer offlineColor = R.color.status_offline;
            label = new kotlin.Pair<>(status, offlineColor);
        }
        // Every branch ends here: statusText gets the text, and the indicator's background tint
        // gets the color resolved from the resource id.
        String text = label.getFirst();
        int colorRes = label.getSecond();
        binding.statusText.setText(text);
        View statusIndicator = binding.statusIndicator;
        statusIndicator.setBackgroundTintList(ColorStateList.valueOf(context.getColor(colorRes)));
    }

    /**
     * Renders the home screen status from the ConnectionState in state. Unlike updatePairing, it
     * takes no time argument and reads elapsedRealtime itself.
     */
    public void updateStatus() {
        HomeScreenBinding binding = (HomeScreenBinding) this.view;
        Integer connectingColor = R.color.status_connecting;
        Integer offlineColor = R.color.status_offline;
        Context context = (Context) this.context;
        ConnectionState connectionState = (ConnectionState) this.state;
        kotlin.Pair<String, Integer> label;
        if (Intrinsics.areEqual(connectionState, ConnectionOnline.INSTANCE)) {
            String status = context.getString(R.string.status_online);
            Integer onlineColor = R.color.status_online;
            label = new kotlin.Pair<>(status, onlineColor);
        } else if (Intrinsics.areEqual(connectionState, ConnectionConnecting.INSTANCE)) {
            String status = context.getString(R.string.status_connecting);
            label = new kotlin.Pair<>(status, connectingColor);
        } else if (connectionState instanceof ConnectingState) {
            // A ConnectingState with attempt above 0 shows reconnecting in the offline color; with
            // attempt 0 it looks the same as ConnectionConnecting.
            if (((ConnectingState) connectionState).attempt > 0) {
                String status = context.getString(R.string.status_reconnecting);
                label = new kotlin.Pair<>(status, offlineColor);
            } else {
                String status = context.getString(R.string.status_connecting);
                label = new kotlin.Pair<>(status, connectingColor);
            }
        } else if (Intrinsics.areEqual(connectionState, ConnectionReplaced.INSTANCE)) {
            String status = context.getString(R.string.status_replaced);
            label = new kotlin.Pair<>(status, offlineColor);
        } else {
            if (!(connectionState instanceof ConnectionRetrying)) {
                throw new NoWhenBranchMatchedException();
            }
            // seconds until the retry, rounded up
            long seconds = (((ConnectionRetrying) connectionState).retryAt - SystemClock.elapsedRealtime() + 999) / 1000;
            // For example, a retryAt 1001 ms ahead gives (1001 + 999) / 1000 = 2 seconds, and a
            // retryAt already past shows 0.
            String status = context.getString(R.string.status_retrying, Integer.valueOf((int) (seconds < 0L ? 0L : seconds)));
            label = new kotlin.Pair<>(status, offlineColor);
        }
        String text = label.getFirst();
        int colorRes = label.getSecond();
        binding.statusText.setText(text);
        View statusIndicator = binding.statusIndicator;
        statusIndicator.setBackgroundTintList(ColorStateList.valueOf(context.getColor(colorRes)));
    }

    @Override
    public void decode(byte[] data, int offset, int length, SubtitleInputOptions subtitleInputOptions, OutputCallback output) {
        SubtitleState subtitleState = (SubtitleState) this.cache;
        ParsableBuffer parsableBuffer = (ParsableBuffer) this.view;
        // The second argument is an end index, so parsing covers offset up to offset + length.
        parsableBuffer.setData(data, offset + length);
        parsableBuffer.setPosition(offset);
        ParsableBuffer inflatedBuffer = (ParsableBuffer) this.context;
        // inflate the payload when it starts with a zlib header
        if (parsableBuffer.bytesLeft() > 0 && (parsableBuffer.data[parsableBuffer.position] & 0xff) == 120) {
            // The Inflater is created on the first compressed payload and kept in state for later
            // calls.
            if (this.state == null) {
                this.state = new Inflater();
            }
            // On success, parsing continues over the inflated bytes; otherwise the raw bytes are
            // parsed as they are.
            if (BufferUtil.inflate(parsableBuffer, inflatedBuffer, (Inflater) this.state)) {
                parsableBuffer.setData(inflatedBuffer.data, inflatedBuffer.limit);
            }
        }
        // Clears all collected fields first, so a cue can only come from sections within this one
        // sample.
        subtitleState.frameWidth = 0;
        int[] colors = subtitleState.colors;
        ParsableBuffer bitmapBuffer = subtitleState.buffer;
        subtitleState.frameHeight = 0;
        subtitleState.offsetX = 0;
        subtitleState.offsetY = 0;
        subtitleState.bitmapWidth = 0;
        subtitleState.bitmapHeight = 0;
        bitmapBuffer.setLimit(0);
        subtitleState.hasPalette = false;
        ArrayList cues = new ArrayList();
        // Each section needs a 3-byte header, a 1-byte type and a 2-byte length; fewer trailing
        // bytes are ignored.
        while (parsableBuffer.bytesLeft() >= 3) {
            int limit = parsableBuffer.limit;
            int sectionType = parsableBuffer.readUnsignedByte();
            int sectionLength = parsableBuffer.readUnsignedShort();
            int sectionEnd = parsableBuffer.position + sectionLength;
            SubtitleCue subtitleCue;
            // A section claiming to run past the limit jumps the position to the limit, which ends
            // the loop.
            if (sectionEnd > limit) {
                parsableBuffer.setPosition(limit);
                subtitleCue = null;
            } else {
                // Sections other than 128 only update state and produce no cue; unknown types are
                // skipped whole.
                if (sectionType != 128) {
                    switch (sectionType) {
                        case 20:
                            {
                                // palette entries: index, Y, Cr, Cb, alpha
                                if (sectionLength % 5 != 2) {
                                    break;
                                }
                                // The length must be 2 plus 5 per entry, and those 2 leading bytes
                                // are skipped. For example, length 17 holds 17 / 5 = 3 entries.
                                parsableBuffer.skipBytes(2);
                                // A new palette replaces the old one; indexes it does not list
                                // become 0, which is fully transparent.
                                Arrays.fill(colors, 0);
                                int entryCount = sectionLength / 5;
                                for (int i = 0; i < entryCount; i++) {
                                    int index = parsableBuffer.readUnsignedByte();
                                    int y = parsableBuffer.readUnsignedByte();
                                    int cr = parsableBuffer.readUnsignedByte();
                                    int cb = parsableBuffer.readUnsignedByte();
                                    int alpha = parsableBuffer.readUnsignedByte();
                                    double luma = y;
                                    double crOffset = cr - 128;
                                    double cbOffset = cb - 128;
                                    // Converts YCrCb to ARGB with each channel clamped to 0..255.
                                    // For example, Y 128, Cr 128, Cb 128 and alpha 255 give
                                    // 0xFF808080.
                                    colors[index] = BufferUtil.clamp((int) (1.402 * crOffset + luma), 0, 255) << 16 | alpha << 24
                                            | BufferUtil.clamp((int) (luma - 0.34414 * cbOffset - crOffset * 0.71414), 0, 255) << 8
                                            | BufferUtil.clamp((int) (cbOffset * 1.772 + luma), 0, 255);
                                }
                                // hasPalette is one of the conditions a type-128 section checks
                                // before building a cue.
                                subtitleState.hasPalette = true;
                                break;
                            }
                        case 21:
                            {
                                // bitmap data, possibly split across several sections
                                if (sectionLength < 4) {
                                    break;
                                }
                                // Skips 3 bytes; the top bit of the 4th marks the first part of a
                                // bitmap, which carries a 3-byte total length, the width and the
                                // height.
                                parsableBuffer.skipBytes(3);
                                boolean hasHeader = (0x80 & parsableBuffer.readUnsignedByte()) != 0;
                                int remaining = sectionLength - 4;
                                if (hasHeader) {
                                    if (remaining < 7) {
                                        break;
                                    }
                                    int totalLength = parsableBuffer.readUnsignedInt24();
                                    if (totalLength < 4) {
                                        break;
                                    }
                                    subtitleState.bitmapWidth = parsableBuffer.readUnsignedShort();
                                    subtitleState.bitmapHeight = parsableBuffer.readUnsignedShort();
                                    // The total length counts the 4 size bytes, so a total of 1004
                                    // leaves a pixel data limit of 1000.
                                    totalLength -= 4;
                                    bitmapBuffer.setLimit(totalLength);
                                    // 11 is the 4 bytes already read plus the 7 header bytes.
                                    remaining = sectionLength - 11;
                                }
                                int bitmapPosition = bitmapBuffer.position;
                                int bitmapLimit = bitmapBuffer.limit;
                                // Copies at most what still fits below the limit and drops any
                                // extra. A part arriving with no earlier header copies nothing,
                                // because the limit is still 0.
                                if (bitmapPosition < bitmapLimit && remaining > 0) {
                                    int copyLength = Math.min(remaining, bitmapLimit - bitmapPosition);
                                    parsableBuffer.readBytes(bitmapBuffer.data, bitmapPosition, copyLength);
                                    bitmapBuffer.setPosition(bitmapPosition + copyLength);
                                }
                                break;
                            }
                        case 22:
                            // The section holds the frame width and height, 11 skipped bytes, then
                            // the bitmap's x and y offset: 2 + 2 + 11 + 2 + 2 = 19 bytes.
                            if (sectionLength < 19) {
                                break;
                            }
                            subtitleState.frameWidth = parsableBuffer.readUnsignedShort();
                            subtitleState.frameHeight = parsableBuffer.readUnsignedShort();
                            parsableBuffer.skipBytes(11);
                            subtitleState.offsetX = parsableBuffer.readUnsignedShort();
                            subtitleState.offsetY = parsableBuffer.readUnsignedShort();
                            break;
                        default:
                            break;
                    }
                    subtitleCue = null;
                } else {
                    // builds a cue from the collected sections, then clears them
                    int bitmapLimit;
                    // A cue is built only when the frame size, the bitmap size, complete bitmap
                    // data (position equal to the limit) and a palette are all present. With 300
                    // data bytes, up to 300 × 5462 pixels pass the size check.
                    if (subtitleState.frameWidth != 0 && subtitleState.frameHeight != 0 && subtitleState.bitmapWidth != 0
                            && subtitleState.bitmapHeight != 0 && (bitmapLimit = bitmapBuffer.limit) != 0
                            && bitmapBuffer.position == bitmapLimit && subtitleState.hasPalette
                            // each encoded run of up to 0x3fff pixels takes at least three bytes
                            && (long) subtitleState.bitmapWidth * subtitleState.bitmapHeight <= (long) bitmapLimit * (0x3fff / 3 + 1)) {
                        // Rewinds so the run-length data is decoded from its first byte.
                        bitmapBuffer.setPosition(0);
                        int pixelCount = subtitleState.bitmapWidth * subtitleState.bitmapHeight;
                        int[] pixels = new int[pixelCount];
                        int pixelIndex = 0;
                        // Decoding stops at the pixel count or at the end of the data; pixels not
                        // reached stay 0, which is transparent.
                        while (pixelIndex < pixelCount && bitmapBuffer.bytesLeft() > 0) {
                            int colorIndex = bitmapBuffer.readUnsignedByte();
                            int nextIndex;
                            // A nonzero byte is a single pixel of that palette color.
                            if (colorIndex != 0) {
                                nextIndex = pixelIndex + 1;
                                pixels[pixelIndex] = colors[colorIndex];
                            } else {
                                int runFlags = bitmapBuffer.readUnsignedByte();
                                if (runFlags == 0) {
                                    // The pair 00 00 adds no pixels, and decoding moves on to the
                                    // next byte.
                                    continue;
                                }
                                // Bit 0x40 selects a 14-bit length made of the low 6 bits and the
                                // next byte; otherwise the low 6 bits are the length. Bit 0x80
                                // reads the color index from a following byte; otherwise palette
                                // entry 0 is used. For example, 00 4A 10 is 0x0A10 = 2576 pixels
                                // of color 0.
                                int runLength = (runFlags & 0x40) == 0 ? runFlags & 0x3f : (runFlags & 0x3f) << 8 | bitmapBuffer.readUnsignedByte();
                                int runColor = (runFlags & 0x80) == 0 ? colors[0] : colors[bitmapBuffer.readUnsignedByte()];
                                // Runs are cut at the pixel count, so an overlong run cannot write
                                // past the array.
                                nextIndex = Math.min(runLength + pixelIndex, pixelCount);
                                Arrays.fill(pixels, pixelIndex, nextIndex, runColor);
                            }
                            pixelIndex = nextIndex;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(pixels, subtitleState.bitmapWidth, subtitleState.bitmapHeight, Bitmap.Config.ARGB_8888);
                        float offsetX = subtitleState.offsetX;
                        float frameWidth = subtitleState.frameWidth;
                        float offsetY = subtitleState.offsetY;
                        float frameHeight = subtitleState.frameHeight;
                        // Position and size are fractions of the frame; for example, offsetX 480
                        // in a 1920-wide frame gives 0.25.
                        float widthFraction = subtitleState.bitmapWidth / frameWidth;
                        float heightFraction = subtitleState.bitmapHeight / frameHeight;
                        subtitleCue = new SubtitleCue(null, null, null, bitmap, offsetY / frameHeight, 0, 0, offsetX / frameWidth, 0,
                                Integer.MIN_VALUE, -Float.MAX_VALUE, widthFraction, heightFraction, false, Color.BLACK,
                                Integer.MIN_VALUE, 0.0F);
                    } else {
                        subtitleCue = null;
                    }
                    // Cleared whether or not a cue was built, so later sections start from empty
                    // state.
                    subtitleState.frameWidth = 0;
                    subtitleState.frameHeight = 0;
                    subtitleState.offsetX = 0;
                    subtitleState.offsetY = 0;
                    subtitleState.bitmapWidth = 0;
                    subtitleState.bitmapHeight = 0;
                    bitmapBuffer.setLimit(0);
                    subtitleState.hasPalette = false;
                }
                // Jumps to the section's recorded end, skipping bytes a handler left unread, or
                // the whole body when it broke off early.
                parsableBuffer.setPosition(sectionEnd);
            }
            if (subtitleCue != null) {
                cues.add(subtitleCue);
            }
        }
        output.accept(new SubtitleOutput(cues, -9223372036854775807L, -9223372036854775807L));
    }

    @Override
    public SubtitleInputBuffer createInputBuffer(byte[] data, int offset, int length) {
        return SubtitleDecodeHelper.createInputBuffer0(this, data, length);
    }

    @Override
    public int getTrackType() {
        return 2;
    }

    /**
     * With fewer than two available endpoints, no sorting or memo is used. Otherwise the endpoints
     * are sorted with EndpointComparator(2), and the leading run that shares the first endpoint's
     * group becomes the candidates. A run of one returns that endpoint directly; a larger run is
     * looked up in, or added to, the memo keyed by its (id, weight) pairs.
     */
    public Endpoint pick(List endpoints) {
        HashMap picks = (HashMap) this.cache;
        ArrayList available = filterAvailable(endpoints);
        if (available.size() < 2) {
            return (Endpoint) RandomUtils.firstOrDefault(available, null);
        }
        Collections.sort(available, new EndpointComparator(2));
        ArrayList groupKey = new ArrayList();
        int firstGroup = ((Endpoint) available.get(0)).group;
        for (int i = 0; i < available.size(); i++) {
            Endpoint member = (Endpoint) available.get(i);
            if (firstGroup == member.group) {
                groupKey.add(new Pair(member.id, Integer.valueOf(member.weight)));
                continue;
            }
            if (groupKey.size() == 1) {
                return (Endpoint) available.get(0);
            }
            break;
        }
        // ArrayList and Pair compare by content, so a newly built key with the same ids and
        // weights in the same order finds the earlier pick.
        Endpoint storedPick = (Endpoint) picks.get(groupKey);
        if (storedPick != null) {
            return storedPick;
        }
        // After the sort the candidates are exactly the first groupKey.size() endpoints.
        List candidates = available.subList(0, groupKey.size());
        int totalWeight = 0;
        for (int i = 0; i < candidates.size(); i++) {
            totalWeight += ((Endpoint) candidates.get(i)).weight;
        }
        // weighted random choice among the endpoints of the first group
        int target = ((Random) this.state).nextInt(totalWeight);
        // totalWeight must be positive, or Random.nextInt throws IllegalArgumentException. For
        // example, weights 1 and 3 give a total of 4: target 0 picks the first, and 1 to 3 pick
        // the second.
        int sum = 0;
        Endpoint endpoint = null;
        for (int i = 0; i < candidates.size(); i++) {
            endpoint = (Endpoint) candidates.get(i);
            sum += endpoint.weight;
            if (target < sum) {
                break;
            }
        }
        if (endpoint == null) {
            endpoint = (Endpoint) RandomUtils.last(candidates);
        }
        // Remembered, so later calls with the same key return this endpoint without drawing again.
        picks.put(groupKey, endpoint);
        return endpoint;
    }

    /**
     * Collects the keys first and removes them after the loop, because removing from a HashMap
     * while iterating its entrySet throws ConcurrentModificationException. An expiry equal to now
     * counts as expired.
     */
    public static void pruneExpired(long now, HashMap expiries) {
        ArrayList arrayList = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) expiries.entrySet()) {
            if (((Long) entry.getValue()).longValue() <= now) {
                arrayList.add(entry.getKey());
            }
        }
        for (int i = 0; i < arrayList.size(); i++) {
            expiries.remove(arrayList.get(i));
        }
    }
}
