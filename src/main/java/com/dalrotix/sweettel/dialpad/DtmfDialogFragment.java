/*
 * An in-call keypad dialog that sends each tapped key as a DTMF tone through SipProfile and also
 * echoes the keys in a text field. onCreateDialog wraps the view from getCustomView in an
 * AlertDialog with a Done button that dismisses it. newInstance puts a call id in the fragment
 * arguments.
 */
package com.dalrotix.sweettel.dialpad;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.sipcore.engine.SipProfile;

public class DtmfDialogFragment extends DialogFragment {

    private static final String EXTRA_CALL_ID = "call_id";
    /**
     * Set in getCustomView. Every tap both inserts here and sends a tone, so the text records the
     * digits already sent.
     */
    EditText digitsInput;

    /**
     * Maps the key's view id to its character; unlike the main dial pad it plays no local
     * feedback.
     */
    private void dialButtonPressed(View view) {
        String number = "";
        switch (view.getId()) {
            case R.id.button0:
                number = "0";
                break;
            case R.id.button1:
                number = "1";
                break;
            case R.id.button2:
                number = "2";
                break;
            case R.id.button3:
                number = "3";
                break;
            case R.id.button4:
                number = "4";
                break;
            case R.id.button5:
                number = "5";
                break;
            case R.id.button6:
                number = "6";
                break;
            case R.id.button7:
                number = "7";
                break;
            case R.id.button8:
                number = "8";
                break;
            case R.id.button9:
                number = "9";
                break;
            case R.id.buttonstar:
                number = "*";
                break;
            case R.id.buttonpound:
                number = "#";
                break;
        }
        updatePhonePad(number);
    }

    /**
     * Keeps the call id in the argument bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static DtmfDialogFragment newInstance(int call_id) {
        DtmfDialogFragment frag = new DtmfDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CALL_ID, call_id);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Same keypad order as the main dial pad: indices 0 to 9 hold the digits, 10 holds star and 11
     * holds pound.
     */
    private void setButtonView(LinearLayout[] dialer, View dialerView) {
        dialer[0] = (LinearLayout) dialerView.findViewById(R.id.button0);
        dialer[1] = (LinearLayout) dialerView.findViewById(R.id.button1);
        dialer[2] = (LinearLayout) dialerView.findViewById(R.id.button2);
        dialer[3] = (LinearLayout) dialerView.findViewById(R.id.button3);
        dialer[4] = (LinearLayout) dialerView.findViewById(R.id.button4);
        dialer[5] = (LinearLayout) dialerView.findViewById(R.id.button5);
        dialer[6] = (LinearLayout) dialerView.findViewById(R.id.button6);
        dialer[7] = (LinearLayout) dialerView.findViewById(R.id.button7);
        dialer[8] = (LinearLayout) dialerView.findViewById(R.id.button8);
        dialer[9] = (LinearLayout) dialerView.findViewById(R.id.button9);
        dialer[10] = (LinearLayout) dialerView.findViewById(R.id.buttonstar);
        dialer[11] = (LinearLayout) dialerView.findViewById(R.id.buttonpound);

    }

    /**
     * Nothing is buffered: each tap inserts its character at the cursor and sends it as DTMF at
     * once.
     */
    private void updatePhonePad(String number) {
        int index = digitsInput.getSelectionStart();
        digitsInput.getText().insert(index, number);
        SipProfile.getInstance().sendDTMF(number);
    }

    /**
     * The lint suppression covers setTextIsSelectable, which the SDK check below guards.
     */
    @SuppressLint("NewApi")
    public View getCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_call_dialpad, container, false);
        View buttonHolder = view.findViewById(R.id.dialkeyboard);
        digitsInput = (EditText) view.findViewById(R.id.digitsText);

        LinearLayout dialer[] = new LinearLayout[12];
        setButtonView(dialer, buttonHolder);
        for (LinearLayout li : dialer) {
            li.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialButtonPressed(v);
                }
            });
        }

        // setTextIsSelectable exists only from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            digitsInput.setTextIsSelectable(true);
        }
        return view;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(getCustomView(getActivity().getLayoutInflater(), null, savedInstanceState)).setCancelable(true)
                .setNeutralButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        return builder.create();
    }
}
