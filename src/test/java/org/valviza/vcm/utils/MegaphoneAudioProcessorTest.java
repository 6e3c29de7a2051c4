/*
 * Feeds synthetic 48 kHz sine and square waves straight into MegaphoneAudioProcessor and measures
 * what comes out. The checks cover the two band filters, settings that leave the signal alone, the
 * output ceiling, and reset clearing stored history. Levels are the RMS of the second half of each
 * 4800-sample buffer, scaled so that an untouched 0.5 sine reads 1.
 */
package org.valviza.vcm.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MegaphoneAudioProcessorTest {
    private static short[] tone(double hz, double amplitude) {
        short[] pcm = new short[4800];
        // 4800 samples at 48000 Hz last 0.1 s, so a 1000 Hz tone spans 100 cycles.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (amplitude * 32767 * Math.sin(2 * Math.PI * hz * i / 48000));
        return pcm;
    }

    // Of the second half, once the filters have settled, as a fraction of a 0.5 tone's
    private static double level(short[] pcm) {
        double sum = 0;
        for (int i = 2400; i < 4800; i++) sum += (double) pcm[i] * pcm[i];
        // A 0.5 sine has RMS 0.5 × 32767 / √2 ≈ 11585, so an unchanged tone gives about 1 and a
        // halved one about 0.5.
        return Math.sqrt(sum / 2400) / (0.5 * 32767 / Math.sqrt(2));
    }

    private static double filtered(float hp, float lp, double hz) {
        return level(new MegaphoneAudioProcessor(hp, lp, 0, 0, 1, 0, 0, 0, 48000).process(tone(hz, 0.5)));
    }

    @Test
    void highAndLowPassCutTonesOutsideTheirBand() {
        // 50 Hz lies well below the 300 Hz cut and 15000 Hz well above 4500 Hz, while 1000 Hz sits
        // inside both and must keep its level within 5%.
        assertTrue(filtered(300, 0, 50) < 0.05);
        assertEquals(1, filtered(300, 0, 1000), 0.05);
        assertTrue(filtered(0, 4500, 15000) < 0.15);
        assertEquals(1, filtered(0, 4500, 1000), 0.05);
    }

    @Test
    void disabledStagesLeaveTheSignalAsItWas() {
        short[] in = tone(440, 0.9);
        short[] out = new MegaphoneAudioProcessor(0, 0, 0, 8, 1, 0, 0, 0, 48000).process(in);
        // A tolerance of 1 per sample allows for rounding back to short.
        for (int i = 0; i < in.length; i++) assertEquals(in[i], out[i], 1);
    }

    @Test
    void outputNeverExceedsNinetyEightPercentOfFullScale() {
        short[] loud = new short[4800];
        for (int i = 0; i < loud.length; i++) loud[i] = (short) (i % 200 < 100 ? 32767 : -32768);
        for (short s : new MegaphoneAudioProcessor(300, 4500, 2000, 8, 1, 2.2f, 0.3f, 1, 48000).process(loud)) {
            // 0.98 × 32767 ≈ 32112, plus 1 for rounding, even for this full-scale square wave with
            // a 200-sample period.
            assertTrue(Math.abs(s) <= 0.98 * 32767 + 1);
        }
    }

    @Test
    void resetClearsFilterAndReverbHistory() {
        MegaphoneAudioProcessor processor = new MegaphoneAudioProcessor(300, 4500, 2000, 8, 1, 0, 0, 0.5f, 48000);
        short[] silence = new short[4800];
        processor.process(tone(1000, 0.5));
        // A tail after the tone shows there is history to clear, so the final all-zero output
        // proves reset removed it.
        assertTrue(level(processor.process(silence)) > 0);
        processor.process(tone(1000, 0.5));
        processor.reset();
        assertArrayEquals(silence, processor.process(silence));
    }
}
