package cn.altalor.rce.kit.ui.message;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.PageBean;
import cn.altalor.rce.kit.ui.utils.HttpUtils;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The notice center tab: the app server's todos and notices, one tab each, newest first with the
 * unread ones in bold, each tab shown as a plain list (view type 0: title and time) or as cards
 * (1: with the content). Each load asks the main screen to refresh its unread count.
 */
public class MessageCenterFragment extends Fragment {

    /** The server's notice types of the two tabs. */
    public static final int TYPE_TODO = 1;
    public static final int TYPE_NOTICE = 2;
    private static final String TAB_TODO = "todo";

    /** One todo or notice as the server lists it. */
    public static class Notice {
        String title;
        String content;
        long createDt;
        boolean read;
    }

    private int currentTabIndex;
    /** The view type of each tab. */
    private final int[] viewTypes = new int[2];
    private NoticeAdapter adapter;
    private TextView todoTab;
    private TextView noticeTab;
    private TextView emptyView;

    public static MessageCenterFragment newInstance() {
        return new MessageCenterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_message_center, container, false);
        todoTab = view.findViewById(R.id.rce_notice_tab_todo);
        noticeTab = view.findViewById(R.id.rce_notice_tab_notice);
        todoTab.setOnClickListener(v -> selectTab(0));
        noticeTab.setOnClickListener(v -> selectTab(1));
        ListView list = view.findViewById(R.id.rce_notice_list);
        emptyView = view.findViewById(R.id.rce_notice_empty);
        list.setEmptyView(emptyView);
        adapter = new NoticeAdapter();
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        selectTab(currentTabIndex);
    }

    /** 0 for the todo tab, 1 for the notice tab. */
    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /** The server's notice type of the tab shown. */
    public int getCurrentTabType() {
        return currentTabIndex == 0 ? TYPE_TODO : TYPE_NOTICE;
    }

    /** 0 shows the tab shown as a plain list, 1 as cards. */
    public void updateViewType(int viewType) {
        viewTypes[currentTabIndex] = viewType;
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the tab of that name ("todo" or "notice") with its items loaded again.
     */
    public void updateData(String tab) {
        selectTab(TAB_TODO.equals(tab) ? 0 : 1);
    }

    private void selectTab(int index) {
        currentTabIndex = index;
        todoTab.setSelected(index == 0);
        noticeTab.setSelected(index == 1);
        final int type = getCurrentTabType();
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("pageNo", "1");
        params.put("pageSize", "50");
        HttpUtils.getInstance().get("/api/unify/notice/list", params, new HttpUtils.DataCallBack<PageBean<Notice>>() {
            @Override
            public void onSuccess(PageBean<Notice> page) {
                // A late answer for the other tab is dropped.
                if (type != getCurrentTabType() || getView() == null) {
                    return;
                }
                adapter.clear();
                adapter.addAll(page.getRows());
                EventBus.getDefault().post(new TodoNoticeEvent.UnReadCountEvent());
            }

            @Override
            public void onError(int code, String message) {
                emptyView.setText(message);
            }
        });
    }

    private class NoticeAdapter extends ArrayAdapter<Notice> {

        NoticeAdapter() {
            super(requireContext(), R.layout.rce_item_notice, R.id.rce_notice_title);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            Notice notice = getItem(position);
            TextView title = row.findViewById(R.id.rce_notice_title);
            title.setText(notice.title);
            title.setTypeface(null, notice.read ? Typeface.NORMAL : Typeface.BOLD);
            ((TextView) row.findViewById(R.id.rce_notice_time)).setText(
                    DateFormat.format("yyyy-MM-dd HH:mm", notice.createDt));
            TextView content = row.findViewById(R.id.rce_notice_content);
            content.setText(notice.content);
            content.setVisibility(viewTypes[currentTabIndex] == 1 ? View.VISIBLE : View.GONE);
            row.setBackgroundResource(viewTypes[currentTabIndex] == 1 ? R.drawable.rce_dialog_bg : android.R.color.transparent);
            return row;
        }
    }
}
