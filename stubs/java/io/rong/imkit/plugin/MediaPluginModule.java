package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM UI kit's media plugins' common part: a tap asks another app for a media
 * file, and the file it returns is sent to the conversation the tap came from.
 */
public abstract class MediaPluginModule implements IPluginModule {

    private final int drawableRes;
    private final int titleRes;
    private final int requestCode;
    private Context context;
    private Conversation.ConversationType conversationType;
    private String targetId;

    protected MediaPluginModule(int drawableRes, int titleRes, int requestCode) {
        this.drawableRes = drawableRes;
        this.titleRes = titleRes;
        this.requestCode = requestCode;
    }

    /** The request to start for the media. */
    protected abstract Intent obtainIntent();

    /** The content to send for the returned media. */
    protected abstract MessageContent obtainContent(Context context, Uri uri);

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getDrawable(drawableRes);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(titleRes);
    }

    @Override
    public void onClick(Fragment currentFragment, Conversation.ConversationType conversationType, String targetId) {
        this.context = currentFragment.requireContext().getApplicationContext();
        this.conversationType = conversationType;
        this.targetId = targetId;
        currentFragment.startActivityForResult(obtainIntent(), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        MessageContent content = obtainContent(context, data.getData());
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, content), null);
    }
}
