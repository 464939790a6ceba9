/*
 * Tests the points screen and the task list opened from it. The first test checks the point total,
 * a sold-out gift row and what tapping task rows starts. The second builds task rows straight from
 * the adapter to check that a reused view is cleared.
 */
package cn.alvirex.fenqi.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.ui.activity.AccumulateActivity;
import cn.alvirex.fenqi.ui.activity.H5Activity;
import cn.alvirex.fenqi.ui.activity.InviteActivity;
import cn.alvirex.fenqi.ui.activity.TaskActivity;

import org.junit.Test;

/** Job: my points, their gifts, and the task list with its invite row. */
public class PointsTest extends MoneyTestCase {

    @Test
    public void pointsAndGiftsShowAndTheTaskRowLeadsToTheTasks() throws Exception {
        login();
        AccumulateActivity points = launch(AccumulateActivity::launchActivity);
        ListView gifts = (ListView) points.findViewById(R.id.accumulate_listView);
        // Five gifts come from the server; row 2 is sold out, so its sold-out label is visible.
        waitUntil(() -> gifts.getCount() == 5);
        assertEquals("260", text(points, R.id.accumulate_count_text));
        View soldOut = gifts.getAdapter().getView(2, null, gifts);
        assertEquals("旅行收纳包", text(soldOut, R.id.gift_title_text));
        assertEquals("1200分", text(soldOut, R.id.gift_accumulate_text));
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.gift_null_text).getVisibility());

        click(points, R.id.accumulate_task_layout);
        TaskActivity tasks = next(points);
        ListView list = (ListView) tasks.findViewById(R.id.task_listView);
        // Nine rows are counted without a wait, so they must be there as soon as the screen opens.
        assertEquals(9, list.getCount());
        // Row 4 opens the invite screen, row 7 a web page, and row 1 only shows a toast.
        tapRow(list, 4);
        assertEquals(InviteActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
        tapRow(list, 7);
        assertEquals(H5Activity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
        tapRow(list, 1);
        assertEquals("莫捉急", toast());
    }

    @Test
    public void aTaskHeaderRowShowsNoPointsWhenItReusesATaskRow() throws Exception {
        login();
        TaskActivity tasks = launch(TaskActivity::launchActivity);
        ListView list = (ListView) tasks.findViewById(R.id.task_listView);
        // Row 1 is a task worth 50 points.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("50分", text(row, R.id.task_value_text));
        // Row 1's view is passed as convertView for row 3, a header row that must clear the points
        // text left from the task.
        row = list.getAdapter().getView(3, row, list);
        assertEquals("", text(row, R.id.task_value_text));
    }
}
