/*
 * Hosts the contacts tab and owns the static fragment manager and Stack that ContactListAdapter
 * and ContactDetailsFragment use to push and pop contact screens. Each view creation makes a fresh
 * stack, clears the manager's back stack, and adds a ContactListFragment as the stack's bottom
 * entry.
 */
package com.dalrotix.sweettel.contacts.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.main.utils.FragmentClearBackStack;

import java.util.Stack;

public class ContactParentFragment extends Fragment {

    public static FragmentManager homeFragmentManagerDashBoard;
    public static Stack<Fragment> homeFragmentStack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity's support fragment manager is used, not a child manager, so contact screens
        // are added to R.id.parent_container_contacts through the activity.
        homeFragmentManagerDashBoard = getActivity().getSupportFragmentManager();
        homeFragmentStack = new Stack<>();
        return inflater.inflate(R.layout.fragment_contacts_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        FragmentClearBackStack.clearBackStack(homeFragmentManagerDashBoard);
        homeFragmentManagerDashBoard.popBackStack();
        homeFragmentStack.clear();
        ContactListFragment contactListFragment = new ContactListFragment();
        FragmentTransaction fragmentTransaction = homeFragmentManagerDashBoard.beginTransaction();
        fragmentTransaction.add(R.id.parent_container_contacts, contactListFragment);
        homeFragmentStack.push(contactListFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The check covers calls made before onCreateView has created the stack. The bottom entry
        // is the list fragment, which asks for the contacts permission when it becomes visible.
        if (homeFragmentStack != null && !homeFragmentStack.isEmpty()) {
            homeFragmentStack.firstElement().setMenuVisibility(menuVisible);
        }
    }
}
