/*
 * Numeric keypad dialog, built on DialerDialog's digit buttons, result view and call button, for
 * tuning the radio to an exact frequency. After each change, updateKeypad asks computeValidDigits
 * which next digits can still reach a valid value in the current band (AM 526 to 1606, FM 8750 to
 * 10800 as typed digits), enables only those keys, enables the call button once the entry can be
 * dialled, and in FM inserts a decimal point. dialNumber sends the shown value through
 * DraleLixControl.setExactFrequency and closes the dialog. After registerStationListener, a source
 * change re-checks the keypad, and DAB closes the dialog.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.view.FontTextView;
import com.selledor.ecodrive.utils.Functions;

import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

import java.util.HashMap;
import java.util.HashSet;

public class FrequencyDialog extends DialerDialog {

    public FrequencyDialog(Context _context) {
        super(_context);
    }

    /**
     * True only for text Integer.parseInt accepts: "12" and "-3" pass, while "", "1.5" and digit
     * strings beyond the int range fail.
     */
    private boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void dialNumber(String result) {
        // When isAm is true the AM range is used and the value is sent unchanged. Otherwise
        // the FM text is scaled: "98.5" becomes 98500, and any fraction is rounded.
        if (AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())) {
            double radioFreq = Double.parseDouble(this.resultView.getText().toString());
            DraleLixControl.getInstance().setExactFrequency((int) radioFreq, null);
        } else {
            int frequency = (int) Math.round(Double.parseDouble(this.resultView.getText().toString()) * 1000);
            DraleLixControl.getInstance().setExactFrequency(frequency, null);
        }

        FrequencyDialog.this.dismiss();
    }

    /**
     * Call this before the dialog is shown. It ties the AudioSource subscription to the dialog's
     * visibility and replaces any show or dismiss listener set earlier, since a Dialog holds only
     * one of each.
     */
    public void registerStationListener() {
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSource", audioSourceListener);
            }
        });

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", audioSourceListener);
            }
        });
    }

    private EventListener<DquidPayload> audioSourceListener = new EventListener<DquidPayload>() {
        @Override
        public void onEvent(Event<DquidPayload> event) {
        if (event != null && event.getName().equalsIgnoreCase("AudioSource")) {
                // The reaction is posted to the main looper because it dismisses the dialog or
                // changes views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.DAB) {
                            if (FrequencyDialog.this.isShowing()) {
                                FrequencyDialog.this.dismiss();
                            }
                        } else {
                            // The typed digits with separators removed, for example "98.5" as
                            // "985", are checked again against the new band's range so the keys
                            // match the new source.
                            updateKeypad(resultView.getText().toString().replace(".", "").replace(",", ""));
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialer's "0+" key is relabelled "0", and the '#' and '*' keys are blanked.
        for (final CheckedTextView digitButton : digitButtons) {
            if (digitButton.getId() == R.id.phone_number_btn_0_plus) {
                digitButton.setText("0");
            } else if (digitButton.getId() == R.id.phone_number_btn_hashtag) {
                digitButton.setText("");
            } else if (digitButton.getId() == R.id.phone_number_btn_star) {
                digitButton.setText("");
            }
        }
        callButton.setImageResource(R.drawable.radio_sintonizzazione_icon);
        // "-1" marks an empty entry and enables only valid first digits.
        updateKeypad("-1");
    }

    /**
     * Sets every key to the opposite of enabled, then sets the listed keys to enabled, so
     * setKeysEnabled(true) alone disables all keys. A digit is used as the list index, so key n
     * must sit at position n in digitButtons.
     */
    private void setKeysEnabled(boolean enabled, int... enabledDigits) {
        for (TextView digitButton : digitButtons) {
            digitButton.setEnabled(!enabled);
        }
        if (enabledDigits != null) {
            for (int i = 0; i < enabledDigits.length; i++) {
                digitButtons.get(enabledDigits[i]).setEnabled(enabled);
            }
        }
    }

    private void updateKeypad(String frequency) {
        // frequency holds digits only, without a separator; null or empty becomes the empty-entry
        // marker.
        if (Functions.stringIsNullOrEmpty(frequency))
            frequency = "-1";

        double freqConv = Double.parseDouble(frequency);

        int min;
        int max;
        if (AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())) {
            min = 526;
            max = 1606;
        } else {
            min = 8750;
            max = 10800;
        }
        // Any negative value is passed as -1, the empty-entry case, and the rest are rounded to
        // int. The result maps "array" to the allowed next digits and "lenght" to the lengths of
        // the matching candidates.
        HashMap<String, HashSet<?>> possibiliEstensioni = computeValidDigits((int) Math.round((freqConv < 0) ? -1 : freqConv), min, max, !AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource()));
        // Every key and the call button are switched off before the allowed digits are enabled
        // again.
        setKeysEnabled(true);

        HashSet<String> hashSet = (HashSet<String>) possibiliEstensioni.get("array");
        HashSet<Integer> hashSetLenght = (HashSet<Integer>) possibiliEstensioni.get("lenght");
        callButton.setEnabled(false);
        if (hashSetLenght.size() > 0) {
            for (String _id : hashSet) {
                int toInt = Integer.parseInt(_id);
                digitButtons.get(toInt).setEnabled(true);
            }
            // In FM, with a single candidate length, dialling is allowed once at most two digits are
            // missing. For example, in FM "98" can already be dialled, because every candidate is
            // 4 digits.
            if (hashSetLenght.size() == 1 && !AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())) {
                int _l = (int) hashSetLenght.toArray()[0];
                if (frequency.length() >= (_l - 2)) {
                    callButton.setEnabled(true);
                }
            }
        }

        if (!AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())) {//FM

            // Dot placement works on the raw digits: with one candidate length L, the dot goes
            // before the last two digits once more than L - 2 digits are typed. For example "985"
            // (L 4) becomes "98.5" and "1055" (L 5) becomes "105.5", while "105" stays without a
            // dot.
            if (frequency.length() >= 3) {
                int posPunt = -1;

                if (hashSetLenght.size() == 1) {
                    int _l = (int) hashSetLenght.toArray()[0];
                    if (frequency.length() > (_l - 2)) {
                        posPunt = (_l - 2);
                    }
                } else if (hashSetLenght.size() <= 1) {
                    if (frequency.length() > (4)) {
                        posPunt = 3;
                    } else {
                        posPunt = 2;
                    }
                }

                if (posPunt > 0) {
                    String s1 = frequency.substring(0, posPunt);
                    String s2 = frequency.substring(posPunt);
                    resultView.setText(s1 + "." + s2, FontTextView.BufferType.EDITABLE);
                    callButton.setEnabled(true);
                }
            }
        } else {
            if (frequency.length() >= 3) {
                // AM needs an exact, complete value: "531" enables dialling because 531 is an
                // in-range multiple of 9, while "153" waits for a fourth digit, since only 1530
                // matches.
                if (hashSetLenght.size() == 1) {
                    int _l = (int) hashSetLenght.toArray()[0];
                    if (_l == frequency.length()) {
                        callButton.setEnabled(true);
                    }
                }
            }
        }
        // When nothing in range matches, every key stays disabled and only the call button remains
        // usable.
        if (hashSetLenght.size() == 0 && hashSet.size() == 0) {
            callButton.setEnabled(true);
        }
    }

    /**
     * Scans every integer from min to max as text. For the empty entry (-1) it collects first
     * digits; otherwise, for each candidate that starts with the entry and is longer, it collects
     * the next digit, keeping in FM only values ending in 0 or 5 and in AM only multiples of 9. A
     * candidate equal to the entry adds its length without those filters.
     */
    private HashMap<String, HashSet<?>> computeValidDigits(int current, int min, int max, boolean FM) {
        String _current = String.valueOf(current);
        HashSet<String> hashSet = new HashSet<>();
        HashSet<Integer> hashSetLenght = new HashSet<>();

        for (int i = min; i <= max; i++) {
            String _i = String.valueOf(i);
            if (_current.equalsIgnoreCase("-1")) {
                String elemento = _i.substring(0, 1);
                if (FM) {                   //FM
                    // For the empty entry, FM gives first digits 8, 9 and 1 with lengths 4 and 5,
                    // so dialling is not possible yet.
                    if (_i.endsWith("0")) {
                        hashSet.add(elemento);
                        hashSetLenght.add(_i.length());
                    }
                } else {                    //AM
                    if (Integer.valueOf(_i) % 9 == 0) {
                        hashSet.add(elemento);
                        hashSetLenght.add(_i.length());
                    }
                }
            } else if (_i.startsWith(_current)) {
                if (_current.length() < _i.length()) {
                    String elemento = _i.substring(_current.length()).substring(0, 1);
                    if (FM) {               //FM
                        if (_i.endsWith("0") || _i.endsWith("5")) {
                            hashSet.add(elemento);
                            hashSetLenght.add(_i.length());
                        }
                    } else {                //AM
                        if (Integer.valueOf(_i) % 9 == 0) {
                            hashSet.add(elemento);
                            hashSetLenght.add(_i.length());
                        }
                    }
                } else {
                    hashSetLenght.add(_i.length());
                }
            }
        }
        HashMap<String, HashSet<?>> hashMap = new HashMap<>();
        hashMap.put("array", hashSet);
        hashMap.put("lenght", hashSetLenght);
        return hashMap;
    }

    @Override
    protected void deleteDigit() {
        // Deleting clears the whole entry rather than one digit, then returns the keypad to the
        // empty state.
        this.resultView.setText("", FontTextView.BufferType.EDITABLE);
        updateKeypad("-1");
    }

    @Override
    protected void appendDigit(FontTextView buttonCurrent, String number) {
        if (isNumeric(number)) {
            boolean isAm = AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource());
            // The existing text plus the new digit, without separators: "98.5" followed by "5"
            // gives "9855".
            String frequency = resultView.getText().toString() + number;
            frequency = frequency.replace(".", "").replace(",", "");
            if (isAm) {
                // Only the AM path checks the whole string with isNumeric before updating.
                if (isNumeric(frequency)) {
                    buttonCurrent.setText(frequency, FontTextView.BufferType.EDITABLE);
                    updateKeypad(frequency);
                }
            } else {
                buttonCurrent.setText(frequency, FontTextView.BufferType.EDITABLE);
                updateKeypad(frequency);
            }
        }
    }

    @Override
    protected boolean canShowPopup() {
        return true;
    }
}
