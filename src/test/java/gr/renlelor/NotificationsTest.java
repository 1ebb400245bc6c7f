/*
 * Exercises the notification database and the screens over it: message center messages, push
 * broadcasts, and the list with its opening, swipe to delete, and pull to refresh. Reads go
 * through onDatabase on AppDatabase's single write executor, so each read sees every write queued
 * before it. Each test prefixes its ids with a random run value, and soft-deletes or filters what
 * is already stored, so rows from earlier tests in the same process do not reach its assertions.
 */
package gr.renlelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pushio.manager.PIOMCMessage;
import com.pushio.manager.PushIOManager;

import gr.renlelor.activities.MainActivity;
import gr.renlelor.activities.SplashScreenActivity;
import gr.renlelor.adapters.NotificationsAdapter;
import gr.renlelor.database.AppDatabase;
import gr.renlelor.extras.SwipeToDeleteCallback;
import gr.renlelor.fragments.BaseWebFragment;
import gr.renlelor.fragments.NotificationsFragment;
import gr.renlelor.model.Notification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 10 and 11, and the rules of the notification database they rest on. The database lives as
 * long as the process, so each test uses ids of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestSupport {

    /**
     * JUnit builds a new instance for each test, so each test gets its own prefix.
     */
    private final String run = UUID.randomUUID().toString();
    private final AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Runs on the database's executor, after every write asked for before.
     */
    private static <T> T onDatabase(Callable<T> work) throws Exception {
        // get blocks until the work ends and rethrows any failure wrapped in an
        // ExecutionException.
        return AppDatabase.databaseWriteExecutor.submit(work).get();
    }

    private Notification stored(String id) throws Exception {
        // Looks only among rows not marked deleted, so a deleted row reads as null here. The swipe
        // and merge checks rely on this.
        for (Notification notification : onDatabase(() -> database.notificationsDao().getNotifications())) {
            if (notification.getId().equals(id)) {
                return notification;
            }
        }
        return null;
    }

    private PIOMCMessage message(String id, String text, long sent) {
        // The sent time is given in epoch milliseconds, so each test fixes the newest-first order
        // it expects.
        return new PIOMCMessage(run + id, "Primary", "Subject " + id, text, null, null, new Date(sent), null);
    }

    /**
     * Marks deleted what earlier tests left in the process's database.
     */
    private void deleteStored() throws Exception {
        // Marking rows deleted is enough to empty the screen, because the list query skips deleted
        // rows.
        onDatabase(() -> {
            for (Notification notification : database.notificationsDao().getNotifications()) {
                database.notificationsDao().setDeleted(notification.getId());
            }
            return null;
        });
    }

    private static RecyclerView openNotifications(MainActivity activity) throws Exception {
        tap(activity, drawerTile(activity, "Ειδοποιήσεις"));
        waitUntil(() -> currentFragment(activity) instanceof NotificationsFragment && currentFragment(activity).isResumed());
        return currentFragment(activity).requireView().findViewById(R.id.notifications_recyclerView);
    }

    private static TextView subject(RecyclerView list, int position) {
        // A view holder exists only for a laid-out position, so callers wait for children before
        // calling this.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.notification_subject_txt);
    }

    @Test
    public void notificationsScreenShowsOpensAndDeletesMessages() throws Exception {
        deleteStored();
        MainActivity activity = startMain();
        PushIOManager push = PushIOManager.getInstance(activity);
        push.addMessage(message("old", "Older offer", 1_600_000_000_000L), "<p>old</p>");
        push.addMessage(message("new", "Newer offer", 1_699_963_200_000L), "<p style=\"color:#c00\">50% off</p>");
        // A message whose category is not Primary must not appear in the list.
        push.addMessage(new PIOMCMessage(run + "other", "Other", "s", "Not primary", null, null, new Date(), null), "");

        RecyclerView list = openNotifications(activity);
        // Waits for both the adapter's data and laid-out rows, since the rows are read through
        // view holders.
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        NotificationsAdapter adapter = (NotificationsAdapter) list.getAdapter();
        assertEquals(run + "new", adapter.getNotifications().get(0).getId());
        assertEquals("Newer offer", subject(list, 0).getText().toString());
        // An unopened row shows its subject in black. After it is opened, the same row is checked
        // for dark gray.
        assertEquals(activity.getColor(R.color.black), subject(list, 0).getCurrentTextColor());
        assertEquals("14.11.2023", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.notification_date_txt)).getText().toString());
        assertTrue(adapter.getNotifications().stream().noneMatch(n -> n.getId().equals(run + "other")));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> currentFragment(activity) instanceof BaseWebFragment && currentFragment(activity).isResumed());
        // Opening a row loads its HTML body through loadDataWithBaseURL, not a url, so the check
        // reads that call's data.
        assertEquals("<p style=\"color:#c00\">50% off</p>", shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);
        assertTrue(stored(run + "new").isOpened());
        assertEquals(2, push.getBadgeCount());

        RecyclerView reopened = openNotifications(activity);
        waitUntil(() -> reopened.getChildCount() > 0 && ((NotificationsAdapter) reopened.getAdapter()).getNotifications().get(0).isOpened());
        assertEquals(activity.getColor(R.color.dark_gray), subject(reopened, 0).getCurrentTextColor());

        // The swipe callback is built directly and fired on position 1. With the list newest
        // first, that is the older row.
        new SwipeToDeleteCallback((NotificationsAdapter) reopened.getAdapter())
                .onSwiped(reopened.findViewHolderForAdapterPosition(1), 0);
        assertNull(stored(run + "old"));
        // Going back and reopening builds the list again from the database, which shows the
        // deletion was stored and not only removed from the adapter.
        activity.onBackPressed();
        RecyclerView afterSwipe = openNotifications(activity);
        waitUntil(() -> afterSwipe.getChildCount() > 0);
        assertTrue(((NotificationsAdapter) afterSwipe.getAdapter()).getNotifications().stream().noneMatch(n -> n.getId().equals(run + "old")));

        push.addMessage(message("fresh", "Fresh offer", 1_700_000_000_000L), "");
        SwipeRefreshLayout pull = currentFragment(activity).requireView().findViewById(R.id.swipe_to_refresh);
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects errors from threads that die during the refresh, so the test can assert there
        // were none. The previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> thrown.add(error));
        try {
            pull.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
            waitUntil(() -> !pull.isRefreshing() || !thrown.isEmpty());
            // An empty task waits out any database writes the refresh queued.
            onDatabase(() -> null);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), thrown);
        // The merge keeps the stored deleted flag of the old row, so only the fresh row and the
        // opened one are listed.
        waitUntil(() -> afterSwipe.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(run + "fresh", run + "new"), ((NotificationsAdapter) afterSwipe.getAdapter())
                .getNotifications().stream().map(Notification::getId).collect(Collectors.toList()));
    }

    @Test
    public void emptyMessageCenterShowsTheEmptyText() throws Exception {
        deleteStored();
        MainActivity activity = startMain();
        openNotifications(activity);
        View empty = currentFragment(activity).requireView().findViewById(R.id.empty_txt);
        // With every stored row marked deleted and no messages added by this test, the empty text
        // must become visible.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void pushIsStoredAndAnActivityStartedWithItsIdMarksItOpened() throws Exception {
        // The broadcast carries the id under ei, and title and alert, which must end up as the
        // stored subject and message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("gr.renlelor.PUSHIOPUSH")
                .putExtra("ei", run).putExtra("title", "Sale").putExtra("alert", "Everything at half price"));
        shadowOf(Looper.getMainLooper()).idle();
        // The row may appear after the broadcast returns, so the test polls. Checked exceptions
        // are rethrown as AssertionError because BooleanSupplier cannot throw them.
        waitUntil(() -> {
            try {
                return stored(run) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Notification push = stored(run);
        assertEquals("Sale", push.getSubject());
        assertEquals("Everything at half price", push.getMessage());
        assertFalse(push.isOpened());

        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("ei", run);
        // Only create runs, and starting the splash with the push id is enough to mark the row
        // opened. stored then reads after that queued write.
        Robolectric.buildActivity(SplashScreenActivity.class, tapped).create();
        assertTrue(stored(run).isOpened());
    }

    @Test
    public void mergeKeepsTheFlagsOfStoredRowsAndDeletedRowsAreNotListed() throws Exception {
        List<PIOMCMessage> first = Arrays.asList(message("a", "A", 1000), message("b", "B", 2000), message("c", "C", 3000));
        // The merge runs on the executor, so it is ordered with the flag writes and reads queued
        // after it.
        onDatabase(() -> {
            database.updateLocalNotifications(null, first);
            return null;
        });
        // These writes are queued without waiting. stored still sees them because it queues its
        // read after them.
        database.setNotificationOpened(null, run + "a");
        database.setNotificationDeleted(null, run + "b");

        // The second fetch has a changed text for a, the same deleted b, a new d, and no c. c
        // stays stored because the merge only inserts.
        List<PIOMCMessage> again = Arrays.asList(message("a", "A changed", 1000), message("b", "B", 2000), message("d", "D", 4000));
        onDatabase(() -> {
            database.updateLocalNotifications(null, again);
            return null;
        });

        assertTrue(stored(run + "a").isOpened());
        assertEquals("A changed", stored(run + "a").getMessage());
        assertNull(stored(run + "b"));
        assertFalse(stored(run + "c").isOpened() || stored(run + "d").isOpened());
        List<String> listed = onDatabase(() -> database.notificationsDao().getNotifications()).stream()
                .map(Notification::getId).filter(id -> id.startsWith(run)).collect(Collectors.toList());
        // Sent times 4000, 3000 and 1000 give d, c, a, with the deleted b left out.
        assertEquals("not deleted, newest sent first", Arrays.asList(run + "d", run + "c", run + "a"), listed);
    }
}
