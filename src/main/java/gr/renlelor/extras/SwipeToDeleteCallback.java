/*
 * ItemTouchHelper callback that deletes a notification when its row is swiped left or right.
 * onMove always returns false, so rows are never reordered, and each swipe is forwarded to
 * NotificationsAdapter.deleteNotification.
 */
package gr.renlelor.extras;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import gr.renlelor.adapters.NotificationsAdapter;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private NotificationsAdapter notificationsAdapter;

    public SwipeToDeleteCallback(NotificationsAdapter notificationsAdapter) {
        // Drag flags of 0 disable drag-and-drop, and both horizontal directions count as a swipe
        // to delete.
        super(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
        this.notificationsAdapter = notificationsAdapter;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // The position is read at swipe time, so it reflects the adapter's current data rather
        // than the position at bind time.
        int position = viewHolder.getAdapterPosition();
        notificationsAdapter.deleteNotification(position);
    }
}
