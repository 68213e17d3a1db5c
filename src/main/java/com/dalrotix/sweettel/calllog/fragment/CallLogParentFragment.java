/*
 * Hosts the call log screens in one container and shares a fragment manager and a stack of shown
 * fragments through static fields, which the details screen uses to go back. Each view creation
 * clears the activity's back stack and this stack, then adds a new CallLogListFragment as the
 * stack's bottom entry.
 */
package com.dalrotix.sweettel.calllog.fragment;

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

public class CallLogParentFragment extends Fragment {
    public static Stack<Fragment> homeFragmentStack;
    public static FragmentManager homeFragmentManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Assigned here because onViewCreated, which runs next, uses it.
        homeFragmentManager = getActivity().getSupportFragmentManager();
        homeFragmentStack = new Stack<>();

        return inflater.inflate(R.layout.fragment_calllog_parent, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        FragmentClearBackStack.clearBackStack(homeFragmentManager);
        homeFragmentManager.popBackStack();
        homeFragmentStack.clear();
        CallLogListFragment firstFragment = new CallLogListFragment();
        FragmentTransaction transaction = homeFragmentManager.beginTransaction();
        transaction.add(R.id.parent_container_call_log, firstFragment);
        // The bottom entry, which back navigation pops down to and shows again.
        homeFragmentStack.push(firstFragment);
        transaction.commit();
    }
}
