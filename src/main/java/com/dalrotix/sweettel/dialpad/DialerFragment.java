/*
 * A dial pad screen that builds a number from key taps, places SIP calls through the SipProfile
 * singleton, and shows account registration status and balance. Key taps insert characters at the
 * cursor of the number field and play feedback through DialingFeedback. The delete button removes
 * one character, or everything on a long press. Status and balance arrive two ways: through the
 * static handler created in onCreate, and through UI listeners registered with Application in
 * onResume and removed in onPause. onAttach must build settings before onCreateView reads the
 * header from it, and the call button stores the last dialed number there.
 */
package com.dalrotix.sweettel.dialpad;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.main.Application;
import com.dalrotix.sweettel.main.utils.StaticVars;
import com.dalrotix.sweettel.main.utils.UserPermission;
import com.dalrotix.sweettel.main.utils.ZemSettings;
import com.dalrotix.sweettel.sipcore.engine.PjsipVars;
import com.dalrotix.sweettel.sipcore.engine.SipProfile;
import com.dalrotix.sweettel.sipcore.listener.OnBalanceUpdate;
import com.dalrotix.sweettel.sipcore.listener.OnSipAccountRegisterListener;
import com.dalrotix.sweettel.sipcore.service.PjSipService;

import org.pjsip.pjsua2.pjsip_status_code;

public class DialerFragment extends Fragment implements Handler.Callback, View.OnClickListener, OnBalanceUpdate, OnSipAccountRegisterListener {

    /**
     * Static so other components can post MSG_TYPE messages here; each onCreate replaces it, so it
     * always points at the most recently created instance.
     */
    public static Handler handler;
    ZemSettings settings;
    private EditText et_dialed_number;
    private TextView acc_status, balance;
    private ImageButton deleteDialpadDigit;
    private TextView header, ivr, makeCallButton;
    /**
     * Created once and resumed in onAttach, paused in onDetach; the null check keeps the existing
     * object when the same instance attaches again, and that attach resumes it.
     */
    private DialingFeedback dialFeedback;

    /**
     * Clears the field, moves the cursor to the start and returns the call button to the primary
     * colour used for an empty pad.
     */
    private void deleteAllCharacterInDialpad() {
        et_dialed_number.setText("");
        et_dialed_number.setSelection(0);
        makeCallButton.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Works like backspace on the character before the cursor: with the cursor at 3 in "12345" it
     * removes "3", leaving "1245" with the cursor at 2. With the cursor at the start nothing is
     * removed.
     */
    private void deleteCharacterInDialpad() {
        int index = et_dialed_number.getSelectionEnd();
        StringBuilder sb = new StringBuilder(et_dialed_number.getText().toString());

        if (index > 0) {
            sb.deleteCharAt(index - 1);
            // setText resets the cursor, so it is put back one place to the left afterwards.
            et_dialed_number.setText(sb.toString());
            et_dialed_number.setSelection(index - 1);
        }
        // Checked even when nothing was deleted, so pressing delete on an empty field still resets
        // the button colour.
        if (et_dialed_number.getText().length() == 0) {
            makeCallButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

    }

    /**
     * Maps the tapped key's view id to its character, inserts it at the cursor, then plays the
     * feedback for that key.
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
        System.out.println("pressed key" + number);
        updatePhonePad(number);

        // Feedback codes are 11 for star, 10 for pound and the digit's own value otherwise, so "7"
        // gives 7.
        if (number == "*")
            dialFeedback.giveFeedback(11);
        else if (number == "#")
            dialFeedback.giveFeedback(10);
        else
            dialFeedback.giveFeedback(Integer.valueOf(number));
    }

    /**
     * Fills the 12-slot array in keypad order: indices 0 to 9 hold the digits, 10 holds star and
     * 11 holds pound. onCreateView relies on index 0 being the zero key for its long press.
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
     * Editable.insert adds text at the selection start without replacing a selected range.
     */
    private void updatePhonePad(String number) {
        int index = et_dialed_number.getSelectionStart();
        et_dialed_number.getText().insert(index, number);
    }

    /**
     * ACC_STATUS_KEY expects a String in obj and shows it. SIP_RECONNECT shows a retry text,
     * reloads the header from settings and sends PJSIP_RECONNECT to PjSipService.handler. Every
     * message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == MSG_TYPE.ACC_STATUS_KEY) {
            Log.e(this.getClass().getName(), "handle message");
            acc_status.setText((String) msg.obj);
        } else if (msg.what == MSG_TYPE.SIP_RECONNECT) {
            try {
                acc_status.setText("Trying to register..");
                header.setText(settings.getHeader());
                Message.obtain(PjSipService.handler, PjsipVars.PJSIP_RECONNECT).sendToTarget();

            } catch (Exception e) {
                // Failures are only printed, so the retry text may already be showing even if the
                // message was not sent.
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void notifyRegState(pjsip_status_code code, String reason, int expireTime, String remoteContact) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String status = SipProfile.getInstance().getStatusText(getActivity());
                    acc_status.setText(status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built here because onCreateView and the click handlers both read it.
        settings = new ZemSettings(getActivity());
        if (dialFeedback == null) {
            dialFeedback = new DialingFeedback(getActivity(), false);
        }
        dialFeedback.resume();
    }

    @Override
    public void onBalanceUpdate() {

        try {
            balance.setText("Balance: " + SipProfile.getInstance().getBalance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivr_button:
                String sip_uri = "sip:" + settings.getIvr() + "@" + settings.get_SipIp();
                SipProfile.getInstance().makeCall(sip_uri, getActivity());
                break;
            case R.id.make_call_button:
                String perms[] = {Manifest.permission.RECORD_AUDIO};
                // Without microphone permission a tap only asks for it, so the user taps again
                // after granting.
                if (!UserPermission.hasPermissions(getActivity(), perms)) {
                    UserPermission.getAudioPermission(getActivity());
                } else {

                    // An empty dial pad is filled with the last dialed number instead of calling
                    if (!settings.getLastDialedNumber().equals("") && et_dialed_number.getText().toString().equals("")) {
                        et_dialed_number.setText(settings.getLastDialedNumber());
                        et_dialed_number.setSelection(settings.getLastDialedNumber().length());
                        return;
                    }
                    if (!et_dialed_number.getText().toString().equals("")) {
                        SipProfile.getInstance().makeCall("sip:" + et_dialed_number.getText().toString().trim() + "@" + settings.get_SipIp(), getActivity());
                        // Saves the trimmed number so that a later tap on an empty pad can recall
                        // it.
                        settings.setLastDialedNumber(et_dialed_number.getText().toString().trim());
                        settings.save();
                    } else
                        Toast.makeText(getActivity(), "No number to dial", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.deletePhonepadDigit:
                deleteCharacterInDialpad();
                System.out.println("comes here");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the shared static handler to this instance so its messages reach handleMessage.
        handler = new Handler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialpad, null);

        acc_status = (TextView) view.findViewById(R.id.acc_status_text);
        balance = (TextView) view.findViewById(R.id.balance_text);

        ivr = (TextView) view.findViewById(R.id.ivr_button);
        ivr.setOnClickListener(this);

        header = (TextView) view.findViewById(R.id.header);
        try {
            // onAttach has already set settings by now; if reading the header or balance fails the
            // error is printed and the view is still built.
            header.setText(settings.getHeader());
            balance.setText("Balance: " + SipProfile.getInstance().getBalance());
        } catch (Exception e) {
            e.printStackTrace();
        }

        et_dialed_number = (EditText) view.findViewById(R.id.phonedialpad);
        // A selectable field keeps a cursor the user can move, and the insert and delete methods
        // use that cursor as their position.
        et_dialed_number.setTextIsSelectable(true);

        deleteDialpadDigit = (ImageButton) view.findViewById(R.id.deletePhonepadDigit);
        deleteDialpadDigit.setOnClickListener(this);
        deleteDialpadDigit.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                deleteAllCharacterInDialpad();
                dialFeedback.hapticFeedback();
                return true;
            }
        });

        makeCallButton = (TextView) view.findViewById(R.id.make_call_button);
        makeCallButton.setOnClickListener(this);


        // The keys are looked up inside the keyboard container, and each one sends its taps to
        // dialButtonPressed.
        View buttonHolder = view.findViewById(R.id.dialkeyboard);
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
        // Long press on "0" inserts "+"
        dialer[0].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dialFeedback.hapticFeedback();
                updatePhonePad("+");
                return true;
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the resume call in onAttach.
        dialFeedback.pause();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing both listeners stops status and balance callbacks while the fragment is paused.
        Application.getInstance().removeUIListener(OnSipAccountRegisterListener.class, this);
        Application.getInstance().removeUIListener(OnBalanceUpdate.class, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The status is shown before the listeners are added, so the label is filled even if
            // no callback arrives. An empty status becomes a waiting text, and if reading it
            // throws, the last online status is shown instead.
            String status = SipProfile.getInstance().getStatusText(getActivity());
            if (status.length() <= 0)
                status = "Trying to register...";
            acc_status.setText(status);
        } catch (Exception e) {
            e.printStackTrace();
            acc_status.setText(SipProfile.getInstance().getLastOnlineStatus());
        }
        Application.getInstance().addUIListener(OnSipAccountRegisterListener.class, this);
        Application.getInstance().addUIListener(OnBalanceUpdate.class, this);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // When the fragment becomes visible, a number left in StaticVars.carryNum is copied into
        // the pad and cleared so it is used once. If the view does not exist yet, the number stays
        // there for a later call.
        super.setMenuVisibility(menuVisible);
        if (menuVisible && StaticVars.carryNum.length() != 0) {
            if (et_dialed_number != null) {
                et_dialed_number.setText(StaticVars.carryNum.trim());
                et_dialed_number.setSelection(et_dialed_number.getText().length());
                StaticVars.carryNum = "";
            }
        }
    }

    /**
     * what codes for messages sent to handler.
     */
    public static class MSG_TYPE {
        public static int ACC_STATUS_KEY = 1;
        public static int BALANCE_UPDATE_KEY = 2;
        public static int SIP_RECONNECT = 3;
    }

}
