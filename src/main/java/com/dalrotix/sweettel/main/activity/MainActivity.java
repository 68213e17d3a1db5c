/*
 * Provides the main screen: four tab fragments in a ViewPager, switched by a bottom navigation
 * bar, plus the About, privacy, store and exit actions. onCreate inflates the layout, wires the
 * navigation bar to the pager, opens on the dialer tab and starts the SIP service when a SIP
 * server address is saved. The back key pops the fragment stacks kept as static fields of
 * ContactParentFragment and CallLogParentFragment. When a stack has nothing left to pop, an exit
 * dialog appears, and its OK stops the service and kills the process. A result with request code
 * 10 notifies every OnContactChangedListener registered in Application.
 */
package com.dalrotix.sweettel.main.activity;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.calllog.fragment.CallLogParentFragment;
import com.dalrotix.sweettel.contacts.fragment.ContactListFragment;
import com.dalrotix.sweettel.contacts.fragment.ContactParentFragment;
import com.dalrotix.sweettel.dialpad.DialerFragment;
import com.dalrotix.sweettel.main.Application;
import com.dalrotix.sweettel.main.fragment.SigninFragment;
import com.dalrotix.sweettel.main.listener.AlertDialogueCallback;
import com.dalrotix.sweettel.main.listener.OnContactChangedListener;
import com.dalrotix.sweettel.main.listener.OnContactPermissionListener;
import com.dalrotix.sweettel.main.listener.OnMainMenuClickListener;
import com.dalrotix.sweettel.main.utils.BottomNavigationViewHelper;
import com.dalrotix.sweettel.main.utils.CustomDialouge;
import com.dalrotix.sweettel.main.utils.SplViewPager;
import com.dalrotix.sweettel.main.utils.UserPermission;
import com.dalrotix.sweettel.main.utils.ZemSettings;
import com.dalrotix.sweettel.sipcore.service.PjSipService;

public class MainActivity extends AppCompatActivity implements AlertDialogueCallback, OnMainMenuClickListener {
    public BottomNavigationView bottomNavigationView;
    ViewPager viewPager;
    /**
     * Index of the tab last chosen on the navigation bar; onBackPressed reads it to pick which
     * fragment stack to pop. Only the navigation listener assigns it, and its default is 0.
     */
    int selectedTab;
    MyPagerAdapter pagerAdapter;

    /**
     * Looks up the framework's alertTitle and titleDivider views by name and tints both with the
     * primary color. Call it after show(), because the decor view's children exist only from then
     * on. If either id cannot be found, the view lookup returns null; the exception is caught and
     * printed, and the dialog keeps its default look.
     */
    public static void brandAlertDialog(AlertDialog alertDialog) {
        try {
            //This is to change alert title text color and divider
            Context context = alertDialog.getContext();
            int dividerId;
            Resources resources = context.getResources();
            int fontColor = resources.getColor(R.color.colorPrimary);
            dividerId = resources.getIdentifier("titleDivider", "id", "android");
            int textViewId = resources.getIdentifier("alertTitle", "id", "android");
            TextView alertTitle = (TextView) alertDialog.getWindow().getDecorView().findViewById(textViewId);
            alertTitle.setTextColor(fontColor);
            alertDialog.getWindow().getDecorView().findViewById(dividerId).setBackgroundColor(fontColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops the top fragment off the call log stack: pause it, remove it in a transaction, then
     * resume and show the new top. The stack needs at least two entries, which onBackPressed
     * checks, so that a fragment remains after the pop.
     */
    private void callLogFragmentBack() {
        FragmentTransaction ft = CallLogParentFragment.homeFragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_enter, R.anim.slide_exit);
        // Fragments on this stack are hidden and shown, not replaced, so their onPause and
        // onResume are called directly here.
        CallLogParentFragment.homeFragmentStack.lastElement().onPause();
        ft.remove(CallLogParentFragment.homeFragmentStack.pop());
        CallLogParentFragment.homeFragmentStack.lastElement().onResume();
        ft.show(CallLogParentFragment.homeFragmentStack.lastElement());
        ft.commit();
    }

    /**
     * Does the same as callLogFragmentBack, but for the contacts stack and its own FragmentManager.
     */
    private void contactFragmentBack() {
        FragmentTransaction ft = ContactParentFragment.homeFragmentManagerDashBoard.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_enter, R.anim.slide_exit);
        ContactParentFragment.homeFragmentStack.lastElement().onPause();
        ft.remove(ContactParentFragment.homeFragmentStack.pop());
        ContactParentFragment.homeFragmentStack.lastElement().onResume();
        ft.show(ContactParentFragment.homeFragmentStack.lastElement());
        ft.commit();
    }

    /**
     * Compares class names against every running service. Integer.MAX_VALUE asks for the whole
     * list, not just the first few entries.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void AlertDialogueOkPressed(String message) {
        exitApplication();
    }

    /**
     * Skips startService when the service is already running, so an extra start command is not
     * sent to it.
     */
    void startSipService() {
        boolean isServiceRunning = isMyServiceRunning(PjSipService.class);
        if (!isServiceRunning) {
            Intent serviceIntent = new Intent(getBaseContext(), PjSipService.class);
            startService(serviceIntent);
        }
    }

    void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Turns off swipe paging through a static setter, so pages change only from the navigation
        // bar.
        SplViewPager.setPagingEnabled(false);
        // With four pages, a limit of 4 keeps every tab fragment alive, so each tab's fragment
        // stack survives tab switches.
        viewPager.setOffscreenPageLimit(4);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The menu ids must follow MyPagerAdapter.getItem's order: 0 contacts, 1 dialer, 2
                // call log, 3 SigninFragment. Returning true marks the tapped item as selected.
                switch (item.getItemId()) {
                    case R.id.action_contacts:
                        viewPager.setCurrentItem(0);
                        selectedTab = 0;
                        break;
                    case R.id.action_dialpad:
                        viewPager.setCurrentItem(1);
                        selectedTab = 1;
                        break;
                    case R.id.action_calls:
                        viewPager.setCurrentItem(2);
                        selectedTab = 2;
                        break;
                    case R.id.action_settings:
                        viewPager.setCurrentItem(3);
                        selectedTab = 3;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Builds the About dialog. The version line comes from the package's versionName. The
     * description is the aboutus string with every "~" replaced by the app name, so "~ lets you
     * call" becomes "<app name> lets you call".
     */
    public void dlgAbout() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.aboutus, null);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppBaseTheme));
        builder.setView(view);
        builder.setTitle("About Us");
        TextView version = (TextView) view.findViewById(R.id.about_appversion);
        TextView description = (TextView) view.findViewById(R.id.about_description);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText("Version " + pInfo.versionName);
        String s = getString(R.string.aboutus);
        s = s.replace("~", getString(R.string.app_name));
        description.setText(s);
        builder.setCancelable(true);
        // The listener does nothing. AlertDialog closes itself when the positive button is
        // pressed.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // These styling calls come after show() because the title views and getButton return
        // nothing until the dialog has been shown.
        brandAlertDialog(alert);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void downloadPointers() {
        // Opens the store listing through a market: URI, for whichever installed app handles that
        // scheme; without such an app nothing opens.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.kolpolok.pointers"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    void showExitDialog() {
        // Passes this activity as the callback, so confirming the dialog reaches
        // AlertDialogueOkPressed and then exitApplication.
        CustomDialouge.AlertDialogWithCallBack(MainActivity.this, true, "Exit Dialer", "Do you really want to exit?", "Cancel", "Yes", MainActivity.this);
    }

    /**
     * Stops the SIP service, sends message 0 to the service's static handler, saves isExited=true
     * and finishes. The setting is saved before killProcess because nothing after that call runs.
     */
    void exitApplication() {
        stopService(new Intent(this, PjSipService.class));
        // The handler is static on PjSipService and may be null when the service never started.
        if (PjSipService.handler != null) {
            Message.obtain(PjSipService.handler, 0).sendToTarget();
        }
        ZemSettings settings = new ZemSettings(this);
        settings.setIsExited(true);
        settings.save();
        this.finish();
        Runtime.getRuntime().gc();
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("request code---", requestCode + "~" + resultCode);
        // Request code 10 marks a contact-related result. Every registered contact listener is
        // told to refresh.
        if (requestCode == 10) {
            Log.e("request code---", requestCode + "");
            for (OnContactChangedListener onContactChangedListener : Application.getInstance().getUIListeners(OnContactChangedListener.class)) {
                onContactChangedListener.onContactChange();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the user allows reading contacts, every contact-permission listener loads its list.
        if (requestCode == UserPermission.MY_PERMISSIONS_REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            for (OnContactPermissionListener listener : Application.getInstance().getUIListeners(OnContactPermissionListener.class)) {
                listener.permissionAllowPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only tabs 0 and 2 have their own back stacks. Tabs 1 and 3, and a stack down to its root
        // fragment, show the exit prompt instead.
        switch (selectedTab) {
            case 0:
                if (ContactParentFragment.homeFragmentStack.size() > 1) {
                    contactFragmentBack();
                } else {
                    showExitDialog();
                }
                break;
            case 2:
                if (CallLogParentFragment.homeFragmentStack.size() > 1) {
                    callLogFragmentBack();
                } else {
                    showExitDialog();
                }
                break;
            default:
                showExitDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // Shift mode is turned off before the pager setup and the initial selection below.
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        setupViewPager();
        // Opens on the dialer, at index 1. This does not change selectedTab.
        setBottomNavigationPosition(1);
        ZemSettings zemSettings = new ZemSettings(getApplicationContext());
        // An empty SIP server address means no account is set up yet, so the service is started
        // only once one is stored.
        if (!zemSettings.get_SipIp().equals("")) {
            startSipService();
        }
    }

    @Override
    public void quitApp() {
        showExitDialog();
    }

    /**
     * Checks the menu item and moves the pager to match. pos must be 0 to 3, the size of both the
     * menu and the adapter.
     */
    public void setBottomNavigationPosition(int pos) {
        bottomNavigationView.getMenu().getItem(pos).setChecked(true);
        viewPager.setCurrentItem(pos);
    }

    @Override
    public void showAboutUs() {
        dlgAbout();
    }

    @Override
    public void showPrivacyPolicy() {
        // Opens the privacy policy page in whichever app handles http links.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.voipapp.example/privacy_policy")));
    }

    /**
     * FragmentPagerAdapter calls getItem only for a page whose fragment is not already held by the
     * FragmentManager, so each tab's fragment is built once and then reused.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Four tabs, so the pager only asks for positions 0 to 3.
            return 4;
        }

        @Override
        public Fragment getItem(int pos) {
            Log.e("Position --- ",pos+"");
            Fragment frag = null;
            switch (pos) {
                case 0:
                    frag = new ContactParentFragment();
                    break;
                case 1:
                    frag = new DialerFragment();
                    break;
                case 2:
                    frag = new CallLogParentFragment();
                    break;
                case 3:
                    frag = new SigninFragment();
                    break;
                default:
                    frag = new ContactListFragment();
            }
            return frag;
        }
    }
}
