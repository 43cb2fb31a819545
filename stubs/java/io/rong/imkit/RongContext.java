package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imkit.widget.provider.UnknownMessageItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;

/**
 * Stand-in for the IM UI kit's context: the application context plus what the kit's screens
 * share - the message providers by content type, the click listeners the app set, the
 * conversation types with read receipts, cached public service profiles and the event bus.
 */
public class RongContext extends ContextWrapper {

    private static RongContext sContext;

    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    private final Map<Class<? extends MessageContent>, ProviderTag> providerTags = new HashMap<>();
    private final Map<String, PublicServiceProfile> publicServiceProfiles = new HashMap<>();
    private final Set<Conversation.ConversationType> readReceiptTypes = EnumSet.of(
            Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
            Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.ENCRYPTED);
    private IContainerItemProvider.MessageProvider evaluateProvider;
    /** The app's listeners, kept across a restart of the kit. */
    private static RongIM.ConversationBehaviorListener conversationBehaviorListener;
    private static RongIM.ConversationClickListener conversationClickListener;
    private static RongIM.ConversationListBehaviorListener conversationListBehaviorListener;

    private RongContext(Context base) {
        super(base);
    }

    /**
     * Starts the kit's context on the application context with the kit's own providers.
     */
    static void init(Context context) {
        sContext = new RongContext(context.getApplicationContext());
        sContext.registerMessageTemplate(new TextMessageItemProvider());
        sContext.registerMessageTemplate(new ImageMessageItemProvider());
        sContext.registerMessageTemplate(new UnknownMessageItemProvider());
    }

    public static RongContext getInstance() {
        return sContext;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /**
     * Registers the provider for the content type its ProviderTag names, replacing an earlier one.
     */
    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        templates.put(tag.messageContent(), provider);
        providerTags.put(tag.messageContent(), tag);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    public ProviderTag getMessageProviderTag(Class<?> type) {
        return providerTags.get(type);
    }

    public IContainerItemProvider.MessageProvider getEvaluateProvider() {
        return evaluateProvider;
    }

    public boolean isReadReceiptConversationType(Conversation.ConversationType type) {
        return readReceiptTypes.contains(type);
    }

    /**
     * The cached profile for a ConversationKey key, or null.
     */
    public PublicServiceProfile getPublicServiceInfoFromCache(String key) {
        return publicServiceProfiles.get(key);
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    static void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public RongIM.ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    static void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }
}
