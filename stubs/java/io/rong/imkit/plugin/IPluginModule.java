package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imlib.model.Conversation;

/**
 * Stand-in for the IM UI kit's plugin: one action of the chat input's "more" panel, with its icon
 * and title. The chat screen calls onClick when it is tapped and passes its activity results on.
 */
public interface IPluginModule {

    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, Conversation.ConversationType conversationType, String targetId);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
