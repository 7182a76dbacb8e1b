package nic.sandeep.cmwindowstatustracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void soundDevice() {
        ShadowBuild.setTags("release-keys");
    }

    @Test
    public void splashShowsTitleThenOpensMainActivity() throws Exception {
        final Splash splash = Robolectric.setupActivity(Splash.class);
        assertEquals("CM WINDOW", splash.getSupportActionBar().getTitle().toString());
        assertEquals("(Track Your Application Status)", splash.getSupportActionBar().getSubtitle().toString());
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        TestPortal.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testSignedBuildIsCompromised() {
        assertFalse(DeviceSecurityCheck.isCompromised());
        ShadowBuild.setTags("test-keys");
        assertTrue(DeviceSecurityCheck.isCompromised());
    }

    @Test
    public void yearSpinnerRunsFrom2014ToThisYear() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Spinner years = activity.findViewById(R.id.spinnerYear);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(thisYear - 2014 + 1, years.getCount());
        assertEquals("2014", years.getItemAtPosition(0));
        assertEquals(String.valueOf(thisYear), years.getSelectedItem());
    }

    @Test
    public void pushServicesAreDeclaredAndCreated() {
        String[][] services = {
                {"com.google.firebase.INSTANCE_ID_EVENT", MyFirebaseInstanceIDService.class.getName()},
                {"com.google.firebase.MESSAGING_EVENT", MyFirebaseMessagingService.class.getName()}};
        for (String[] service : services) {
            Intent intent = new Intent(service[0]).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0);
            assertEquals(1, found.size());
            assertEquals(service[1], found.get(0).serviceInfo.name);
        }
        assertNotNull(Robolectric.setupService(MyFirebaseInstanceIDService.class));
        assertNotNull(Robolectric.setupService(MyFirebaseMessagingService.class));
    }
}
