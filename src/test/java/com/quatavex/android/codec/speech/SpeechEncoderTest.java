package com.quatavex.android.codec.speech;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpeechEncoderTest {

	/**
	 * libgsm (GSM 06.10, default options) output for input(5), made with
	 * sox -r 8000 -e signed -b 16 -c 1 -L in.raw -t gsm out.gsm
	 */
	private static final String[] REFERENCE = {
		"d562c1917d5026ed565480df56e4ade301789ea4c6eed86e86bea728d70b8c27b6",
		"d4aa989e7ca9283ae9214b6cf12868c971397de547c255a41ff3a90926914a5fab",
		"d46c78debc9288ec8176273f8c88c25d44ddeba688229a4ffed9ef652066fea8d0",
		"d4a998de3d8928b05c567d5b8ec898cabfd69bed06b715dec0d4ed48c527513751",
		"d563c1d136d0a838acdbc60aa6866b66f61096f08539e6a8b453dce65b53ba30aa",
	};

	/** Three sines under a rising and falling envelope, plus a little LCG noise. */
	private static short[] input(int frames) {
		// Each frame holds 160 samples, which is 20 ms at 8 kHz.
		short[] s = new short[160 * frames];
		int seed = 12345;
		for (int n = 0; n < s.length; n++) {
			// StrictMath gives bit-identical samples on every JVM, and the reference bytes depend
			// on each one.
			double env = 0.2 + 0.8 * StrictMath.sin(StrictMath.PI * n / s.length);
			double v = 4000 * StrictMath.sin(2 * StrictMath.PI * 210 * n / 8000)
				+ 2500 * StrictMath.sin(2 * StrictMath.PI * 470 * n / 8000)
				+ 1200 * StrictMath.sin(2 * StrictMath.PI * 1330 * n / 8000);
			// The int overflow wraps the same way every run. Because the seed can be negative,
			// (seed >> 16) % 300 lies in -299..299.
			seed = seed * 1103515245 + 12345;
			// The peak is at most 4000 + 2500 + 1200 + 299 = 7999, which fits in a short.
			s[n] = (short) (env * v + ((seed >> 16) % 300));
		}
		return s;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	@Test
	public void encodesFramesLikeLibgsm() {
		short[] s = input(REFERENCE.length);
		// One encoder is used for all frames, because libgsm carries state from frame to frame, so
		// the frames must go in order.
		SpeechEncoder encoder = new SpeechEncoder();
		for (int f = 0; f < REFERENCE.length; f++) {
			short[] pcm = new short[160];
			System.arraycopy(s, f * 160, pcm, 0, 160);
			assertEquals("frame " + f, REFERENCE[f], hex(encoder.encode(pcm)));
		}
	}

	@Test
	public void silenceGivesLibgsmZeroFrame() {
		// zero autocorrelation, no lag found, block maximum 0 (exponent -4, mantissa 7)
		assertEquals("d820a2e15a50004924924924500049249249245000492492492450004924924924",
			hex(new SpeechEncoder().encode(new short[160])));
	}
}
