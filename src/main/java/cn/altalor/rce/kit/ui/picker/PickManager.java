package cn.altalor.rce.kit.ui.picker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The contact pick session of the picker on screen: the ids that are already picked or may not be
 * picked. startPick opens a session and shutdownPick ends it. The count limits are for the
 * multi-pick screens; a single pick takes one id.
 */
public class PickManager {

    /** Told the user id that was tapped in a pick list. */
    public interface OnStaffItemClickListener {
        void onStaffItemClick(String staffId);
    }

    private static final PickManager sInstance = new PickManager();

    private final Set<String> unpickableIds = new HashSet<>();

    private PickManager() {
    }

    public static PickManager getInstance() {
        return sInstance;
    }

    public synchronized void startPick(List<String> checkedIds, List<String> uncheckableIds, int maxCount, int minCount) {
        unpickableIds.clear();
        if (checkedIds != null) {
            unpickableIds.addAll(checkedIds);
        }
        if (uncheckableIds != null) {
            unpickableIds.addAll(uncheckableIds);
        }
    }

    public synchronized void shutdownPick() {
        unpickableIds.clear();
    }

    /**
     * False for an id that is already picked or excluded in this session.
     */
    public synchronized boolean isPickable(String id) {
        return !unpickableIds.contains(id);
    }
}
