package e.a.a.d.a.a;

import android.content.Context;

/** Stand-in for Play Core's update manager factory (the Play Store services are not rebuilt). */
public class c {
    public static b a(Context context) {
        return new b();
    }
}
