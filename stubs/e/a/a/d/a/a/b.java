package e.a.a.d.a.a;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import e.a.a.d.a.h.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Core's app update manager (the Play Store is not rebuilt here). Like any
 * app-store stand-in it offers no update; only a test's own call to offerUpdate offers one. A
 * flexible flow reports downloading, then downloaded, to the registered listeners.
 */
public class b {
    private static int[] offeredTypes = new int[0];
    private static boolean downloaded;
    private final List<e.a.a.d.a.b.c> listeners = new ArrayList<>();

    /** Offers an update of these types (0 flexible, 1 immediate); none withdraws the offer. */
    public static void offerUpdate(int... updateTypes) {
        offeredTypes = updateTypes;
        downloaded = false;
    }

    /** Completes a downloaded update. */
    public e_2<Void> a() {
        if (!downloaded) {
            return new e_2<>(null, new IllegalStateException("No downloaded update"));
        }
        Log.i("PlayStore", "Update installed");
        offerUpdate();
        return new e_2<>(null, null);
    }

    /** The update info. */
    public e_2<a> b() {
        return new e_2<>(new a(offeredTypes.length > 0 ? 2 : 1, downloaded ? 11 : 0, offeredTypes), null);
    }

    /** Registers an install state listener. */
    public void c(e.a.a.d.a.b.c listener) {
        listeners.add(listener);
    }

    /** Starts an update flow; false when the info does not allow that type. */
    public boolean d(a info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (info.r() != 2 || !info.n(updateType)) {
            return false;
        }
        Log.i("PlayStore", "Update flow started, type " + updateType + ", request " + requestCode);
        if (updateType == 0) {
            long size = 1024;
            for (e.a.a.d.a.b.c listener : listeners) listener.onStateUpdate(new e.a.a.d.a.b.b(2, 0, size));
            downloaded = true;
            for (e.a.a.d.a.b.c listener : listeners) listener.onStateUpdate(new e.a.a.d.a.b.b(11, size, size));
        }
        return true;
    }
}
