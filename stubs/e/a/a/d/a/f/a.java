package e.a.a.d.a.f;

import android.content.Context;

/**
 * Stand-in for Play Core's split install into an activity (the Play Store services are not
 * rebuilt): this build has no split APKs, so there is nothing to install.
 */
public class a {
    public static boolean j(Context context) {
        return true;
    }
}
