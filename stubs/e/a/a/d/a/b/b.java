package e.a.a.d.a.b;

/** Stand-in for Play Core's install state: status (2 downloading, 11 downloaded) and bytes. */
public class b {
    private final int status;
    private final long bytesDownloaded;
    private final long totalBytes;

    public b(int status, long bytesDownloaded, long totalBytes) {
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
    }

    public long b() {
        return bytesDownloaded;
    }

    public int d() {
        return status;
    }

    public long f() {
        return totalBytes;
    }
}
