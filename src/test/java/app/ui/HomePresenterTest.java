package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import routing.Endpoint;
import subtitle.SubtitleInputOptions;
import subtitle.SubtitleOutput;
import text.SubtitleCue;

// a plain Application: the decoder and the endpoint picker need nothing the app starts
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomePresenterTest {
    // palette (1 = grey, 2 = white), a 4x2 bitmap (a row of 1s, then a run of four 2s), a 1920x1080
    // frame with the bitmap at (480, 540), end
    private static byte[] packet() {
        int[] values = {0x14, 0, 12, 0, 0, 1, 128, 128, 128, 255, 2, 255, 128, 128, 255,
                0x15, 0, 22, 0, 0, 0, 0x80, 0, 0, 15, 0, 4, 0, 2, 1, 1, 1, 1, 0, 0, 0, 0x84, 2, 0, 0,
                0x16, 0, 19, 0x07, 0x80, 0x04, 0x38, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x01, 0xE0, 0x02, 0x1C,
                0x80, 0, 0};
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static List<?> decode(HomePresenter decoder, byte[] data) {
        List<SubtitleOutput> outputs = new ArrayList<>();
        decoder.decode(data, 0, data.length, new SubtitleInputOptions(), output -> outputs.add((SubtitleOutput) output));
        assertEquals(1, outputs.size());
        return outputs.get(0).cues;
    }

    @Test
    public void decodeBuildsOneBitmapCuePlacedInTheFrame() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write(packet());
        }
        HomePresenter decoder = new HomePresenter(4);
        for (byte[] data : new byte[][] {packet(), zipped.toByteArray()}) {
            List<?> cues = decode(decoder, data);
            assertEquals(1, cues.size());
            SubtitleCue cue = (SubtitleCue) cues.get(0);
            assertEquals(0.25f, cue.position, 1e-6f);
            assertEquals(0.5f, cue.line, 1e-6f);
            assertEquals(4 / 1920f, cue.size, 1e-6f);
            assertEquals(2 / 1080f, cue.bitmapHeight, 1e-6f);
            Bitmap bitmap = cue.bitmap;
            assertEquals(4, bitmap.getWidth());
            assertEquals(0xFF808080, bitmap.getPixel(3, 0));
            assertEquals(0xFFFFFFFF, bitmap.getPixel(0, 1));
        }
    }

    @Test
    public void truncatedOrIncompleteDataGivesNoCue() {
        HomePresenter decoder = new HomePresenter(4);
        // the bitmap section claims more bytes than are left: parsing stops there
        assertTrue(decode(decoder, Arrays.copyOf(packet(), 30)).isEmpty());
        // the bitmap header announces 10 more bytes than arrive
        byte[] partial = packet();
        partial[24] = 25;
        assertTrue(decode(decoder, partial).isEmpty());
        assertEquals(1, decode(decoder, packet()).size());
    }

    @Test
    public void blockedIdsAndGroupsAreSkippedUntilTheirExpiry() {
        HomePresenter picker = new HomePresenter(0);
        Endpoint a = new Endpoint("a", 1, 1), b = new Endpoint("b", 1, 1), c = new Endpoint("c", 2, 1), d = new Endpoint("d", 3, 1);
        long now = SystemClock.elapsedRealtime();
        ((HashMap) picker.view).put("a", now + 1000);
        ((HashMap) picker.context).put(2, now + 1000);
        assertEquals(Arrays.asList(b, d), picker.filterAvailable(Arrays.asList(a, b, c, d)));
        assertSame(b, picker.pick(Arrays.asList(c, a, b)));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertEquals(Arrays.asList(a, b, c, d), picker.filterAvailable(Arrays.asList(a, b, c, d)));
    }

    private static Random fixed(int value) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                return value;
            }
        };
    }

    @Test
    public void pickChoosesByWeightInTheLowestGroupAndRemembersTheChoice() {
        HomePresenter picker = new HomePresenter(0);
        Endpoint far = new Endpoint("far", 2, 5), p = new Endpoint("p", 1, 3), q = new Endpoint("q", 1, 1);
        assertSame(p, picker.pick(Arrays.asList(far, new Endpoint("z", 3, 1), p)));
        // 3 of a total weight of 4 lies past p's 3
        picker.state = fixed(3);
        assertSame(q, picker.pick(Arrays.asList(far, q, p)));
        picker.state = fixed(0);
        assertSame(q, picker.pick(Arrays.asList(p, q, far)));
        // other weights make a new choice
        assertSame(p, picker.pick(Arrays.asList(p, new Endpoint("q", 1, 2))));
    }
}
