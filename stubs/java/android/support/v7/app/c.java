package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's app-compat activity, under its renamed short name: a plain
 * platform Activity whose g() hands out the platform action bar.
 */
public class c extends Activity {

    public a g() {
        return new a(getActionBar());
    }
}
