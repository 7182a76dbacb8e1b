package nic.sandeep.cmwindowstatustracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusResultTest {
    private ServerSocket portal;

    @Before
    public void setUp() throws Exception {
        portal = TestPortal.start();
    }

    @After
    public void tearDown() throws Exception {
        portal.close();
    }

    private StatusResult start(String secondRegno, String secondDate) {
        String json = "{\"mobile\": ["
                + "{\"regno\":\"CMOFF/N/2024/A1001\",\"name\":\"Ram Kumar\",\"subject\":\"Old age pension\",\"recvdate\":\"2024-01-15\"},"
                + "{\"regno\":\"" + secondRegno + "\",\"name\":\"Sita Devi\",\"subject\":\"Street lights\",\"recvdate\":\"" + secondDate + "\"}]}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusResult.class).putExtra("jsonString", json);
        return Robolectric.buildActivity(StatusResult.class, intent).setup().get();
    }

    private String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsApplicationsAndOpensTheTappedOne() throws Exception {
        final StatusResult activity = start("CMOFF/N/2023/B2002", "2023-11-20");
        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("CMOFF/N/2023/B2002", rowText(row, R.id.tvRowRegno));
        assertEquals("Sita Devi", rowText(row, R.id.tvRowName));
        assertEquals("Street lights", rowText(row, R.id.tvRowSubject));
        assertEquals("20-11-2023", rowText(row, R.id.tvRowDate));
        assertEquals("CMOFF/N/2024/A1001", rowText(list.getAdapter().getView(0, null, list), R.id.tvRowRegno));

        shadowOf(list).performItemClick(1);
        TestPortal.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusResultDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("CMOFF/N/2023/B2002"), detail.getStringArrayListExtra("regno"));
        assertEquals(Arrays.asList("Municipal Corporation"), detail.getStringArrayListExtra("todept"));
        assertEquals(Arrays.asList("20-11-2023"), detail.getStringArrayListExtra("date"));
        assertEquals(Arrays.asList("null"), detail.getStringArrayListExtra("attachment"));
    }

    @Test
    public void applicationWithoutDateStillListsAndOpens() throws Exception {
        final StatusResult activity = start("CMOFF/N/2025/D4004", "");
        ListView list = activity.findViewById(R.id.listView1);
        assertEquals("", rowText(list.getAdapter().getView(1, null, list), R.id.tvRowDate));

        shadowOf(list).performItemClick(1);
        TestPortal.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Arrays.asList(""), shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("date"));
    }

    @Test
    public void unknownApplicationAndUnreachableServiceAreReported() throws Exception {
        StatusResult activity = start("CMOFF/N/2020/Z9999", "2020-01-01");
        shadowOf((ListView) activity.findViewById(R.id.listView1)).performItemClick(1);
        TestPortal.await(() -> "Invalid Application Number".equals(ShadowToast.getTextOfLatestToast()));

        portal.close();
        shadowOf((ListView) activity.findViewById(R.id.listView1)).performItemClick(0);
        TestPortal.await(() -> "Error: Bad Network Connection. Try Again Later !".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }
}
