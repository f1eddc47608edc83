/*
 * Holds one subframe's long-term lag and gain, pulse grid, scaling and pulses.
 */
package com.quatavex.android.codec.speech;

class FrameParams {
	public short lag;
	public short gainIndex;
	public short gridIndex;
	public short blockShift;
	public short normShift;
	public short tableIndex;
	short[] pulses;
}
