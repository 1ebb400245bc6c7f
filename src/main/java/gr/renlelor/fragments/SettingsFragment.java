/*
 * Shows the settings screen, whose two rows pass their taps to the hosting MainActivity: one opens
 * the app settings and the other opens notification settings. onCreateView inflates the layout,
 * takes the host activity and wires both click listeners. onResume then asks the activity to mark
 * navigation item 0 as checked each time the fragment becomes visible.
 */
package gr.renlelor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import gr.renlelor.R;
import gr.renlelor.activities.MainActivity;

public class SettingsFragment extends Fragment {

    private MainActivity mainActivity;
    private LinearLayout locationLayout;
    private LinearLayout notificationLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment_layout, container, false);
        // requireActivity throws if the fragment is not attached, and the cast throws
        // ClassCastException unless the host is a MainActivity.
        mainActivity = (MainActivity) requireActivity();
        locationLayout = view.findViewById(R.id.location_holder);
        notificationLayout = view.findViewById(R.id.notification_holder);

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.showAppSettings();
            }
        });

        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.showAppNotifications();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        handleNavigation();
    }

    private void handleNavigation() {
        // This runs from onResume, so the checked item is restored whenever the user comes back to
        // this screen, not only when it is first created.
        mainActivity.handleCheckedItem(0);
    }
}
