package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the IM SDK's burn-after-reading annotation: says when a destructive message of
 * this content class starts its countdown.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DestructionTag {

    /** The countdown starts when the receiver opens the message (image, voice, video). */
    int FLAG_COUNT_DOWN_WHEN_CLICK = 0;
    /** The countdown starts as soon as the receiver sees the message. */
    int FLAG_COUNT_DOWN_WHEN_VISIBLE = 1;

    int destructionFlag() default FLAG_COUNT_DOWN_WHEN_CLICK;
}
