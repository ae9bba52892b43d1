/*
 * Parallel tables indexed by trackIndex or the alarm tone, so trackIds and trackIdsBackup must
 * keep equal lengths. KEY_BG_POSITION indexes backgroundTrackIds.
 */
package god;

public class TrackResources {

    public static final int[] trackIds = {
            2131099650, 2131099651, 2131099652, 2131099653, 2131099654, 2131099655, 2131099656, 2131099657
    };

    public static final int[] trackIdsBackup = {
            2131099650, 2131099651, 2131099652, 2131099653, 2131099654, 2131099655, 2131099656, 2131099657
    };

    public static final int[] backgroundTrackIds = {
            0, 2131099658, 2131099659
    };

}
