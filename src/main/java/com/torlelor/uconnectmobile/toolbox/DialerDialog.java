/*
 * A dialog with a keypad builds a phone number in resultView and passes it to the system dialer
 * with ACTION_DIAL. While the dialog is shown, it registers a vehicle-speed SignalListener with
 * DraleLixControl and removes it on dismiss. Each speed value checks DisplayGate, and when that
 * check fails a not-allowed dialog is shown whose button closes the dialer. onCreate wires the
 * views to the click, long-click, show and dismiss listeners, and setNumber pre-fills the text
 * shown. Subclasses can override canShowPopup, dialNumber, appendDigit and deleteDigit.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.SignalListener;
import com.torlelor.uconnectmobile.view.FontTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialerDialog extends BaseDialog {

	protected FontTextView resultView; 
	protected ArrayList<CheckedTextView> digitButtons;
	protected ImageButton callButton;
	/**
	 * The starting text, copied into resultView in onCreate and on each show; typed digits are
	 * never written back here.
	 */
	private String number = "";
	private Dialog confirmDialog;
	/**
	 * Vehicle speed is the only signal requested, and getSignalIds returns it.
	 */
	private static final List<Integer> supportedEvents = Arrays.asList(Constants.CANSignal.VehicleSpeed);
	private SignalListener deviceListener = new SignalListener() {
		
		@Override
		public void onSignalValue(int signalId, float value) {
			
				// The value is ignored, so any speed update triggers the check.
				if(!DisplayGate.isSafeToDisplay()){
					// Dialog work must run on the main thread, so it is posted to the main looper
					// whatever thread delivered the signal.
					Handler mainH = new Handler(Looper.getMainLooper());
					mainH.post(new Runnable() {
						
						@Override
						public void run() {
							// The dialog is created once and reused, and later unsafe signals only
							// reshow it when it is hidden, so repeated speed updates do not stack
							// dialogs.
							if(confirmDialog == null){
								confirmDialog = AppDialogs.showActionNotAllowed(context, canShowPopup(), new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// dismiss dialer
										if (DialerDialog.this.isShowing()) {
											dismiss();
										}
									}
								});
							}else if(!confirmDialog.isShowing()){
								confirmDialog.show();
							}	
						}
					});
			}
		}
		
		@Override
		public List<Integer> getSignalIds() {
			
			return supportedEvents;
		}
	};

	public View.OnClickListener keyListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Keypad keys are CheckedTextViews; the clear key and the ImageButton call key go to
			// the else branch.
			if (v instanceof CheckedTextView) {
				CheckedTextView button = (CheckedTextView)v;
				switch (v.getId()) {
				case R.id.phone_number_btn_1:
				case R.id.phone_number_btn_2:
				case R.id.phone_number_btn_3:
				case R.id.phone_number_btn_4:
				case R.id.phone_number_btn_5:
				case R.id.phone_number_btn_6:
				case R.id.phone_number_btn_7:
				case R.id.phone_number_btn_8:
				case R.id.phone_number_btn_9:
					// Keys 1 to 9 append their own label text, so each label must be the bare
					// digit.
					appendDigit(resultView, button.getText().toString());
					break;
				// A short tap gives "0", and a long press on the same key gives "+" through
				// longPressListener.
				case R.id.phone_number_btn_0_plus:
					appendDigit(resultView,"0");
					break;
				case R.id.phone_number_btn_star:
					appendDigit(resultView, "*");
					break;
				case R.id.phone_number_btn_hashtag:
					appendDigit(resultView, "#");
					break;
				}
			}else {
				switch (v.getId()) {
				case R.id.phone_number_btn_C:
					deleteDigit();
					break;
				case R.id.phone_number_call_btn:
					// Falls through into default, which only breaks.
					dialNumber(resultView.getText().toString());
				default:
					break;
				}
			}
		}
	};
	
	public View.OnLongClickListener longPressListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so Android skips the following click and "+"
			// is added without a trailing "0".
			boolean handled = false;
			if(v.getId() == R.id.phone_number_btn_0_plus){
				appendDigit(resultView, "+");
				handled = true;
			}
			return handled;
		}
	};

	public DialerDialog(Context context) {
		super(context);
	}

	public DialerDialog(Context context, int theme) {
		super(context, theme);
	}

	private OnShowListener onShownListener = new OnShowListener() {
		
		public void onShow(DialogInterface dialog) {
			// Registering on show and removing on dismiss limits speed checks to the time the
			// dialer is visible.
			DraleLixControl.getInstance().addListener(deviceListener);
			// Resets the text on every show, which drops digits typed before the previous dismiss.
			resultView.setText(number);
		}
	};

	private OnDismissListener onDismissListener = new OnDismissListener() {

		public void onDismiss(DialogInterface dialog) {
			DraleLixControl.getInstance().removeListener(deviceListener);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOnShowListener(onShownListener);
		setOnDismissListener(onDismissListener);
		findViewById(R.id.phone_number_cancel_view).setOnClickListener(cancelListener);
		resultView = (FontTextView)findViewById(R.id.phone_number_result);
		digitButtons = new ArrayList<CheckedTextView>();
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_0_plus));
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_1));
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_2));
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_3));
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_4));
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_5));
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_6));
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_7));
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_8));
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_9));
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_hashtag));
		digitButtons.add((CheckedTextView)findViewById(R.id.phone_number_btn_star));
		for(CheckedTextView v:digitButtons){
			v.setOnClickListener(keyListener);
		}
		findViewById(R.id.phone_number_btn_C).setOnClickListener(keyListener);
		callButton = (ImageButton) findViewById(R.id.phone_number_call_btn);
		callButton.setOnClickListener(keyListener);
		findViewById(R.id.phone_number_btn_0_plus).setOnLongClickListener(longPressListener);
		resultView.setText(number);
	}
	
	protected void deleteDigit() {
	// The edit is posted to the main looper. For example, "123" becomes "12", and empty text is
	// set to null.
	Handler mainH = new Handler(Looper.getMainLooper());
	mainH.post(new Runnable() {
		
		@Override
		public void run() {
			
			if (resultView.getText() != null) {
				if (resultView.getText().length() > 0) {
					resultView.setText(resultView.getText().toString()
							.substring(0,resultView.getText().toString().length() - 1),
							TextView.BufferType.EDITABLE);
				} else {
					resultView.setText(null, TextView.BufferType.EDITABLE);
				}
			}
		}
	});
	}
	
	/**
	 * Passed to showActionNotAllowed; subclasses can override it to allow a popup.
	 */
	protected boolean canShowPopup(){
		return false;
	}

	/**
	 * Takes effect at the next onCreate or show, because both copy this field into resultView.
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	protected void dialNumber(String number) {
		// When the trimmed text is empty, no intent is sent but the dialog still closes.
		// ACTION_DIAL opens the dialer pre-filled, for example "tel:+39123", without placing the
		// call.
		if (resultView.getText().toString().trim().length() > 0) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			getContext().startActivity(intent);
		}
		dismiss();
	}

	protected void appendDigit(FontTextView view, String digit) {
		// For example, "12" plus "3" gives "123", stored with an editable buffer.
		view.setText(view.getText().toString()+digit,
				TextView.BufferType.EDITABLE);
	}

	/**
	 * Attached to phone_number_cancel_view in onCreate.
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			dismiss();
		}
	};
}
