/*
 * Placeholder fragment with a single button that opens CreateSecretChatActivity, with no extras,
 * from the hosting activity.
 */
package cn.altalor.rce.kit.secretchat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.secretchat.activity.CreateSecretChatActivity;

public class EmptySecretChatListFragment extends Fragment {

    private Button mStartChatBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.rce_secret_chat_fragment_empty_chat_list,container,false);
        mStartChatBtn = view.findViewById(R.id.start_secret_chat);
        // The listener is a field initialised at construction, so it is already set when
        // onCreateView runs.
        mStartChatBtn.setOnClickListener(mStartChatListener);
        return view;

    }

    private View.OnClickListener mStartChatListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            startActivity(new Intent(getActivity(), CreateSecretChatActivity.class));

        }
    };
}
