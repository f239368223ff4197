package e.a.a.d.a.h;

/** Stand-in for Play Core's task success listener (the Play Store services are not rebuilt). */
public interface c<T> {
    void onSuccess(T result);
}
