package android.support.v7.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's action bar, under its renamed short name: each call is handed
 * on to the platform's action bar.
 */
public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Sets the logo from a drawable id. */
    public void a(int logoResId) {
        actionBar.setLogo(logoResId);
    }

    /** Sets the background. */
    public void a(Drawable background) {
        actionBar.setBackgroundDrawable(background);
    }

    /** Sets the title. */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    /** Sets the subtitle. */
    public void b(CharSequence subtitle) {
        actionBar.setSubtitle(subtitle);
    }
}
