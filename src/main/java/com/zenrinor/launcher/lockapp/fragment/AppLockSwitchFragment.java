/*
 * Shows the lock list with its protection switch, using a presenter taken from the hosting
 * AppLockManagerActivity. The host must be that activity, because every lookup casts to it. The
 * options menu opens the security question screen or the password change screen. On each resume,
 * usage access is checked again. If it is missing, a non-cancelable guide dialog is shown; if it
 * is present, the detection timer is restarted when the saved switch is on and the service
 * instance exists.
 */
package com.zenrinor.launcher.lockapp.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.lockapp.AppLockManagerActivity;
import com.zenrinor.launcher.lockapp.AppLockSetPasswordActivity;
import com.zenrinor.launcher.lockapp.SecuritySettingActivity;
import com.zenrinor.launcher.lockapp.adapter.AppLockSwitchAdapter;
import com.zenrinor.launcher.lockapp.d.LockAppPresenter;
import com.zenrinor.launcher.lockapp.service.AppLockDetectService;
import com.zenrinor.launcher.lockapp.service.ForegroundAppDetector;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.themelauncher.pokemon.R;

public class AppLockSwitchFragment extends BaseFragment implements View.OnClickListener {
    private AppLockSwitchAdapter adapter;
    private LockAppPresenter appLockManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained in onCreate, which runs before onCreateView builds the adapter that needs it.
        appLockManager = ((AppLockManagerActivity) getActivity()).getLockListPresenter();

        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.app_lock_activity_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.security_settings:
                Intent security = new Intent(getActivity(), SecuritySettingActivity.class);
                startActivity(security);
                EventTracker.logEvent("lock_apps", "set_password_question");
                break;
            case R.id.action_change_password:
                Intent i = new Intent(getActivity(), AppLockSetPasswordActivity.class);
                // Sends action=change; EnableProtectionFragment opens the same activity with
                // action=set.
                i.putExtra("action", "change");
                startActivity(i);
                EventTracker.logEvent("lock_apps", "motify_password");
                break;
        }
        // Both handled and unhandled items fall through to the base result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lock_app_switch_fragment_layout, null);
        initRecyclerView(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the usage access settings screen opened
        // by the guide dialog, so a newly granted permission is noticed.
        if (!hasUsagePermission()) {
            showPermissionGuide();
        } else {
            // Both conditions are needed: the switch must be saved as on and a service instance
            // must exist to call.
            if (LauncherPreference.getInstance().isAppLockPasswordSwitch() && AppLockDetectService.getInstance() != null) {
                AppLockDetectService.getInstance().startTimer();
            }
        }
    }

    /**
     * Returns true below Lollipop, and also when no activity can handle the usage access settings
     * intent; otherwise the result comes from ForegroundAppDetector.hasUsageAccess.
     */
    private Boolean hasUsagePermission() {
        boolean isUsageAccess = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // devices without a usage access settings screen are treated as granted
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (!ActivityLauncher.canResolveActivity(getActivity(), intent)) {
                isUsageAccess = true;
            } else {
                isUsageAccess = ForegroundAppDetector.hasUsageAccess(getActivity());
            }
        } else {
            return true;
        }

        return isUsageAccess;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    private void initRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AppLockSwitchAdapter((AppLockManagerActivity) getActivity(), appLockManager);
        recyclerView.setAdapter(adapter);
    }

    private void showPermissionGuide() {
        // The tag check stops repeated resumes from stacking a second guide dialog on top of one
        // already shown.
        if (((AppLockManagerActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("guide open permission") != null) {
            return;
        }
        PermissionGuideDialogFragment guideDialogFragment = new PermissionGuideDialogFragment();
        // Step 2 makes the first back press only warn, as handled in the dialog's onBackPressed.
        guideDialogFragment.setStep(2);
        guideDialogFragment.show(((AppLockManagerActivity) getActivity()).getSupportFragmentManager().beginTransaction(), "guide open permission");
        // Not cancelable, so the dialog cannot be dismissed in the usual ways; back presses go
        // through the dialog's own onBackPressed override.
        guideDialogFragment.setCancelable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter's onPause is tied to this fragment's destruction, not to its pause.
        appLockManager.onPause();
    }

    @Override
    public void onClick(View v) {

    }
}
