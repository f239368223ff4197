package e.a.a.d.a.h;

/**
 * Stand-in for the Play Store services' task, under the name this code uses for Play Core's Task
 * (the served Play libraries name it otherwise). It is complete when it is made and calls each
 * listener at once.
 */
public class e_2<T> {
    private final T result;
    private final Exception exception;

    public e_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Adds a completion listener. */
    public e_2<T> a(a<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /** Adds a success listener. */
    public e_2<T> c(c<T> listener) {
        if (h()) listener.onSuccess(result);
        return this;
    }

    /** The exception of a failed task. */
    public Exception e() {
        return exception;
    }

    /** The result of a successful task. */
    public T f() {
        return result;
    }

    /** Whether the task succeeded. */
    public boolean h() {
        return exception == null;
    }
}
