package e.a.a.d.a.b;

/** Stand-in for Play Core's install state listener (the Play Store services are not rebuilt). */
public interface c {
    void onStateUpdate(b state);
}
