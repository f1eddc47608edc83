/*
 * Turns each 160-sample block of 16-bit PCM into a 33-byte packed frame. preprocess scales,
 * high-pass filters and pre-emphasizes the samples. computeLar turns their autocorrelation into 8
 * quantized log-area coefficients, which packLar writes after a 4-bit header. computeRpeResidual
 * runs the lattice filter over the block, and encode then splits the result into four 40-sample
 * subframes. For each one it searches a lag and gain against excitationHistory, picks a decimated
 * pulse grid, scales and quantizes the pulses, and packs them. Several fields carry state from one
 * encode call to the next, so one instance must see consecutive blocks in order.
 */
package com.quatavex.android.codec.speech;

import com.quatavex.android.codec.FrameEncoder;

public class SpeechEncoder extends CodecBase implements FrameEncoder {

	/**
	 * 120 covers the widest lag: with lags 40..120 and j in 0..39, history index j + 120 - lag
	 * stays within 0..119.
	 */
	public final int historyLength = 120;
	
	/**
	 * prevSample and filterState are the high-pass memory, and prevInput is the pre-emphasis
	 * memory; all start at zero and persist between blocks.
	 */
	private short prevSample;
	private int filterState;
	private short prevInput;
	
	/**
	 * Eight lattice delays, passed to runLatticeFilter as its state so the filter continues across
	 * sample ranges and blocks.
	 */
	private short[] latticeState;
	/**
	 * Sliding window of the newest 120 excitation samples, shifted by 40 per subframe in
	 * overlapAddSubframe.
	 */
	private short[] excitationHistory;

	public SpeechEncoder() {
        reflectionState = new short[9];
        prevSample = 0;
        filterState = 0;
        prevInput = 0;
        latticeState = new short[8];
        excitationHistory = new short[historyLength];
	}
	
	/**
	 * Each sample in [startIdx, endIdx) passes through 8 stages using coefficients lar[1..8].
	 * filtered is the forward path, and sample carries the backward path into the next stage.
	 * state is updated in place, so consecutive ranges must be run in order.
	 */
	private void runLatticeFilter(short[] output, short[] lar, short[] input, int startIdx, int endIdx, short[] state) {
		
		short sample, filtered;
		short clippedInput, currentState, th;
		int i, k;
		
		k = startIdx;
		while (k < endIdx) {
			
			sample = input[k];
			filtered = sample;
			i = 1;
			
			while (i < 9) {
				
				currentState = state[i - 1];
				th = lar[i];  
				
				clippedInput = SaturatingMath.add(
					currentState, 
					SaturatingMath.multRound(th, filtered)
				);
				
				filtered = SaturatingMath.add(
					filtered, 
					SaturatingMath.multRound(th, currentState)
				);

				// The stage input is saved before sample is overwritten; this saved value is the
				// delayed term the same stage uses on the next sample.
				state[i - 1] = sample;
				sample = clippedInput;
				
				++i;
			}
			
			output[k] = filtered;
			++k;
		}
	}
	
	/**
	 * Derives 8 reflection coefficients from autocorrelation values 0..8. If the zero-lag energy
	 * is zero, it returns all zeros; index 0 of the result is never set.
	 */
	private short[] computeReflection(int[] state) {
		
		short th[] = new short[9];
		if (state[0] == 0) {
			int i = 1;
			while (i < 9) {
				th[i] = 0;
				++i;
			}
			return th;
		}
		
		short P[] = new short[9], K[] = new short[9], temp[] = new short[9];
		short temp2, temp3;
		int n, m;
		
		// Normalizes all nine values by the same shift taken from state[0] and keeps their upper
		// 16 bits.
		temp2 = SaturatingMath.normLong(state[0]);
		for (n = 0; n < 9; ++n)
			P[n] = SaturatingMath.saturate(state[n] << temp2 >> 16);
		
		for (n = 1; n < 8; ++n)
			K[9 - n] = P[n];
		
		for (n = 0; n < 9; ++n)
			temp[n] = P[n];
		
		for (n = 1; n < 9; ++n) {
			
			temp3 = SaturatingMath.abs(temp[1]);
			// Once |temp[1]| exceeds temp[0], this coefficient and every later one are set to zero
			// and the recursion stops.
			if (temp[0] < temp3) {
				for (m = n; m < 9; ++m)
					th[m] = 0;
				break;
			} else {
				
				th[n] = SaturatingMath.divide(temp3, temp[0]);
				// The coefficient takes the opposite sign of temp[1].
				if (temp[1] > 0)
					th[n] = SaturatingMath.sub((short) 0, th[n]);
				
				if (n < 8) {
					temp2 = SaturatingMath.multRound(temp[1], th[n]);
					temp[0] = SaturatingMath.add(temp[0], temp2);
					
					for (m = 1; m < 9 - n; ++m) {
						temp2 = SaturatingMath.multRound(K[9 - m], th[n]);
						temp[m] = SaturatingMath.add(temp[m + 1], temp2);
						
						temp2 = SaturatingMath.multRound(temp[m + 1], th[n]);
						K[9 - m] = SaturatingMath.add(K[9 - m], temp2);
					}
				}
			}
		}
		
		return th;
	}
	
	/**
	 * Uses the 40 samples at startIdx. Picks the lag in 40..120 with the highest positive
	 * cross-correlation against history; a tie keeps the earlier lag, and if no lag gives a
	 * positive result the lag stays 40. Then sets gainIndex from correlation against lagged
	 * energy. It returns the same history array.
	 */
	private short[] findLtpParams(short[] input, int startIdx, short[] history, FrameParams frame) {
		
		int i, j;
		short maxSample = 0, temp, int16SampleDiv2;
		int corr, maxCorr, energy;
		short[] filteredHistory = new short[40];
		
		i = startIdx;
		j = 0;
		while (j < 40)
		{
			temp = SaturatingMath.abs(input[i]);
			
			if (temp > maxSample)
				maxSample = temp;
			
			++i;
			++j;
		}

		
		if (maxSample != 0)
			int16SampleDiv2 = SaturatingMath.normLong(maxSample << 16);
		else
			int16SampleDiv2 = 0;
		
		// Example: if normLong yields 4, the segment is shifted right by 2; a result above 6
		// leaves it unshifted.
		if (int16SampleDiv2 > 6)
			int16SampleDiv2 = 0;
		else
			int16SampleDiv2 = SaturatingMath.sub((short) 6, int16SampleDiv2);
		
		i = startIdx;
		j = 0;
		while (j < 40) {
			filteredHistory[j] = SaturatingMath.saturate(input[i] >> int16SampleDiv2);
			++i;
			++j;
		}
		
		maxCorr = 0;
		
		// search lags 40..120 for the highest cross-correlation
		frame.lag = 40;
		for (short samples = 40; samples < 121; ++samples) {
			corr = 0;
			for (j = 0; j < 40; ++j)
				corr = SaturatingMath.addLong(
						SaturatingMath.multLong(
								filteredHistory[j], 
								history[j + 120 - samples]
							),
						corr
					);
			
			if (corr > maxCorr) {
				frame.lag = samples;
				maxCorr = corr;
			}
		}
		
		// Shifts the correlation right by 6 minus the earlier shift. Together with the >>3 applied
		// to the history below, correlation and energy then carry the same overall scaling.
		int16SampleDiv2 = SaturatingMath.sub((short) 6, int16SampleDiv2);
		maxCorr = maxCorr >> int16SampleDiv2;
		
		for (i = 0; i < 40; ++i)
			filteredHistory[i] = SaturatingMath.saturate(history[(i + 120 - frame.lag)] >> 3);
		
		energy = 0;
		for (j = 0; j < 40; ++j)
			energy = SaturatingMath.addLong(
				SaturatingMath.multLong(filteredHistory[j], filteredHistory[j]), 
				energy
			);
		
		// A correlation of zero or less gives gain 0, and one at or above the energy gives 3.
		// Otherwise both are normalized to 16 bits, and the index counts how many ltpThreshold
		// steps the correlation passes.
		if (maxCorr <= 0)
			frame.gainIndex = 0;
		else if (maxCorr >= energy)
			frame.gainIndex = 3;
		else {
			
			short temp2 = SaturatingMath.normLong(energy);
			short temp3 = SaturatingMath.saturate(maxCorr << temp2 >> 16);
			temp2 = SaturatingMath.saturate(energy << temp2 >> 16);
			
			frame.gainIndex = 0;
			while (frame.gainIndex < 3 && temp3 > SaturatingMath.mult(temp2, ltpThreshold[frame.gainIndex]))
				++frame.gainIndex;
			
		}
		
		return history;
	}
	
	/**
	 * predic is filled in place with the gain-weighted lagged history, which overlapAddSubframe
	 * reuses later. The returned residual is the signal minus that prediction.
	 */
	private short[] computeLtpPrediction(short[] history, short[] signal, int startIdx, short[] predic, FrameParams frame) {
		
		short th, residual[] = new short[40];
		
		th = ltpGain[frame.gainIndex];
		
		int i = 0, idx = startIdx;
		
		while (i < 40) {
			
			predic[i] = SaturatingMath.multRound(th, history[i + 120 - frame.lag]);
			residual[i] = SaturatingMath.sub(signal[idx], predic[i]);
			
			++i;
			++idx;
		}
		
		return residual;
	}
	
	/**
	 * Tries offsets 0..3, each with 13 samples at stride 3, so the highest index used is 39. The
	 * >>2 keeps the energy sums small. Only a strictly larger energy changes the grid, so all-zero
	 * input keeps offset 0.
	 */
	private short[] selectRpeGrid(short[] signal, FrameParams frame) {
		
		int idx, m, a = 0, temp;
		short n, curSample;
		
		frame.gridIndex = 0;
		for (n = 0; n < 4; ++n) {
			
			temp = 0;
			for (m = 0; m < 13; ++m) {
				
				idx = 3*m + n;
				curSample = SaturatingMath.saturate(signal[idx] >> 2);
				
				temp = SaturatingMath.addLong(
					SaturatingMath.multLong(
						curSample, 
						curSample
					),
					temp
				);
			}
			
			if (temp > a) {
				a = temp;
				frame.gridIndex = n;
			}
		}
		
		short[] output = new short[13];
		int i = 0, j = 3 * i + frame.gridIndex;
		
		while (i < 13) {
			output[i] = signal[j];
			
			++i;
			j = 3 * i + frame.gridIndex;
		}
		
		return output;
	}

	/**
	 * Example with peak 3000: 3000>>9 is 5, which stays positive for three halvings, so normShift
	 * is 3. blockShift is then (3000>>8) + (3<<3) = 11 + 24 = 35, which fits the 6-bit field.
	 */
	private void computeBlockScale(short[] signal, FrameParams frame) {
		
		int i = 0;
		
		short curSample, sampleMax = 0, shifted;
		
		while (i < 13) {
			
			curSample = SaturatingMath.abs(signal[i]);
			
			if (curSample > sampleMax)
				sampleMax = curSample;
			
			++i;
		}

		frame.normShift = 0;
		shifted = SaturatingMath.saturate(sampleMax >> 9);
		
		boolean flag = false;
		
		for (int k = 0; k < 6; ++k) {
			
			if (shifted <= 0)
				flag = true;
			
			shifted = SaturatingMath.saturate(shifted >> 1);
			
			if (!flag)
				frame.normShift = SaturatingMath.add(frame.normShift, (short) 1);
		}
		
		frame.blockShift = SaturatingMath.add(
			SaturatingMath.saturate(
				sampleMax >> SaturatingMath.add(frame.normShift, (short) 5)
			),
			SaturatingMath.saturate(
				frame.normShift << 3
			)
		);
	}
	
	/**
	 * Reads tableIndex and normShift from frame, so it runs after computeBlockScale and
	 * normalizePulses. Adding 4 moves results from -4..3 into 0..7 for the 3-bit pulse field.
	 */
	private void quantizeRpePulses(short[] samples, FrameParams frame) {
		
		frame.pulses = new short[13];
		short n;
		int k;
		
		short a = SaturatingMath.sub((short) 6, frame.normShift);
		short b = rpeScale[frame.tableIndex];
		
		for (k = 0; k < 13; ++k) {
			n = SaturatingMath.saturate(
				SaturatingMath.mult(
					SaturatingMath.saturate(
						samples[k] << a
					),
					b
				) >> 12
			);
			frame.pulses[k] = SaturatingMath.add(n, (short) 4);
		}
	}
	
	/**
	 * Example: 1003>>3 is 125 and <<2 gives 500, and -1003 gives -504. The low bits are cleared
	 * and the value is roughly halved.
	 */
	private short[] scaleSamples(short[] input) {
		
		short[] output = new short[160];
		
		for (int i = 0; i < 160; ++i) {
			output[i] = SaturatingMath.saturate(input[i] >> 3);
			output[i] = SaturatingMath.saturate(
				output[i] << 2
			);
		}
		
		return output;
	}
	
	// offset compensation; keeps the filter state across frames
	private short[] highPassFilter(short[] signal) {
		
		int i, normalized, filtered;
		short diff, s2, lsp;
		short[] output = new short[160];
		
		for (i = 0; i < 160; ++i) {
			
			// First difference against the previous sample, which is carried over from the
			// previous block.
			diff = SaturatingMath.sub(signal[i], prevSample);
			prevSample = signal[i];
			
			normalized = diff << 15;
			// Splits the 32-bit state into a high part and its low 15 bits so each can be
			// multiplied by 32735 within 16-bit arithmetic.
			s2 = SaturatingMath.saturate(filterState >> 15);
			
			lsp = SaturatingMath.multRound(
				SaturatingMath.saturate(
					SaturatingMath.subLong(
							filterState, 
							s2 << 15
						)
				), 
				(short) 32735
			);
			
			filtered = SaturatingMath.addLong(
				normalized,
				lsp
			);
			
			filterState = SaturatingMath.addLong(SaturatingMath.multLong(s2, (short) 32735) >> 1, filtered);
			
			// Adding 16384 before >>15 rounds to the nearest value instead of truncating.
			output[i] = SaturatingMath.saturate(
				SaturatingMath.addLong(
					filterState, 
					16384
				) >> 15
			);
		}
		
		return output;
	}
	
	/**
	 * Modifies the array in place: it drops the oldest 40 samples and appends the sum of the pulse
	 * signal and the long-term prediction at 80..119.
	 */
	private short[] overlapAddSubframe(short[] exciation, short[] rpeSignal, short[] ltpSignal) {
		
		int n, i;
		for (n = 0; n < 80; ++n)
			exciation[n] = exciation[n + 40];
		
		i = 0;
		while (i < 40) {
			exciation[i + 80] = SaturatingMath.add(rpeSignal[i], ltpSignal[i]);
			++i;
		}

		return exciation;
	}
	
	private short[] preemphasize(short[] signal) {
		
		int i = 0;
		short tmp;
		short output[] = new short[160];
		
		for (i = 0; i < 160; ++i) {
			
			// prevInput persists, so the first sample of a block uses the last sample of the
			// previous block.
			tmp = SaturatingMath.multRound(prevInput, (short) -28180);
			output[i] = SaturatingMath.add(signal[i], tmp);
			prevInput = signal[i];
		}
		
		return output;
	}
	
	/**
	 * Only ACF[0..8] are computed; the rest of the 160-entry array stays zero. signal is rescaled
	 * in place and then shifted back before returning.
	 */
	private int[] computeAutocorrelation(short[] signal) {
		
		short curSample, ACF_scale = 0;
		int n, i, m;
		
		i = 0;
		while (i < 160) {
			curSample = SaturatingMath.abs(signal[i]);
			
			if (curSample > ACF_scale)
				ACF_scale = curSample;
			
			++i;
		}
		
		if (ACF_scale == 0)
			ACF_scale = 0;
		else {
			// The shift is 4 minus the normalization count, and it is applied only when positive.
			curSample = SaturatingMath.normLong(ACF_scale << 16);
			ACF_scale = SaturatingMath.sub((short) 4, curSample);
		}
		
		// temporarily scale the signal down to avoid overflow in the sums
		if (ACF_scale > 0) {
			// Shift 1 uses multiplier 16384, and shift 3 uses 4096.
			curSample = SaturatingMath.saturate(16384 >> SaturatingMath.sub(ACF_scale, (short) 1));
			
			for (i = 0; i < 160; ++i)
				signal[i] = SaturatingMath.multRound(signal[i], curSample);
		}
		
		int ACF[] = new int[160];
		
		for (n = 0; n < 9; ++n) {
			ACF[n] = 0;
			
			for (m = n; m < 160; ++m)
				ACF[n] = SaturatingMath.addLong(
					ACF[n], 
					SaturatingMath.multLong(
						signal[m], 
						signal[m - n]
					)
				);
		}
		
		if (ACF_scale > 0) {
			
			for (i = 0; i < 160; ++i)
				signal[i] = SaturatingMath.saturate(signal[i] << ACF_scale);
		}
		
		return ACF;
	}
	
	/**
	 * Piecewise-linear map of each magnitude, with the sign restored afterwards. Examples: 20000
	 * maps to 10000, 25000 maps to 13941, and 31500 maps to 21552. At 22118 both of the first two
	 * segments give 11059, so the map has no jump there.
	 */
	private short[] toLogArea(short[] signal) {
		
		int i;
		short temp, outTemp, output[] = new short[9];
		
		for (i = 1; i < 9; ++i) {
			outTemp = SaturatingMath.abs(signal[i]);
			
			if (outTemp < 22118)
				output[i] = SaturatingMath.saturate(outTemp >> 1);
			else {
				if (outTemp < 31130) 
					output[i] =  SaturatingMath.sub(outTemp, (short) 11059);
				else {
					temp = SaturatingMath.sub(outTemp, (short) 26112);
					output[i] = SaturatingMath.saturate(temp << 2);
				}
			}
			
			if (signal[i] < 0)
				output[i] = SaturatingMath.sub((short) 0, output[i]);
		}
		
		return output;
	}
	
	/**
	 * Each coefficient is scaled and offset, rounded by adding 256 before >>9, and clamped to its
	 * quantMin..quantMax range. Subtracting quantMin makes the value a nonnegative field value.
	 */
	private short[] quantizeLar(short[] signal) {
		int i; 
		short temp, output[] = new short[9];
		
		for (i = 1; i < 9; ++i) {
			temp = SaturatingMath.add(
				SaturatingMath.mult( 
				    quantScale[i], 
					signal[i]
			    ), 
				quantOffset[i]
		    ); 	
			output[i] = SaturatingMath.saturate(
				SaturatingMath.add(
					temp, 
					(short) 256
				) >> 9
			);
			
			if (output[i] > quantMax[i])
				output[i] = quantMax[i];
			else if (output[i] < quantMin[i])
				output[i] = quantMin[i];
			
			output[i] = SaturatingMath.sub(output[i], quantMin[i]);
		}
		
		return output;
	}
	
	/**
	 * 11-tap filter over 40 samples. x pads five zeros on each side, so edge outputs read only
	 * real or zero samples.
	 */
	private short[] lowPassFilter(short[] signal) {
		
		int i, k;
		short[] x = new short[50], outSignal = new short[40];
		
		for (i = 5; i < 45; ++i)
			x[i] = signal[i - 5];
		
		int temp;
		for (i = 0; i < 40; ++i) {
			temp = 1<<13;
			for (k = 0; k < 11; ++k)
				temp = SaturatingMath.addLong(
					temp, 
					SaturatingMath.multLong(
						x[i + k], 
						lowPassCoef[k]
					)
				);
			
			// The two saturating doublings multiply by 4 before the upper 16 bits are taken; the
			// 1<<13 start value rounds the result.
			temp = SaturatingMath.addLong(temp, temp);
			temp = SaturatingMath.addLong(temp, temp);
			outSignal[i] = SaturatingMath.saturate(temp >> 16);
		}

		return outSignal;
	}
	
	/**
	 * Writes 7+2+2+6 bits plus 3 bits per pulse, which is 56 bits for 13 pulses, and returns the
	 * next bit position.
	 */
	public int packSubframe(FrameParams frame, byte[] buffer, int startIdx) {
		int idx = startIdx;
		
		idx = packBits(frame.lag, 7, buffer, idx);
		idx = packBits(frame.gainIndex, 2, buffer, idx);
		idx = packBits(frame.gridIndex, 2, buffer, idx);
		idx = packBits(frame.blockShift, 6, buffer, idx);
		
		for (short n = 0; n < frame.pulses.length; ++n)
			idx = packBits(frame.pulses[n], 3, buffer, idx);
		
		return idx;
	}
	
	/**
	 * A 4-bit constant, then fields of 6,6,5,5,4,4,3,3 bits, which is 40 bits in total.
	 */
	public int packLar(short[] in_LAR, byte[] rpeSignal, int startIdx) {
		
		int idx = startIdx;
		
		idx = packBits(0xD, 4, rpeSignal, idx);
		idx = packBits(in_LAR[1], 6, rpeSignal, idx);
		idx = packBits(in_LAR[2], 6, rpeSignal, idx);
		idx = packBits(in_LAR[3], 5, rpeSignal, idx);
		idx = packBits(in_LAR[4], 5, rpeSignal, idx);
		idx = packBits(in_LAR[5], 4, rpeSignal, idx);
		idx = packBits(in_LAR[6], 4, rpeSignal, idx);
		idx = packBits(in_LAR[7], 3, rpeSignal, idx);
		idx = packBits(in_LAR[8], 3, rpeSignal, idx);
		
		return idx;
	}
	
	/**
	 * The order matters: each step reads frame fields set by the one before it. The final call
	 * updates exciation, the excitation history, for the next subframe.
	 */
	public void analyzeFrame(short[] ltpSignal, short[] exciation, short[] predic, FrameParams frame) {
		
		short[] y1 = lowPassFilter(ltpSignal);
		short[] temp = selectRpeGrid(y1, frame);
		
		computeBlockScale(temp, frame);
		normalizePulses(frame);
		quantizeRpePulses(temp, frame);
		
		short[] temp2 = rebuildRpeSignal(dequantizePulses(frame), frame);
		overlapAddSubframe(exciation, temp2, predic);
	}
	
	public short[] analyzeSubframe(short[] signal, int startIdx, FrameParams frame, short[] exciation, short[] predic) {
		
		short[] temp3 = findLtpParams(signal, startIdx, exciation, frame);
		
		return computeLtpPrediction(
			temp3, 
			signal, 
			startIdx, 
			predic, 
			frame
		);
	}
	
	/**
	 * Filters the ranges 0..13, 13..27, 27..40 and 40..160 in that order, each with the
	 * coefficients from its own step. lsf is shared, so the filter state carries from one range to
	 * the next.
	 */
	public short[] computeRpeResidual(short[] lar, short[] signal, short[] curLar, short[] nextLar, short[] lsf) {
		
		short LARpp_j[] = interpolateLar(lar, nextLar);
		short LARpp_j_1[] = new short[9], LARp_j_1[] = new short[9], resi_sig[] = new short[160];
		
		short[] LARp = interpolateReflection(curLar, LARpp_j, LARpp_j_1);
		short[] rp = toLpc(LARp, LARp_j_1), out_resi = rp;
		runLatticeFilter(resi_sig, out_resi, signal, 0, 13, lsf);

		LARp = stepReflection(curLar, LARpp_j, LARp);
		rp = toLpc(LARp, rp);
		out_resi = rp;
		runLatticeFilter(resi_sig, out_resi, signal, 13, 27, lsf);
		
		LARp = stepLpc(curLar, LARpp_j, LARp);
		rp = toLpc(LARp, rp);
		out_resi = rp;
		runLatticeFilter(resi_sig, out_resi, signal, 27, 40, lsf);

		LARp = stepResidual(curLar, LARpp_j, LARp);
		rp = toLpc(LARp, rp);
		out_resi = rp;
		runLatticeFilter(resi_sig, out_resi, signal, 40, 160, lsf);
		
		return resi_sig;
	}
	
	public short[] preprocess(short[] pcm) {
		return preemphasize(highPassFilter(scaleSamples(pcm)));
	}	
	
	/**
	 * computeAutocorrelation rescales preProcessed in place before the rest of the chain runs.
	 */
	public short[] computeLar(short[] preProcessed) {
		return quantizeLar(
			toLogArea(
				computeReflection(
					computeAutocorrelation(preProcessed)
				)
			)
		);
	}
	
	/**
	 * 40 coefficient bits plus 4 × 56 subframe bits give 264 bits, which fills the 33 bytes.
	 */
	@Override
	public byte[] encode(short[] pcm) {
		
		int compressedIdx, subframeStartIdx;
		
		byte[] compressed = new byte[33];
		short[] work = preprocess(pcm);
		
		lar = computeLar(work);
		
		compressedIdx = packLar(lar, compressed, 0);
		
		short[] in_LAR = new short[9];
		short[] droppedSignal = computeRpeResidual(lar, work, reflectionState, in_LAR, latticeState);
		
		frames = new FrameParams[4];

		short[] predic = new short[40];
		
		subframeStartIdx = 0;

		FrameParams frame;
		
		// Each subframe starts 40 samples after the previous one, and excitationHistory and predic
		// are reused across all four.
		for (short n = 0; n < 4; ++n) {
			
			frame = new FrameParams();
			frames[n] = frame;
			
			short[] preSignal = analyzeSubframe(droppedSignal, subframeStartIdx, frame, excitationHistory, predic);
			analyzeFrame(preSignal, excitationHistory, predic, frame);
			
			compressedIdx = packSubframe(frame, compressed, compressedIdx);
			
			subframeStartIdx += 40;
		}
		
		// Done after all subframes, so the next block's computeRpeResidual receives the in_LAR
		// array filled during this one.
		reflectionState = in_LAR;
		
		return compressed;
	}
	
}
