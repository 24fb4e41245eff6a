package joseph.kmrt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(kmrt_main main, int list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) main.findViewById(list)).getChildAt(position);
	}

	@Test
	public void launcherShowsDefaultStationsTimeAndFare() {
		kmrt_main main = Robolectric.buildActivity(kmrt_main.class).setup().get();
		assertEquals("Siaogang", text(row(main, R.id.listView1, 0), R.id.cname));
		assertEquals("小港", text(row(main, R.id.listView2, 0), R.id.ename));
		assertEquals("Travel time", text(row(main, R.id.listView3, 0), R.id.textView1));
		assertEquals("0 min", text(row(main, R.id.listView3, 0), R.id.textView2));
		assertEquals("Single 0 Card 0 Concession 0 NTD", text(row(main, R.id.listView3, 1), R.id.textView2));
		assertEquals(View.GONE, main.findViewById(R.id.tableRowTransLabel).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tableRowTransListView).getVisibility());
	}
}
