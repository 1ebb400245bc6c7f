/*
 * Lists message-center notifications from PushIOManager, mirrored in the local AppDatabase.
 * fetchNotifications runs once the view exists and again on pull to refresh. It turns on the
 * message center if needed and fetches the "Primary" messages. On the database write executor it
 * merges them into the local table and reads the stored list back, then posts the UI changes to
 * the main thread. A tap shows the progress bar, marks the message opened, reports engagement and
 * asks for its rich HTML, which on success goes to MainActivity for display. Swipes go to
 * SwipeToDeleteCallback; onNotificationDelete flags an id deleted locally. onStart and onStop
 * report the view's visibility to the SDK.
 */
package gr.renlelor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pushio.manager.PIOMCMessage;
import com.pushio.manager.PIOMCMessageError;
import com.pushio.manager.PIOMCMessageListener;
import com.pushio.manager.PIOMCRichContentListener;
import com.pushio.manager.PushIOManager;
import com.pushio.manager.exception.PIOMCMessageException;
import com.pushio.manager.exception.PIOMCRichContentException;

import gr.renlelor.R;
import gr.renlelor.activities.MainActivity;
import gr.renlelor.adapters.NotificationsAdapter;
import gr.renlelor.database.AppDatabase;
import gr.renlelor.extras.SwipeToDeleteCallback;
import gr.renlelor.model.Notification;

import java.util.List;

public class NotificationsFragment extends Fragment implements NotificationsAdapter.OnNotificationListener {
    private MainActivity mainActivity;
    private NotificationsAdapter notificationsAdapter;
    private RecyclerView notifications_RecyclerView;
    private TextView emptyTxt;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    public NotificationsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications_layout, container, false);
        mainActivity = (MainActivity) requireActivity();
        swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        progressBar = view.findViewById(R.id.progress_bar);

        notifications_RecyclerView = view.findViewById(R.id.notifications_recyclerView);
        emptyTxt = view.findViewById(R.id.empty_txt);

        // Pull to refresh reruns the same fetch that fills the list when the view is first
        // created.
        swipeRefreshLayout.setOnRefreshListener(this::fetchNotifications);

        notificationsAdapter = new NotificationsAdapter(getContext(), NotificationsFragment.this);
        notifications_RecyclerView.setAdapter(notificationsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        notifications_RecyclerView.setLayoutManager(linearLayoutManager);
        // The divider takes the layout manager's orientation, which is vertical for a default
        // LinearLayoutManager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(notifications_RecyclerView.getContext(), linearLayoutManager.getOrientation());
        notifications_RecyclerView.addItemDecoration(dividerItemDecoration);

        // deleteSlider
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(notificationsAdapter));
        // Swipe gestures are handled by SwipeToDeleteCallback, which is given the same adapter
        // that holds the list.
        itemTouchHelper.attachToRecyclerView(notifications_RecyclerView);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first fetch starts only after onCreateView has returned, because its callbacks touch
        // emptyTxt, the adapter and the refresh layout assigned there.
        fetchNotifications();
    }

    @Override
    public void onResume() {
        super.onResume();
        handleNavigation();
    }

    @Override
    public void onNotificationClick(int position) {
        // Taps are ignored while the adapter is empty, and the position is looked up in the
        // adapter's current list.
        if (notificationsAdapter.getItemCount() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            Notification notification = notificationsAdapter.getNotifications().get(position);
            // The rich content request runs asynchronously. The local opened flag and the
            // engagement report are written right away, without waiting for it.
            fetchRichContent(notification.getId());
            AppDatabase.getInstance(getContext()).setNotificationOpened(getContext(), notification.getId());
            PushIOManager.getInstance(getContext()).trackMessageCenterOpenEngagement(notification.getId());
        }
    }

    /**
     * Marks a notification as deleted in the local database.
     * @param id notification id
     */
    @Override
    public void onNotificationDelete(String id) {
        // The id comes from the caller. The delete is written only while the adapter still holds
        // at least one item.
        if (notificationsAdapter.getItemCount() > 0) {
            AppDatabase.getInstance(getContext()).setNotificationDeleted(getContext(), id);
        }
    }

    private void handleNavigation() {
        // This screen always highlights navigation item 0, unlike the category fragments, which
        // take the index from their arguments.
        mainActivity.handleCheckedItem(0);
    }

    private void fetchNotifications() {
        // Fetching needs the message center enabled, so it is switched on here when it is off.
        if (!PushIOManager.getInstance(getActivity()).isMessageCenterEnabled()) {
            PushIOManager.getInstance(getActivity()).setMessageCenterEnabled(true);
        }
        // Only messages in the message center with this name are requested.
        String category = "Primary";

        try {
            PushIOManager.getInstance(getActivity()).fetchMessagesForMessageCenter(category, new PIOMCMessageListener() {
                @Override
                public void onSuccess(String messageCenterName, List<PIOMCMessage> messages) {
                    AppDatabase.getInstance(getContext());
                    // Database work runs on the shared write executor, off the main thread. Each
                    // view change is posted back with runOnUiThread, because views may only be
                    // touched on the main thread.
                    AppDatabase.databaseWriteExecutor.execute(() -> {
                        // The fetched messages are merged into the local table first, and then the
                        // whole stored list is read back. The adapter therefore shows the database
                        // contents, not the raw SDK list.
                        AppDatabase.getInstance(getContext()).updateLocalNotifications(getContext(), messages);
                        List<Notification> notifications = AppDatabase.getInstance(getContext()).notificationsDao().getNotifications();
                        if (notifications != null) {
                            // A non-empty list hides the empty text and replaces the adapter's
                            // data. An empty list only shows the empty text and leaves the
                            // adapter's previous data in place.
                            if (notifications.size() > 0) {
                                getActivity().runOnUiThread(() -> {
                                    emptyTxt.setVisibility(View.GONE);
                                    notificationsAdapter.setNotifications(notifications);
                                });
                            } else {
                                getActivity().runOnUiThread(() -> emptyTxt.setVisibility(View.VISIBLE));
                            }
                            getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                        }
                    });
                }

                @Override
                public void onFailure(String messageCenterName, PIOMCMessageError error) {
                    // On failure only the spinner is stopped, and the current list and empty text
                    // stay as they are.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (PIOMCMessageException e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress bar that onNotificationClick showed is hidden on every outcome here: success,
     * failure or an exception when the request starts.
     */
    private void fetchRichContent(String id) {
        try {
            PushIOManager.getInstance(getActivity()).fetchRichContentForMessage(id, new PIOMCRichContentListener() {
                @Override
                public void onSuccess(String messageId, String richContentHtml) {
                    progressBar.setVisibility(View.GONE);
                    AppDatabase.getInstance(getContext()).setNotificationOpened(getContext(), messageId); // gets called too
                    Bundle bundle = new Bundle();
                    bundle.putString("richContent", richContentHtml);
                    // The HTML travels under the key "richContent" for MainActivity to display.
                    mainActivity.openNotificationRichContent(bundle);
                }

                @Override
                public void onFailure(String messageId, PIOMCMessageError error) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (PIOMCRichContentException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Tells the SDK that the message-center view is visible; onStop reports that it
            // finished. Exceptions from either call are ignored.
            PushIOManager.getInstance(getActivity()).onMessageCenterViewVisible();
        } catch (PIOMCMessageException e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            PushIOManager.getInstance(getActivity()).onMessageCenterViewFinish();
        } catch (PIOMCMessageException e) {

        }
    }
}
