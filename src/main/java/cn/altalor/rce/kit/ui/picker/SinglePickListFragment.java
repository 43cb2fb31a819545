package cn.altalor.rce.kit.ui.picker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.altalor.rce.kit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of users to pick one from. Each row shows a user's alias (else name) and duty; users the
 * pick session excludes are left out; a tap tells the listener the user's id.
 */
public abstract class SinglePickListFragment extends Fragment {

    private final List<String> ids = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private PickManager.OnStaffItemClickListener listener;

    public void setOnStaffItemClickListener(PickManager.OnStaffItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setBackgroundColor(getResources().getColor(R.color.color_white));
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> listener.onStaffItemClick(ids.get(position)));
        return list;
    }

    /**
     * Shows these rows in place of the earlier ones: an optional first row (leadId null for none),
     * then the users.
     */
    protected void showRows(String leadId, String leadLabel, List<StaffInfo> staff) {
        ids.clear();
        labels.clear();
        if (leadId != null) {
            ids.add(leadId);
            labels.add(leadLabel);
        }
        for (StaffInfo info : staff) {
            if (PickManager.getInstance().isPickable(info.getUserId())) {
                ids.add(info.getUserId());
                labels.add(labelOf(info));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A user's row text: alias (else name), then the duty when there is one.
     */
    public static String labelOf(StaffInfo info) {
        String name = TextUtils.isEmpty(info.getAlias()) ? info.getName() : info.getAlias();
        return TextUtils.isEmpty(info.getDuty()) ? name : name + " · " + info.getDuty();
    }
}
