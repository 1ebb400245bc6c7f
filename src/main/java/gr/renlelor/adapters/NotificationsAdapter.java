/*
 * Lists Notification objects, starting empty until setNotifications supplies a list. Each bind
 * reports a display engagement for that message to PushIOManager. It shows the message text in
 * dark gray once opened and black otherwise, with the sent date as day.month.year. A row tap gives
 * the listener the bound position. deleteNotification gives the listener the message id, then
 * removes the item from the list and refreshes the view.
 */
package gr.renlelor.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pushio.manager.PushIOManager;

import gr.renlelor.R;
import gr.renlelor.model.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder> {

    private Context context;
    private OnNotificationListener onNotificationListener;
    private ItemTouchHelper touchHelper;
    private List<Notification> notifications;

    public NotificationsAdapter(Context context, OnNotificationListener onNotificationListener) {
        this.context = context;
        this.onNotificationListener = onNotificationListener;
        this.notifications = new ArrayList<>();
    }

    @NonNull
    @Override
    public NotificationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false);
        return new NotificationsViewHolder(view, onNotificationListener);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        // This runs on every bind, including rebinds after scrolling or a data-set refresh, so one
        // message can be reported many times.
        PushIOManager.getInstance(context).trackMessageCenterDisplayEngagement(notification.getId());

        holder.subjectTxt.setText(notification.getMessage());
        if (notification.isOpened()) {
            holder.subjectTxt.setTextColor(context.getResources().getColor(R.color.dark_gray));
        } else {
            holder.subjectTxt.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Day and month are zero-padded to two digits and the year has four, using the device's
        // time zone.
        holder.dateTxt.setText(DateFormat.format("dd.MM.yyyy", notification.getSentTimestamp()));

        holder.itemView.setOnClickListener(v -> {
            if (onNotificationListener != null) {
                // The position is the one captured when this row was last bound.
                onNotificationListener.onNotificationClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public void setNotifications(List<Notification> notifications) {
        // The list is kept by reference, so deleteNotification later removes items from the
        // caller's own list.
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    public List<Notification> getNotifications() {
        // Returns the live list, not a copy.
        return notifications;
    }

    public void deleteNotification(int position) {
        // The id is read before removal, since the element is gone afterwards.
        onNotificationListener.onNotificationDelete(this.notifications.get(position).getId());
        this.notifications.remove(position);
        notifyItemRemoved(position);
        // The full refresh rebinds the remaining rows, so their captured positions move up:
        // deleting index 1 of 3 rebinds the old index 2 as position 1.
        notifyDataSetChanged();
    }

    public interface OnNotificationListener {
        void onNotificationClick(int position);
        void onNotificationDelete(String notificationId);
    }

    public class NotificationsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView subjectTxt;
        private TextView dateTxt;
        private OnNotificationListener onNotificationListener;

        public NotificationsViewHolder(View itemView, OnNotificationListener onNotificationListener) {
            super(itemView);
            this.subjectTxt = itemView.findViewById(R.id.notification_subject_txt);
            this.dateTxt = itemView.findViewById(R.id.notification_date_txt);
            this.onNotificationListener = onNotificationListener;
        }

        @Override
        public void onClick(View view) {
            onNotificationListener.onNotificationClick(getAdapterPosition());
        }

    }
}
