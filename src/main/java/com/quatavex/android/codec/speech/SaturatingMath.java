package com.quatavex.android.codec.speech;

/**
 * GSM 06.10 (ETSI) fixed-point basic operations on 16-bit words and 32-bit longwords, saturating
 * at the word/longword limits as the standard prescribes.
 */
public final class SaturatingMath {

	private static final short MIN_WORD = Short.MIN_VALUE;
	private static final short MAX_WORD = Short.MAX_VALUE;

	private SaturatingMath() {
	}

	/** Clamps a 32-bit value to the 16-bit range. */
	public static short saturate(int a) {
		// Used by every word operation below, so a result outside -32768..32767 clamps instead of
		// wrapping.
		return (short) (a < MIN_WORD ? MIN_WORD : (a > MAX_WORD ? MAX_WORD : a));
	}

	public static short add(short a, short b) {
		return saturate(a + b);
	}

	public static short sub(short a, short b) {
		return saturate(a - b);
	}

	/** (a * b) >> 15; MIN_WORD * MIN_WORD gives MAX_WORD. */
	public static short mult(short a, short b) {
		// -32768 * -32768 is 2^30. Shifting by 15 gives 32768, which does not fit a short.
		if (a == MIN_WORD && b == MIN_WORD)
			return MAX_WORD;
		return (short) ((a * b) >> 15);
	}

	/** (a * b + 16384) >> 15, the rounded product; MIN_WORD * MIN_WORD gives MAX_WORD. */
	public static short multRound(short a, short b) {
		if (a == MIN_WORD && b == MIN_WORD)
			return MAX_WORD;
		// Adding 16384 rounds to nearest; for example, 16384 * 3 gives 2, not 1.
		return (short) ((a * b + 16384) >> 15);
	}

	public static short abs(short a) {
		return a < 0 ? (a == MIN_WORD ? MAX_WORD : (short) -a) : a;
	}

	/** Product of two words shifted left once (L_mult). */
	public static int multLong(short a, short b) {
		if (a == MIN_WORD && b == MIN_WORD)
			return Integer.MAX_VALUE;
		// Only -32768 * -32768 doubles past 2^31-1. Every other product fits.
		return (a * b) << 1;
	}

	public static int addLong(int a, int b) {
		// Summing in long first lets the clamp see the true result.
		long s = (long) a + b;
		return s > Integer.MAX_VALUE ? Integer.MAX_VALUE : (s < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) s);
	}

	public static int subLong(int a, int b) {
		long s = (long) a - b;
		return s > Integer.MAX_VALUE ? Integer.MAX_VALUE : (s < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) s);
	}

	/**
	 * Number of left shifts that normalize a (positive values into 0x40000000..0x7FFFFFFF,
	 * negative ones into -0x80000000..-0x40000000). Zero gives 31.
	 */
	public static short normLong(int a) {
		if (a < 0) {
			if (a <= -1073741824)
				return 0;
			// ~a instead of -a lets -2^k reach the lower bound. For example, -0x20000000 gets 2
			// shifts, to -0x80000000.
			a = ~a;
		}
		return (short) (Integer.numberOfLeadingZeros(a) - 1);
	}

	/**
	 * Fractional division num / denom for 0 <= num <= denom, 15 quotient bits (32767 stands for
	 * 1). A zero numerator gives 0.
	 */
	public static short divide(short num, short denom) {
		// denom must be positive and at least num, or the quotient needs more than 15 bits.
		if (num == 0)
			return 0;
		int n = num, div = 0;
		for (int k = 0; k < 15; ++k) {
			div <<= 1;
			n <<= 1;
			// n stays below 2*denom, so int never overflows. num == denom gives all ones, 32767.
			if (n >= denom) {
				n -= denom;
				div++;
			}
		}
		return (short) div;
	}
}
