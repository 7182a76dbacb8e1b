package nic.sandeep.cmwindowstatustracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusSearchTest {
    private ServerSocket portal;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        portal = TestPortal.start();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        portal.close();
    }

    private void search(String year, String applicationNo, String mobile) throws Exception {
        Spinner years = activity.findViewById(R.id.spinnerYear);
        years.setSelection(activity.yearList.indexOf(year));
        ((EditText) activity.findViewById(R.id.etApplicationNo)).setText(applicationNo);
        ((EditText) activity.findViewById(R.id.etMobileNo)).setText(mobile);
        TestPortal.await(() -> true);
        activity.findViewById(R.id.btnSearch).performClick();
    }

    private void awaitToast(String text) throws Exception {
        TestPortal.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchOpensDetailWithTheApplicationsRecords() throws Exception {
        search("2025", " c3003 ", "9988776655");
        TestPortal.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusResultDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("CMOFF/N/2025/C3003", "CMOFF/N/2025/C3003"), detail.getStringArrayListExtra("regno"));
        assertEquals(Arrays.asList("Anil Sharma", "Anil Sharma"), detail.getStringArrayListExtra("name"));
        assertEquals(Arrays.asList("9988776655", "9988776655"), detail.getStringArrayListExtra("mobile"));
        assertEquals(Arrays.asList("Public Works Department", "Chief Minister Office"), detail.getStringArrayListExtra("fromdept"));
        assertEquals(Arrays.asList("Chief Minister Office", "Public Works Department"), detail.getStringArrayListExtra("todept"));
        assertEquals(Arrays.asList("05-06-2025", "10-05-2025"), detail.getStringArrayListExtra("date"));
        assertEquals(Arrays.asList("Action taken", "Forwarded"), detail.getStringArrayListExtra("remarks"));
        assertEquals(Arrays.asList("Road patched, report attached", "Sent to the department for action"),
                detail.getStringArrayListExtra("description"));
        assertEquals(Arrays.asList("Road repair", "Road repair"), detail.getStringArrayListExtra("subject"));
        assertEquals(Arrays.asList("https://status-portal.example/webservices/attachments/c3003-report.pdf", "null"),
                detail.getStringArrayListExtra("attachment"));
    }

    @Test
    public void recordWithoutDateStillOpensDetail() throws Exception {
        search("2025", "D4004", "9090909090");
        TestPortal.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Arrays.asList(""), shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("date"));
    }

    @Test
    public void inputMistakesAreReported() throws Exception {
        search("2025", "C3003", "");
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        search("2025", "", "9988776655");
        assertEquals("Enter Application Number", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search("2025", "C3003", "9988776655");
        assertEquals("Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void serviceAnswersAreReported() throws Exception {
        search("2024", "C3003", "9988776655");
        awaitToast("Invalid Mobile or Application Number. Try Again");

        activity.loadStatus("https://status-portal.example/webservices/web_service.php?mobile=9988776655", "Application");
        awaitToast("Bad Network Connection. Try Again");

        portal.close();
        search("2025", "C3003", "9988776655");
        awaitToast("Error: Bad Network Connection. Try Again Later !");
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }
}
