/*
 * Lists the signed-in user's friends for a single pick. When the view is created, it asks
 * FriendTask for the friend list; on the UI thread it hands the list to showRows, with the file
 * transfer robot's id and label first unless the robot was turned off.
 */
package cn.altalor.rce.kit.ui.picker.portal;

import android.os.Bundle;
import android.view.View;

import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.picker.SinglePickListFragment;

import java.util.List;

/**
 * The signed-in user's friends to pick one from, below the file transfer robot unless that row is
 * turned off.
 */
public class FriendListSinglePickFragment extends SinglePickListFragment {

    /**
     * True by default, so the robot row is offered unless a caller turns it off.
     */
    private boolean existFileTransferRobot = true;

    /**
     * Read only when the friend list arrives, so it must be set before the view is created to
     * affect that load.
     */
    public void setExistFileTransferRobot(boolean existFileTransferRobot) {
        this.existFileTransferRobot = existFileTransferRobot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reloads each time the view is created, for example when the fragment comes back from the
        // back stack.
        FriendTask.getInstance().getFriendList(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> friends) {
                if (existFileTransferRobot) {
                    showRows(FeatureConfigManager.getInstance().getFileTransferRobotId(),
                            getString(R.string.rce_file_transfer_robot), friends);
                } else {
                    // Null id and label stand in for the robot entry.
                    showRows(null, null, friends);
                }
            }
        });
    }
}
