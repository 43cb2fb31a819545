/*
 * Shows the signed-in user's friends as a list whose rows are labels built by
 * SinglePickListFragment.labelOf. The friend list is fetched again on every resume, and friends
 * and labels are refilled together so index i of one matches index i of the other. When the header
 * row is shown, its text first comes from the unread count stored in the database. After that it
 * comes from FriendRequestEvents delivered through EventBus, which the fragment receives between
 * onCreateView and onDestroyView.
 */
package cn.altalor.rce.kit.ui.contactx.portal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.contact.StaffDetailActivity;
import cn.altalor.rce.kit.ui.picker.SinglePickListFragment;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts tab: the signed-in user's friends, a tap opening one's detail page. With
 * showNewFriends, a "new friends" row above them counts the unread friend requests; a tap on it
 * marks them read.
 */
public class ContactFragment extends Fragment {

    private static final String SHOW_NEW_FRIENDS = "showNewFriends";

    /**
     * Kept in the same order as labels; a tapped row's position, less the header rows, indexes
     * this list.
     */
    private final List<StaffInfo> friends = new ArrayList<>();
    /**
     * Backing list of the adapter. It is changed in place, so notifyDataSetChanged must follow
     * each change.
     */
    private final List<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Null unless showNewFriends was set, which is why the event handler checks it before writing.
     */
    private TextView newFriendsRow;

    public static ContactFragment newInstance(boolean showNewFriends) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_NEW_FRIENDS, showNewFriends);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        if (requireArguments().getBoolean(SHOW_NEW_FRIENDS)) {
            newFriendsRow = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
            newFriendsRow.setOnClickListener(v -> FriendTask.getInstance().clearFriendRequestUnreadCount(null));
            list.addHeaderView(newFriendsRow);
            // Seeds the row with the stored count so it has text before any event arrives.
            showNewFriendCount(FriendTask.getInstance().getRequestUnReadCountFromDb());
        }
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                StaffDetailActivity.start(getContext(), friends.get(position - list.getHeaderViewsCount()).getUserId()));
        EventBus.getDefault().register(this);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        FriendTask.getInstance().getFriendList(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> found) {
                // Both lists are cleared and refilled before the adapter is notified, so a second
                // resume replaces the rows instead of appending duplicates.
                friends.clear();
                friends.addAll(found);
                labels.clear();
                for (StaffInfo friend : found) {
                    labels.add(SinglePickListFragment.labelOf(friend));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showNewFriendCount(int count) {
        // A count of 3 gives the counted text with 3 filled in; 0 or less gives the plain label.
        newFriendsRow.setText(count > 0 ? getString(R.string.rce_contact_new_friends_count, count)
                : getString(R.string.rce_contact_new_friends));
    }

    public void onEventMainThread(Event.FriendRequestEvent event) {
        if (newFriendsRow != null) {
            showNewFriendCount(event.getRequestUnreadCount());
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so events stop arriving once the row's view
        // is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
