package nic.sandeep.cmwindowstatustracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusResultDetailTest {
    private static final String[] KEYS = {"regno", "name", "mobile", "fromdept", "todept", "date",
            "remarks", "description", "subject", "attachment"};
    private static final String ORDER = "https://status-portal.example/webservices/attachments/a1001-order.pdf";
    private static final String[][] THREE = {
            {"CMOFF/N/2024/A1001", "Ram Kumar", "9876543210", "Deputy Commissioner Office", "Tehsildar Office",
                    "18-03-2024", "Disposed", "Pension sanctioned and released", "Old age pension", ORDER},
            {"CMOFF/N/2024/A1001", "Ram Kumar", "9876543210", "Chief Minister Office", "Deputy Commissioner Office",
                    "02-02-2024", "Forwarded", "Sent for verification of records", "Old age pension", "null"},
            {"CMOFF/N/2024/A1001", "Ram Kumar", "9876543210", "Chief Minister Office", "Chief Minister Office",
                    "15-01-2024", "Received", "Application received at CM Window", "Old age pension", "null"}};

    /** Starts the screen with the records as MainActivity and StatusResult send them. */
    private static StatusResultDetail start(String[]... records) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusResultDetail.class);
        for (int k = 0; k < KEYS.length; k++) {
            ArrayList<String> values = new ArrayList<String>();
            for (String[] record : records) {
                values.add(record[k]);
            }
            intent.putStringArrayListExtra(KEYS[k], values);
        }
        return Robolectric.buildActivity(StatusResultDetail.class, intent).setup().get();
    }

    private static String text(StatusResultDetail activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(StatusResultDetail activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void assertPage(StatusResultDetail activity, String page, String[] record, int next, int back) {
        assertEquals(page, text(activity, R.id.tvPage));
        int[] views = {R.id.tvRegno, R.id.tvName, R.id.tvMobile, R.id.tvFromdept, R.id.tvTodept, R.id.tvDate,
                R.id.tvRemark, R.id.tvDescription, R.id.tvSubject};
        for (int k = 0; k < views.length; k++) {
            assertEquals(record[k], text(activity, views[k]));
        }
        assertEquals(record[9].equals("null") ? View.GONE : View.VISIBLE, visibility(activity, R.id.tvAttachment));
        assertEquals(next, visibility(activity, R.id.btnNext));
        assertEquals(back, visibility(activity, R.id.btnBack));
    }

    @Test
    public void backAndNextTurnThePages() {
        StatusResultDetail activity = start(THREE);
        assertPage(activity, "Status Page 3 of 3", THREE[0], View.INVISIBLE, View.VISIBLE);
        activity.findViewById(R.id.btnBack).performClick();
        assertPage(activity, "Status Page 2 of 3", THREE[1], View.VISIBLE, View.VISIBLE);
        activity.findViewById(R.id.btnBack).performClick();
        assertPage(activity, "Status Page 1 of 3", THREE[2], View.VISIBLE, View.INVISIBLE);
        activity.findViewById(R.id.btnNext).performClick();
        assertPage(activity, "Status Page 2 of 3", THREE[1], View.VISIBLE, View.VISIBLE);
        activity.findViewById(R.id.btnNext).performClick();
        assertPage(activity, "Status Page 3 of 3", THREE[0], View.INVISIBLE, View.VISIBLE);

        assertPage(start(THREE[1]), "Status Page 1 of 1", THREE[1], View.INVISIBLE, View.INVISIBLE);
    }

    @Test
    public void shareSendsTheWholeStatusAsText() {
        StatusResultDetail activity = start(THREE[0], THREE[1]);
        activity.findViewById(R.id.imageShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Status of CMOFF/N/2024/A1001", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Registration Number : CMOFF/N/2024/A1001\nSubject :  Old age pension\nName :  Ram Kumar\n"
                + "Mobile : 9876543210\n\n\n"
                + "Status 2\nDepartment From : Deputy Commissioner Office\nDepartment To :  Tehsildar Office\n"
                + "Date : 18-03-2024\nRemarks : Disposed\nDescription : Pension sanctioned and released\n\n"
                + "Status 1\nDepartment From : Chief Minister Office\nDepartment To :  Deputy Commissioner Office\n"
                + "Date : 02-02-2024\nRemarks : Forwarded\nDescription : Sent for verification of records\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void attachmentIsDownloadedAndOpenedAsPdf() throws Exception {
        ServerSocket portal = TestPortal.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            final StatusResultDetail activity = start(THREE);
            activity.findViewById(R.id.tvAttachment).performClick();
            TestPortal.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent view = shadowOf(activity).getNextStartedActivity();
            File downloaded = new File(Environment.getExternalStorageDirectory(), "CmWindow/a1001-order.pdf");
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            assertEquals(Uri.fromFile(downloaded), view.getData());
            assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/status-portal/attachments/a1001-order.pdf").toPath()),
                    Files.readAllBytes(downloaded.toPath())));

            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            activity.findViewById(R.id.tvAttachment).performClick();
            TestPortal.await(() -> "No Application available to view PDF".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            portal.close();
        }
    }

    @Test
    public void withoutPermissionTheAttachmentAsksForIt() {
        StatusResultDetail activity = start(THREE);
        activity.findViewById(R.id.tvAttachment).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        assertEquals("no download started", null, ShadowDialog.getLatestDialog());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted now you can read the storage", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
    }
}
