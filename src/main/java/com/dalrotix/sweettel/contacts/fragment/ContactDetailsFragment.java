/*
 * Shows one contact passed in the fragment arguments and offers ways to reach it: a low-cost call
 * handed to MainActivity, a cellular call, an SMS, and a back button. onCreateView reads the
 * contact, fills the views and derives phoneNumber, which the click cases of onClick then use.
 * backPressed pops this fragment off ContactParentFragment's static stack and shows the one
 * beneath.
 */
package com.dalrotix.sweettel.contacts.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.contacts.utils.StoreContacts;
import com.dalrotix.sweettel.main.activity.MainActivity;
import com.dalrotix.sweettel.main.utils.StaticVars;
import com.dalrotix.sweettel.main.utils.UserPermission;
import com.dalrotix.sweettel.main.utils.ZemSettings;
import com.squareup.picasso.Picasso;

public class ContactDetailsFragment extends Fragment implements View.OnClickListener {

    ImageView userPhoto, backButton;
    TextView userName, userNumber, freeCallButton, lowCostCallButton, cellularCallButton, cellularMsgButton;
    StoreContacts contact;
    LinearLayout callLayout;
    ZemSettings settings;
    /**
     * The contact's number with separators stripped, set in onCreateView before any click can use
     * it.
     */
    String phoneNumber;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                backPressed();
                // falls through to the call layout toggle
            case R.id.user_number:
                if (callLayout.getVisibility() == View.GONE) {
                    callLayout.setVisibility(View.VISIBLE);
                } else {
                    callLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.freeCall:
                break;
            case R.id.lowCostCall:
                // The number goes through the static StaticVars.carryNum, and MainActivity
                // switches its bottom navigation to position 1. The fragment's activity must be a
                // MainActivity or the cast fails.
                MainActivity activity = (MainActivity) getActivity();
                StaticVars.carryNum = phoneNumber;
                activity.setBottomNavigationPosition(1);
                break;
            case R.id.cellularCall:
                // ACTION_CALL dials at once and needs CALL_PHONE. Without that permission, this
                // click only requests it and starts no call.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    startActivity(callIntent);
                } else {
                    UserPermission.getCallPermission(getActivity());
                }
                break;
            case R.id.cellularMsg:
                // An "sms" URI with ACTION_VIEW opens a messaging screen addressed to phoneNumber.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
                startActivity(smsIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Undoes ContactListAdapter.showContactDetails by pausing and popping this top fragment,
     * removing it, then resuming and showing the new top. The stack must hold at least two
     * entries, or lastElement on the emptied stack throws.
     */
    private void backPressed() {
        FragmentTransaction fragmentTransaction = ContactParentFragment.homeFragmentManagerDashBoard.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_enter, R.anim.slide_exit);
        ContactParentFragment.homeFragmentStack.lastElement().onPause();
        // The pop happens inside remove, so the later lastElement calls already see the fragment
        // below.
        fragmentTransaction.remove(ContactParentFragment.homeFragmentStack.pop());
        ContactParentFragment.homeFragmentStack.lastElement().onResume();
        fragmentTransaction.show(ContactParentFragment.homeFragmentStack.lastElement());
        fragmentTransaction.commit();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contact_details, null);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The back arrow and the number both report to onClick, which tells them apart by view id.
        backButton = (ImageView) toolbar.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        settings = new ZemSettings(getActivity());

        userPhoto = (ImageView) view.findViewById(R.id.user_photo);
        userName = (TextView) view.findViewById(R.id.user_name);
        userNumber = (TextView) view.findViewById(R.id.user_number);
        callLayout = (LinearLayout) view.findViewById(R.id.callLay);
        userNumber.setOnClickListener(this);


        freeCallButton = (TextView) view.findViewById(R.id.freeCall);
        lowCostCallButton = (TextView) view.findViewById(R.id.lowCostCall);
        cellularCallButton = (TextView) view.findViewById(R.id.cellularCall);
        cellularMsgButton = (TextView) view.findViewById(R.id.cellularMsg);

        freeCallButton.setOnClickListener(this);
        lowCostCallButton.setOnClickListener(this);
        cellularMsgButton.setOnClickListener(this);
        cellularCallButton.setOnClickListener(this);

        Bundle bundle = this.getArguments();
        // The arguments must carry a StoreContacts under "contactDetailKey", as showContactDetails
        // puts it.
        contact = (StoreContacts) bundle.get("contactDetailKey");

        if (!TextUtils.isEmpty(contact.getPhotoUri())) {
            Picasso.with(getActivity()).load(contact.getPhotoUri()).into(userPhoto);
        } else {
            userPhoto.setImageResource(R.drawable.ic_empty_image);
        }

        userName.setText(contact.getContactName());
        userNumber.setText(contact.getContactNumber());
        // The class strips double quotes, spaces, hyphens, plus signs, dots, carets, colons and
        // commas; parentheses and letters stay. Example: "+1 555-010.2" becomes "15550102".
        phoneNumber = contact.getContactNumber().replaceAll("[\" \"\\-\\+\\.\\^:,]", "").trim();
        return view;
    }

    @OnClick(R.id.freeCall)
    void freeCallPressed() {
    }

}
