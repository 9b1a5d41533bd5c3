package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import subtitle.SubtitleInputOptions;
import subtitle.SubtitleOutput;
import text.SubtitleCue;

/** The subtitle decoder: a plain Application, as it needs nothing the app starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomePresenterTest {
    // palette (1 = grey, 2 = white), a width x 2 bitmap (a row of 1s, then a run of 2s) whose
    // first fragment gives a three-byte length, a 1920x1080 frame, end
    private static byte[] displaySet(int width) {
        int pixelBytes = width + 7;
        int[] head = {0x14, 0, 12, 0, 0, 1, 128, 128, 128, 255, 2, 255, 128, 128, 255,
                0x15, 0, 11 + pixelBytes, 0, 0, 0, 0x80, 0, 0, pixelBytes + 4, 0, width, 0, 2};
        int[] tail = {0, 0, 0, 0x80 | width, 2, 0, 0,
                0x16, 0, 19, 0x07, 0x80, 0x04, 0x38, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x01, 0xE0, 0x02, 0x1C,
                0x80, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int value : head) out.write(value);
        for (int i = 0; i < width; i++) out.write(1);
        for (int value : tail) out.write(value);
        return out.toByteArray();
    }

    @Test
    public void eachDisplaySetGivesItsBitmapCue() {
        HomePresenter decoder = new HomePresenter(4);
        // the second set's bitmap is larger than the first's and is written from its start
        for (int width : new int[] {4, 40}) {
            byte[] data = displaySet(width);
            List<SubtitleOutput> outputs = new ArrayList<>();
            decoder.decode(data, 0, data.length, new SubtitleInputOptions(), output -> outputs.add((SubtitleOutput) output));
            assertEquals(1, outputs.get(0).cues.size());
            Bitmap bitmap = ((SubtitleCue) outputs.get(0).cues.get(0)).bitmap;
            assertEquals(width, bitmap.getWidth());
            assertEquals(0xFF808080, bitmap.getPixel(width - 1, 0));
            assertEquals(0xFFFFFFFF, bitmap.getPixel(width - 1, 1));
        }
    }
}
