package e.a.a.d.a.a;

/**
 * Stand-in for Play Core's update info: availability (1 none, 2 update available), install
 * status (0 unknown, 11 downloaded) and which update types (0 flexible, 1 immediate) are allowed.
 */
public class a {
    private final int availability;
    private final int installStatus;
    private final int[] allowedTypes;

    a(int availability, int installStatus, int[] allowedTypes) {
        this.availability = availability;
        this.installStatus = installStatus;
        this.allowedTypes = allowedTypes;
    }

    public int m() {
        return installStatus;
    }

    public boolean n(int updateType) {
        for (int type : allowedTypes) {
            if (type == updateType) return true;
        }
        return false;
    }

    public int r() {
        return availability;
    }
}
