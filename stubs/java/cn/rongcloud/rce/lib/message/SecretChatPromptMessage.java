package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the enterprise SDK's secret chat prompt: a notice line shown in a secret chat.
 */
@MessageTag(value = "RCE:SecretPrompt", flag = MessageTag.ISPERSISTED)
public class SecretChatPromptMessage extends MessageContent {
}
