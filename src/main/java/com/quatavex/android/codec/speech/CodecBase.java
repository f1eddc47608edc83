package com.quatavex.android.codec.speech;

/**
 * State, tables and shared steps of the GSM 06.10 (ETSI) full-rate speech codec. LAR and
 * coefficient arrays are indexed 1..8 (entry 0 unused).
 */
public abstract class CodecBase {

	/** Decoded LARpp[1..8] of the previous frame, interpolated into the current one. */
	protected short[] reflectionState;
	/** Coded LARc[1..8] of the current frame. */
	protected short[] lar;
	/** Parameters of the current frame's four subframes. */
	protected FrameParams[] frames;

	/** DLB: decision levels of the LTP gain (table 4.3a). */
	protected static final short[] ltpThreshold = { 6554, 16384, 26214, 32767 };
	/** QLB: quantized LTP gains (table 4.3b). */
	protected static final short[] ltpGain = { 3277, 11469, 21299, 32767 };
	/** NRFAC: inverse RPE mantissas (table 4.5). */
	protected static final short[] rpeScale = { 29128, 26215, 23832, 21846, 20165, 18725, 17476, 16384 };
	/** FAC: RPE mantissas (table 4.6). */
	private static final short[] dequantScale = { 18431, 20479, 22527, 24575, 26623, 28671, 30719, 32767 };
	/** A[1..8], B[1..8], MIN[1..8], MAX[1..8] and INVA[1..8] of the LAR coding (table 4.1). */
	protected static final short[] quantScale = { 0, 20480, 20480, 20480, 20480, 13964, 15360, 8534, 9036 };
	/**
	 * Index 0 of each table is 0 so that LAR i reads entry i directly.
	 */
	protected static final short[] quantOffset = { 0, 0, 0, 2048, -2560, 94, -1792, -341, -1144 };
	protected static final short[] quantMin = { 0, -32, -32, -16, -16, -8, -8, -4, -4 };
	protected static final short[] quantMax = { 0, 31, 31, 15, 15, 7, 7, 3, 3 };
	private static final short[] invQuantScale = { 0, 13107, 13107, 13107, 13107, 19223, 17476, 31454, 29708 };
	/** H: impulse response of the RPE weighting filter (table 4.4). */
	protected static final short[] lowPassCoef = { -134, -374, 0, 2054, 5741, 8192, 5741, 2054, 0, -374, -134 };

	/** Decodes the coded LARc[1..8] into LARpp[1..8] (written to out and returned). */
	protected short[] interpolateLar(short[] larc, short[] out) {
		short temp;
		for (int i = 1; i < 9; ++i) {
			// LARc holds 0..MAX-MIN. Adding MIN gives back the signed level before it is scaled by
			// 1024; for example, LARc 0 of LAR 1 becomes -32.
			temp = (short) (SaturatingMath.add(larc[i], quantMin[i]) << 10);
			temp = SaturatingMath.sub(temp, (short) (quantOffset[i] << 1));
			// Multiplying by INVA stands for dividing by A, because INVA is A's inverse in Q15.
			temp = SaturatingMath.multRound(invQuantScale[i], temp);
			out[i] = SaturatingMath.add(temp, temp);
		}
		return out;
	}

	/** LARp for samples 0..12: 3/4 of the previous frame's LARpp plus 1/4 of the current one. */
	protected short[] interpolateReflection(short[] prev, short[] cur, short[] out) {
		for (int i = 1; i < 9; ++i) {
			// Each term is shifted before the sum, as the standard does. Summing first would round
			// differently and change the output bits.
			out[i] = SaturatingMath.add((short) (prev[i] >> 2), (short) (cur[i] >> 2));
			out[i] = SaturatingMath.add(out[i], (short) (prev[i] >> 1));
		}
		return out;
	}

	/** LARp for samples 13..26: half of each. */
	protected short[] stepReflection(short[] prev, short[] cur, short[] out) {
		for (int i = 1; i < 9; ++i)
			out[i] = SaturatingMath.add((short) (prev[i] >> 1), (short) (cur[i] >> 1));
		return out;
	}

	/** LARp for samples 27..39: 1/4 of the previous plus 3/4 of the current. */
	protected short[] stepLpc(short[] prev, short[] cur, short[] out) {
		for (int i = 1; i < 9; ++i) {
			out[i] = SaturatingMath.add((short) (prev[i] >> 2), (short) (cur[i] >> 2));
			out[i] = SaturatingMath.add(out[i], (short) (cur[i] >> 1));
		}
		return out;
	}

	/** LARp for samples 40..159: the current frame's LARpp. */
	protected short[] stepResidual(short[] prev, short[] cur, short[] out) {
		for (int i = 1; i < 9; ++i)
			out[i] = cur[i];
		return out;
	}

	/** Turns LARp[1..8] into reflection coefficients rp[1..8] (written to out and returned). */
	protected short[] toLpc(short[] larp, short[] out) {
		short temp;
		for (int i = 1; i < 9; ++i) {
			temp = SaturatingMath.abs(larp[i]);
			// This is a piecewise map with three bands that meet. 10000 gives 20000, 20069 gives
			// 31128 and 20070 gives 31129. At the top, 32767 saturates to 32767.
			if (temp < 11059)
				temp = (short) (temp << 1);
			else if (temp < 20070)
				temp = (short) (temp + 11059);
			else
				temp = SaturatingMath.add((short) (temp >> 2), (short) 26112);
			// abs saturates, so temp is at most 32767 and -temp always fits a short.
			out[i] = larp[i] < 0 ? (short) -temp : temp;
		}
		return out;
	}

	/**
	 * Splits the coded block maximum blockShift into the exponent (normShift, -4..6) and the
	 * mantissa (tableIndex, 0..7) that quantization and its inverse use.
	 */
	protected void normalizePulses(FrameParams frame) {
		short exp = 0, mant;
		// blockShift is 6 bits (0..63). For 40: exp is 4 and mant is 8, so no loop pass runs, and
		// the result is normShift 4 and tableIndex 0.
		if (frame.blockShift > 15)
			exp = (short) ((frame.blockShift >> 3) - 1);
		mant = (short) (frame.blockShift - (exp << 3));

		// The loop would also reach -4 and 7 from 0, in four passes.
		if (mant == 0) {
			exp = -4;
			mant = 7;
		} else {
			// For blockShift 5: mant becomes 11 and exp becomes -1, then mant-8 gives tableIndex
			// 3.
			while (mant <= 7) {
				mant = (short) (mant << 1 | 1);
				exp--;
			}
			mant -= 8;
		}
		frame.normShift = exp;
		frame.tableIndex = mant;
	}

	/** Inverse APCM quantization of the 13 coded pulses into RPE samples. */
	protected short[] dequantizePulses(FrameParams frame) {
		short[] out = new short[13];
		short temp1 = dequantScale[frame.tableIndex];
		short temp2 = SaturatingMath.sub((short) 6, frame.normShift);
		// temp2 is 0..10 (normShift is -4..6): temp3 rounds the shift below
		short temp3 = (short) (temp2 > 0 ? 1 << (temp2 - 1) : 0);
		short temp;

		for (int i = 0; i < 13; ++i) {
			// Pulses are 3 bits (0..7). 2x-7 gives the odd levels -7..7, and 7<<12 = 28672 still
			// fits a short.
			temp = (short) (((frame.pulses[i] << 1) - 7) << 12);
			temp = SaturatingMath.multRound(temp1, temp);
			temp = SaturatingMath.add(temp, temp3);
			out[i] = (short) (temp >> temp2);
		}
		return out;
	}

	/** Places the 13 RPE samples on every third of 40 positions from gridIndex, zeros elsewhere. */
	protected short[] rebuildRpeSignal(short[] samples, FrameParams frame) {
		short[] out = new short[40];
		// gridIndex must be 0..3. The last sample lands at gridIndex+36, which is at most 39.
		for (int i = 0; i < 13; ++i)
			out[frame.gridIndex + 3 * i] = samples[i];
		return out;
	}

	/**
	 * Writes the low bits of value MSB first at bit position idx of buffer (bit 0 is the top bit
	 * of byte 0) and returns the next bit position.
	 */
	protected int packBits(int value, int bits, byte[] buffer, int idx) {
		for (int b = bits - 1; b >= 0; --b, ++idx) {
			// Bits are only ever set, so the buffer must start zeroed.
			if (((value >> b) & 1) != 0)
				buffer[idx >> 3] |= (byte) (0x80 >> (idx & 7));
		}
		return idx;
	}
}
