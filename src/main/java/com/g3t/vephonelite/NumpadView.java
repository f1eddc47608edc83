/*
 * Runs a stand-alone dialpad screen. onCreate inflates the numpad layout. bindButtons gives every
 * digit, star, pound and back button one shared click listener, adds a long-click listener on back
 * and builds an id-to-view table. dispatchKeyEvent uses that table to turn hardware digit, star
 * and pound keys into presses of the on-screen buttons, so they reach the same listener as taps.
 * appendDigit, clearInput and deleteLastDigit are the package-visible edits of the dialpad field.
 */
package com.g3t.vephonelite;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class NumpadView extends FragmentActivity {

	private EditText dialpadInput;
	private SparseArray dialpadButtons;

	/**
	 * append always adds at the end of the text, whatever the cursor position.
	 */
	void appendDigit(String key) {

		this.dialpadInput.append(key);
	}

	final View.OnClickListener keyClickListener = new NumpadDigitClickListener(
			this);
	final View.OnLongClickListener keyLongClickListener = new NumpadArrowLongClickListener(
			this);

	final void clearInput() {
		this.dialpadInput.getText().clear();
	}

	/**
	 * Removes one character from the end, not at the cursor, and does nothing on an empty field.
	 * Example: with 123 the length is 3, so delete(2, 3) leaves 12.
	 */
	final void deleteLastDigit() {
		int len = this.dialpadInput.length();
		if (len > 0) {
			this.dialpadInput.getText().delete(len - 1, len);
		}
	}

	/**
	 * No click can arrive before onCreate returns, so attaching listeners before dialpadInput is
	 * looked up still leaves the field set by the first tap.
	 */
	private void bindButtons() {

	
		// Set up the click handler for the interactive buttons
		
				
		// Digits
		findViewById(R.id.imageButton_dialpad_1).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_2).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_3).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_4).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_5).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_6).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_7).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_8).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_9).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_star).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_0).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_pound).setOnClickListener(
				this.keyClickListener);
		
		// A second setOnClickListener with the same listener replaces the first, so pound still
		// has exactly one listener.
		findViewById(R.id.imageButton_dialpad_pound).setOnClickListener(
				this.keyClickListener);
		

	
		// Back
		findViewById(R.id.imageButton_dialpad_back).setOnClickListener(
				this.keyClickListener);
		findViewById(R.id.imageButton_dialpad_back).setOnLongClickListener(
				this.keyLongClickListener);

		// Map button ids to buttons for hardware key handling.
		this.dialpadButtons = new SparseArray();
		// Unlike the in-call screen, this table has no hang-up entry, and Back is not mapped.
		int[] buttonIds = { R.id.imageButton_dialpad_0,
				R.id.imageButton_dialpad_1, R.id.imageButton_dialpad_2,
				R.id.imageButton_dialpad_3, R.id.imageButton_dialpad_4,
				R.id.imageButton_dialpad_5, R.id.imageButton_dialpad_6,
				R.id.imageButton_dialpad_7, R.id.imageButton_dialpad_8,
				R.id.imageButton_dialpad_9, R.id.imageButton_dialpad_star,
				R.id.imageButton_dialpad_pound };
		for (int buttonId : buttonIds) {
			this.dialpadButtons.put(buttonId, findViewById(buttonId));
		}

		// connect dialpadInput view.
		this.dialpadInput = (EditText) findViewById(R.id.editText_dialpad);
	}

	/**
	 * Digit, star and pound keys are replayed as presses of the on-screen button; Back and every
	 * other key get the default handling, which closes the screen on Back.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		final int keyCode = event.getKeyCode();
		ImageButton button;
		switch (keyCode) {

		case KeyEvent.KEYCODE_0:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_0);
			break;
		case KeyEvent.KEYCODE_1:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_1);
			break;
		case KeyEvent.KEYCODE_2:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_2);
			break;
		case KeyEvent.KEYCODE_3:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_3);
			break;
		case KeyEvent.KEYCODE_4:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_4);
			break;
		case KeyEvent.KEYCODE_5:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_5);
			break;
		case KeyEvent.KEYCODE_6:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_6);
			break;
		case KeyEvent.KEYCODE_7:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_7);
			break;
		case KeyEvent.KEYCODE_8:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_8);
			break;
		case KeyEvent.KEYCODE_9:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_9);
			break;
		case KeyEvent.KEYCODE_STAR:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_star);
			break;
		case KeyEvent.KEYCODE_POUND:
			button = (ImageButton) this.dialpadButtons
					.get(R.id.imageButton_dialpad_pound);
			break;
		default:
			return super.dispatchKeyEvent(event);

		}
		// The button looks pressed on key down and the click fires only on key up, after which
		// focus moves to it.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			button.setPressed(true);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			button.performClick();
			button.setPressed(false);
			button.requestFocus();
		}
		// Both down and up are consumed, so a focused field does not also receive the digit from
		// the hardware key.
		return true;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar();
		setContentView(R.layout.incall_numpad_view);
		this.bindButtons();
	}
}
