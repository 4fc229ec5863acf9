/*
 * Shows the plain lock list through AppListAdapter, along with a button for setting up protection.
 * The presenter is taken from the hosting AppLockManagerActivity in onCreate, before the view and
 * adapter are built. The button opens AppLockSetPasswordActivity with action=set and from=button,
 * and logs a set_password event.
 */
package com.zenrinor.launcher.lockapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.lockapp.AppLockSetPasswordActivity;
import com.zenrinor.launcher.lockapp.adapter.AppListAdapter;
import com.zenrinor.launcher.lockapp.d.LockAppPresenter;
import com.themelauncher.pokemon.R;

public class EnableProtectionFragment extends BaseFragment implements View.OnClickListener {
    private AppListAdapter adapter;
    private LockAppPresenter appLockManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is already attached, so getActivity is available even before
        // super.onCreate; the presenter must be ready before onCreateView.
        appLockManager = ((AppLockManagerActivity) getActivity()).getLockListPresenter();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lock_app_enable_protection_fragment_layout, null);
        initRecyclerView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AppListAdapter((AppLockManagerActivity) getActivity(), appLockManager);
        recyclerView.setAdapter(adapter);

        // The button is part of the same inflated layout, and this fragment handles its clicks in
        // onClick.
        view.findViewById(R.id.btn_enable_protection).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enable_protection:
                Intent intent = new Intent(getActivity(), AppLockSetPasswordActivity.class);
                // Sends action=set, whereas AppLockSwitchFragment sends change to the same
                // activity.
                intent.putExtra("action", "set");
                intent.putExtra("from","button");
                startActivity(intent);
                EventTracker.logEvent("lock_apps","set_password");
                break;
        }
    }
}
