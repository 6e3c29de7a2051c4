/*
 * Turns a frame of 16-bit PCM into a megaphone-like sound. Samples are scaled to floats and passed
 * through each enabled stage in a fixed order: high-pass, low-pass, peak boost, soft clip, noise,
 * then reverb. The result is limited to a peak of 0.98 and scaled back to shorts. A stage is on
 * when its constructor parameter is above zero. Filter histories and reverb delay lines persist in
 * fields across process calls, so consecutive frames join smoothly, and reset clears them.
 */
package org.valviza.vcm.utils;

import java.util.Random;

public class MegaphoneAudioProcessor {

    private float hp_x1, hp_x2, hp_y1, hp_y2;
    private final float HP_A0, HP_A1, HP_A2, HP_B1, HP_B2;
    private final boolean enableHighPass;

    private float lp_x1, lp_x2, lp_y1, lp_y2;
    private final float LP_A0, LP_A1, LP_A2, LP_B1, LP_B2;
    private final boolean enableLowPass;

    private float pk_x1, pk_x2, pk_y1, pk_y2;
    private final float PK_A0, PK_A1, PK_A2, PK_B1, PK_B2;
    private final boolean enablePeakEQ;

    private final boolean enableDistortion;
    private final float drive;

    private final boolean enableNoise;
    private final float noiseLevel;

    private final boolean enableReverb;
    /**
     * Comb delays are in samples, so at 48000 Hz the 1867-sample line is about 38.9 ms. Every comb
     * gain is below 1, so each echo dies away.
     */
    private static final int[] COMB_SIZES = {1867, 1961, 2053, 2089};
    private static final float[] COMB_GAINS = {0.84f, 0.83f, 0.82f, 0.81f};
    private static final int[] ALLPASS_SIZES = {347, 113};
    private static final float ALLPASS_GAIN = 0.7f;
    private final float wetMix;

    /**
     * Each comb and all-pass has a circular delay line and an index that wraps modulo that line's
     * length.
     */
    private final float[][] combBuffers;
    private final int[]     combPtrs;
    private final float[][] allpassBuffers;
    private final int[]     allpassPtrs;
    private final Random rng = new Random();

    public MegaphoneAudioProcessor(
            float hpFreq, float lpFreq, float pkFreqHz, float pkGainDb, float pkQ,
            float drive, float noiseLevel, float reverbWetMix, float sampleRate) {

        // A parameter of zero or below turns its stage off, and the stage's coefficients are then
        // left at zero and never read.
        enableHighPass = hpFreq > 0f;
        enableLowPass = lpFreq > 0f;
        enablePeakEQ = pkFreqHz > 0f;
        enableDistortion = drive > 0f;
        enableNoise = noiseLevel > 0f;
        enableReverb = reverbWetMix > 0f;
        this.drive = drive;
        this.noiseLevel = noiseLevel;
        this.wetMix = reverbWetMix;

        // Second-order Butterworth high-pass via the bilinear transform
        if (enableHighPass) {
            // At 300 Hz and 48000 Hz, wc is about 0.0196 and k about 0.973, which gives A0 ≈ 0.973
            // and A1 ≈ -1.945. A0+A1+A2 is zero, so a constant input decays to zero.
            double wc = Math.tan(Math.PI * hpFreq / sampleRate);
            double k = 1.0 / (1.0 + Math.sqrt(2) * wc + wc * wc);
            HP_A0 = (float) k;
            HP_A1 = (float) (-2.0 * k);
            HP_A2 = (float) k;
            HP_B1 = (float) (2 * k * (wc * wc - 1));
            HP_B2 = (float) (k * (1 - Math.sqrt(2) * wc + wc * wc));
        } else {
            HP_A0 = HP_A1 = HP_A2 = HP_B1 = HP_B2 = 0f;
        }

        // Second-order Butterworth low-pass via the bilinear transform
        if (enableLowPass) {
            double wc = Math.tan(Math.PI * lpFreq / sampleRate);
            double k = 1.0 / (1.0 + Math.sqrt(2) * wc + wc * wc);
            // The numerator sum is 4·k·wc², and 1+B1+B2 works out to the same value, so the gain
            // at zero frequency is exactly 1.
            LP_A0 = (float) (k * wc * wc);
            LP_A1 = (float) (2 * k * wc * wc);
            LP_A2 = (float) (k * wc * wc);
            LP_B1 = (float) (2 * k * (wc * wc - 1));
            LP_B2 = (float) (k * (1 - Math.sqrt(2) * wc + wc * wc));
        } else {
            LP_A0 = LP_A1 = LP_A2 = LP_B1 = LP_B2 = 0f;
        }

        // Peaking EQ biquad, coefficients normalized by a0
        if (enablePeakEQ) {
            // A is the square root of the linear gain. A boost of 8 dB gives A ≈ 1.585 and a gain
            // of A² ≈ 2.51 at the centre. At 2000 Hz and Q 1, w0 ≈ 0.262 and alpha ≈ 0.129.
            double A = Math.pow(10.0, pkGainDb / 40.0);
            double w0 = 2.0 * Math.PI * pkFreqHz / sampleRate;
            double alpha = Math.sin(w0) / (2.0 * pkQ);
            double cos_w0 = Math.cos(w0);

            double b0 = 1.0 + alpha * A;
            double b1 = -2.0 * cos_w0;
            double b2 = 1.0 - alpha * A;
            double a0   = 1.0 + alpha / A;
            double a1   = -2.0 * cos_w0;
            double a2   = 1.0 - alpha / A;

            PK_A0 = (float) (b0 / a0); PK_A1 = (float) (b1 / a0); PK_A2 = (float) (b2 / a0);
            PK_B1 = (float) (a1 / a0); PK_B2 = (float) (a2 / a0);
        } else {
            PK_A0 = PK_A1 = PK_A2 = PK_B1 = PK_B2 = 0f;
        }

        combBuffers = new float[COMB_SIZES.length][];
        combPtrs = new int[COMB_SIZES.length];
        allpassBuffers = new float[ALLPASS_SIZES.length][];
        allpassPtrs = new int[ALLPASS_SIZES.length];
        for (int i = 0; i < COMB_SIZES.length; i++) combBuffers[i] = new float[COMB_SIZES[i]];
        for (int i = 0; i < ALLPASS_SIZES.length; i++) allpassBuffers[i] = new float[ALLPASS_SIZES[i]];
    }

    /**
     * Returns a new array of the same length and leaves the input unchanged. Clipping acts on the
     * already filtered and boosted signal, and the reverb also echoes the added noise.
     */
    public short[] process(short[] pcm) {
        float[] f = new float[pcm.length];
        // Dividing by 32768 maps -32768 to exactly -1.0 and 32767 to just under 1.0.
        for (int i = 0; i < pcm.length; i++) f[i] = pcm[i] / 32768f;

        if (enableHighPass) applyHighPass(f);
        if (enableLowPass) applyLowPass(f);
        if (enablePeakEQ) applyPeakEQ(f);
        if (enableDistortion) applySoftClip(f);
        if (enableNoise) addNoise(f);
        if (enableReverb) applyReverb(f);
        normalize(f);

        short[] out = new short[pcm.length];
        for (int i = 0; i < f.length; i++) {
            // Scaling by 32767 maps 1.0 to 32767. The clamp stops any value beyond ±1 from
            // wrapping when it is cast to short.
            int s = (int) (f[i] * 32767f);
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
        }
        return out;
    }

    /**
     * Zeroes every filter history and swaps in fresh delay lines, so the next frame starts with no
     * leftover reverb tail.
     */
    public void reset() {
        hp_x1 = hp_x2 = hp_y1 = hp_y2 = 0f;
        lp_x1 = lp_x2 = lp_y1 = lp_y2 = 0f;
        pk_x1 = pk_x2 = pk_y1 = pk_y2 = 0f;
        for (int i = 0; i < COMB_SIZES.length; i++) {
            combBuffers[i] = new float[COMB_SIZES[i]];
            combPtrs[i] = 0;
        }
        for (int i = 0; i < ALLPASS_SIZES.length; i++) {
            allpassBuffers[i] = new float[ALLPASS_SIZES[i]];
            allpassPtrs[i] = 0;
        }
    }

    private void applyHighPass(float[] f) {
        for (int i = 0; i < f.length; i++) {
            float x = f[i];
            // In this direct form I, the feedback terms are subtracted because B1 and B2 keep the
            // denominator's own signs.
            float y = HP_A0*x + HP_A1*hp_x1 + HP_A2*hp_x2 - HP_B1*hp_y1 - HP_B2*hp_y2;
            hp_x2 = hp_x1; hp_x1 = x;
            hp_y2 = hp_y1; hp_y1 = y;
            f[i] = y;
        }
    }

    private void applyLowPass(float[] f) {
        for (int i = 0; i < f.length; i++) {
            float x = f[i];
            float y = LP_A0*x + LP_A1*lp_x1 + LP_A2*lp_x2 - LP_B1*lp_y1 - LP_B2*lp_y2;
            lp_x2 = lp_x1; lp_x1 = x;
            lp_y2 = lp_y1; lp_y1 = y;
            f[i] = y;
        }
    }

    private void applyPeakEQ(float[] f) {
        for (int i = 0; i < f.length; i++) {
            float x = f[i];
            float y = PK_A0*x + PK_A1*pk_x1 + PK_A2*pk_x2 - PK_B1*pk_y1 - PK_B2*pk_y2;
            pk_x2 = pk_x1; pk_x1 = x;
            pk_y2 = pk_y1; pk_y1 = y;
            f[i] = y;
        }
    }

    private void applySoftClip(float[] f) {
        for (int i = 0; i < f.length; i++) {
            // Small inputs come out at about drive times their value. With the default drive of
            // 2.2, an input of 0.5 becomes fastTanh(1.1) ≈ 0.819.
            f[i] = fastTanh(f[i] * drive);
        }
    }

    // Rational approximation of tanh, clamped to +/-1 outside [-3, 3]
    private static float fastTanh(float x) {
        // At x = 3 the ratio gives 3·36/108 = 1, so the clamp meets the curve without a jump.
        if (x >  3f) return  1f;
        if (x < -3f) return -1f;
        float x2 = x * x;
        return x * (27f + x2) / (27f + 9f * x2);
    }

    private void addNoise(float[] f) {
        for (int i = 0; i < f.length; i++) {
            // nextFloat lies in [0, 1), so each sample gets uniform noise in [-noiseLevel,
            // noiseLevel). A level of 0.008 is about ±262 in 16-bit units.
            f[i] += (rng.nextFloat() * 2f - 1f) * noiseLevel;
        }
    }

    // Parallel feedback comb filters followed by series all-pass filters
    private void applyReverb(float[] f) {
        for (int i = 0; i < f.length; i++) {
            float dry = f[i];

            // Each comb reads its oldest sample, stores the dry input plus that sample times its
            // gain, then advances. The four comb outputs are averaged.
            float combOut = 0f;
            for (int c = 0; c < COMB_SIZES.length; c++) {
                int ptr = combPtrs[c];
                float delayed = combBuffers[c][ptr];
                combBuffers[c][ptr] = dry + delayed * COMB_GAINS[c];
                combPtrs[c] = (ptr + 1) % COMB_SIZES[c];
                combOut += delayed;
            }
            combOut /= COMB_SIZES.length;

            float apOut = combOut;
            for (int a = 0; a < ALLPASS_SIZES.length; a++) {
                int ptr = allpassPtrs[a];
                float buf = allpassBuffers[a][ptr];
                float out = -ALLPASS_GAIN * apOut + buf;
                allpassBuffers[a][ptr] = apOut + ALLPASS_GAIN * out;
                allpassPtrs[a] = (ptr + 1) % ALLPASS_SIZES[a];
                apOut = out;
            }

            // A wetMix of 0.3 gives 70% dry signal and 30% reverb.
            f[i] = dry * (1f - wetMix) + apOut * wetMix;
        }
    }

    /**
     * This only attenuates: a frame peaking at 1.4 is scaled by 0.7 down to 0.98. The gain is
     * worked out separately for each frame.
     */
    private void normalize(float[] f) {
        float peak = 0f;
        for (float v : f) {
            float abs = Math.abs(v);
            if (abs > peak) peak = abs;
        }
        if (peak > 0.98f) {
            float gain = 0.98f / peak;
            for (int i = 0; i < f.length; i++) f[i] *= gain;
        }
    }
}
