/*
 * Drives the app's main screen through Robolectric, via Host.mainScreen, to check the contacts
 * tab, the contact details screen and the call-log tab end to end. Each test first fills the fake
 * device contacts with DeviceContacts.install, and for the call log also the app's own database,
 * so what the tabs load is known in advance. contacts() opens the contacts tab and answers its
 * permission request. The tests then read rows by asking the adapters for views directly, click
 * them, and check the dial pad text through pad(). Each tab's homeFragmentStack shows which screen
 * it is on, and Host.waitFor spins the main looper while background loads finish.
 */
package com.dalrotix.sweettel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotix.sweettel.calllog.db.DBHandlerCallLog;
import com.dalrotix.sweettel.calllog.fragment.CallLogParentFragment;
import com.dalrotix.sweettel.calllog.utils.StoreCallLog;
import com.dalrotix.sweettel.contacts.fragment.ContactListFragment;
import com.dalrotix.sweettel.contacts.fragment.ContactParentFragment;
import com.dalrotix.sweettel.main.activity.MainActivity;
import com.dalrotix.sweettel.main.utils.UserPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The contacts tab, the contact details and the call-log tab, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    /**
     * Reads the dial pad's text field, where a chosen contact or call-log number lands; the tests
     * expect only digits there, so "+880 155-500 001" is compared as "880155500001".
     */
    private static String pad(MainActivity main) {
        return ((TextView) main.findViewById(R.id.phonedialpad)).getText().toString();
    }

    /** Opens the contacts tab and allows the request for contacts that it makes, as the user would. */
    private static ContactListFragment contacts(MainActivity main) {
        // Selecting the tab makes the app ask for READ_CONTACTS; the last request is checked to
        // carry the app's own request code and only that permission before it is answered.
        main.bottomNavigationView.setSelectedItemId(R.id.action_contacts);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(UserPermission.MY_PERMISSIONS_REQUEST_READ_CONTACTS, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        // Granting in the shadow application alone does not tell the activity, so the result
        // callback is called by hand with PERMISSION_GRANTED, as the system would after the user
        // allows.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The first entry of the contacts tab's stack is taken as the list; the cast fails if the
        // tab pushed anything else first.
        ContactListFragment list = (ContactListFragment) ContactParentFragment.homeFragmentStack.get(0);
        // The contacts load off the main thread, so this waits until both the fragment's adapter
        // exists and the ListView has one.
        Host.waitFor("contacts", () -> list.mAdapter != null && list.getView().<ListView>findViewById(R.id.rv).getAdapter() != null);
        return list;
    }

    @Test
    public void contactsLoadOnceAllowedFilterAndDial() {
        // Arguments pair a name with a number, giving three contacts; lower-case "bob" and "Bea"
        // both fall under section B.
        DeviceContacts.install("Anna", "+880 155-500 001", "bob", "01900", "Bea", "02");
        MainActivity main = Host.mainScreen();
        ContactListFragment list = contacts(main);
        ListView rows = list.getView().findViewById(R.id.rv);
        // Four rows for three contacts: the ListView holds one row ahead of mAdapter's, the one at
        // position 0 whose click below starts ACTION_INSERT, so ListView position 1 is mAdapter's
        // position 0.
        assertEquals(4, rows.getAdapter().getCount());
        // In mAdapter, position 1 is the first B name and shows the "B" header; position 2 has the
        // same first letter, so its header is gone.
        View second = list.mAdapter.getView(1, null, rows);
        assertEquals(View.VISIBLE, second.findViewById(R.id.section).getVisibility());
        assertEquals("B", ((TextView) second.findViewById(R.id.section)).getText().toString());
        assertEquals(View.GONE, list.mAdapter.getView(2, null, rows).findViewById(R.id.section).getVisibility());

        ((EditText) list.getView().findViewById(R.id.search)).setText(" B");
        // A leading space and a capital still match both B names, lower-case "bob" included; the
        // filter publishes later, hence the wait.
        Host.waitFor("filter", () -> list.mAdapter.getCount() == 2);
        ((EditText) list.getView().findViewById(R.id.search)).setText("");
        Host.waitFor("no filter", () -> list.mAdapter.getCount() == 3);

        // ListView position 1 is Anna; choosing her puts her number on the dial pad without the
        // plus, spaces and dash.
        rows.performItemClick(rows, 1, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("880155500001", pad(main));

        // Row 0 starts the insert screen for a result; a fourth contact is installed before
        // RESULT_OK comes back, so the reload it triggers must count 4.
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent insert = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        DeviceContacts.install("Anna", "+880 155-500 001", "bob", "01900", "Bea", "02", "Cy", "03");
        shadowOf(main).receiveResult(insert, Activity.RESULT_OK, new Intent());
        Host.waitFor("reload", () -> list.mAdapter.getCount() == 4);
        // Leaving while a reload runs ends it and closes its dialog.
        shadowOf(main).receiveResult(insert, Activity.RESULT_OK, new Intent());
        // The second result starts another reload, whose loading dialog is taken before the screen
        // goes.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Host.controller is the MainActivity controller that Host.next set inside mainScreen;
        // pausing, stopping and destroying it mid-reload must close the dialog.
        Host.controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void contactDetailsCallTextAndGoBack() {
        DeviceContacts.install("Anna", "+880 155-500 001");
        MainActivity main = Host.mainScreen();
        ContactListFragment list = contacts(main);
        ListView rows = list.getView().findViewById(R.id.rv);
        // The row's call button pushes a details fragment onto the tab's stack, so it grows from 1
        // to 2 and peek() returns the details.
        list.mAdapter.getView(0, null, rows).findViewById(R.id.makeCall).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, ContactParentFragment.homeFragmentStack.size());
        View details = ContactParentFragment.homeFragmentStack.peek().getView();
        assertEquals("Anna", ((TextView) details.findViewById(R.id.user_name)).getText().toString());

        // With CALL_PHONE granted, the cellular call button must start an activity whose data is a
        // tel: URI of the bare digits; the message button gives the matching sms: URI.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.cellularCall).performClick();
        assertEquals("tel:880155500001", shadowOf(main).getNextStartedActivity().getDataString());
        details.findViewById(R.id.cellularMsg).performClick();
        assertEquals("sms:880155500001", shadowOf(main).getNextStartedActivity().getDataString());
        // Back on the details screen pops it, leaving only the list.
        details.findViewById(R.id.back).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ContactParentFragment.homeFragmentStack.size());

        list.mAdapter.getView(0, null, rows).findViewById(R.id.makeCall).performClick();
        shadowOf(getMainLooper()).idle();
        // The low-cost call button puts the number on the app's own dial pad instead of starting a
        // phone intent.
        ContactParentFragment.homeFragmentStack.peek().getView().findViewById(R.id.lowCostCall).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("880155500001", pad(main));
        // Choosing the contacts tab again and pressing back must drop the details pushed above,
        // leaving only the list.
        main.bottomNavigationView.setSelectedItemId(R.id.action_contacts);
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ContactParentFragment.homeFragmentStack.size());
    }

    /**
     * Builds a call-log record whose name is its number, with a fixed date, a seven-second
     * duration and a clock text such as "09:00 AM".
     */
    private static StoreCallLog entry(String number, String type, String time) {
        StoreCallLog log = new StoreCallLog();
        log.setName(number);
        log.setNumber(number);
        log.setDatetime("18/12/2026 " + time);
        log.setCallType(type);
        log.setDuration("00:00:07");
        return log;
    }

    /**
     * Creates and binds a fresh holder for a position without a layout pass, so a row can be read
     * or clicked without being on screen; view type 0 is used for every row.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void callLogListsDetailsDialsAndDeletes() {
        DeviceContacts.install();
        DBHandlerCallLog db = new DBHandlerCallLog(RuntimeEnvironment.getApplication());
        // Three entries for two numbers: the tab must show one row per number, newest first, so
        // two rows with "222" at 11:00 AM on top.
        db.add(entry("111", "Dialed call", "09:00 AM"));
        db.add(entry("111", "Incoming call", "10:00 AM"));
        db.add(entry("222", "Missed call", "11:00 AM"));
        MainActivity main = Host.mainScreen();
        main.bottomNavigationView.setSelectedItemId(R.id.action_calls);
        Fragment logTab = CallLogParentFragment.homeFragmentStack.get(0);
        RecyclerView list = logTab.getView().findViewById(R.id.rv);
        Host.waitFor("call log", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder newest = row(list, 0);
        assertEquals("222", ((TextView) newest.itemView.findViewById(R.id.name)).getText().toString());
        assertEquals("11:00 AM", ((TextView) newest.itemView.findViewById(R.id.time)).getText().toString());

        // Row 1 is "111"; its details button pushes a screen listing that number's two calls.
        row(list, 1).itemView.findViewById(R.id.details).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView calls = CallLogParentFragment.homeFragmentStack.peek().getView().findViewById(R.id.listView);
        Host.waitFor("details", () -> calls.getAdapter() != null && calls.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder incoming = row(calls, 0);
        // Details list newest first: the 10:00 incoming call, whose text joins type and duration
        // and which has the incoming icon, then the 09:00 dialed call with the outgoing icon.
        assertEquals("Incoming call, 00:00:07", ((TextView) incoming.itemView.findViewById(R.id.callType)).getText().toString());
        assertEquals(R.mipmap.ic_incoming, shadowOf(((ImageView) incoming.itemView.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_outgoing, shadowOf(((ImageView) row(calls, 1).itemView.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, CallLogParentFragment.homeFragmentStack.size());

        // A long press on the top row, "222", opens a confirmation dialog; OK must remove the row
        // and every entry of that number from the database.
        row(list, 0).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Host.waitFor("deleted", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(db.getLogByNumber("222").isEmpty());

        // Tapping the one row left, "111", puts that number on the dial pad.
        row(list, 0).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("111", pad(main));
    }
}
