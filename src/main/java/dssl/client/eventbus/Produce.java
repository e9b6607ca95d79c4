package dssl.client.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a producer method taking an {@link EventDispatcher}. When a handler subscribes to a window
 * that holds the producer, the producer is called, and what it dispatches, or returns when not
 * null, reaches that handler tagged {@link Subscribe.Tags#Produced}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Produce {
}
