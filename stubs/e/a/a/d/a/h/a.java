package e.a.a.d.a.h;

/** Stand-in for Play Core's task completion listener (the Play Store services are not rebuilt). */
public interface a<T> {
    void onComplete(e_2<T> task);
}
