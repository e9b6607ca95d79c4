package dssl.client.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method as a handler of a subscription window. It gets every event sent
 * whose type is assignable to its parameter and whose tag is one of {@link #tagged()} (any tag
 * when empty). {@link #filter()} names a method of the subscriber, marked {@link EventFilter},
 * that takes the event and decides whether the handler runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    Tags[] tagged() default {};

    String filter() default "";

    enum Tags { Running, Processed, Produced, Requested, Complete, Finish, Failed, Disable, Create, Update, Delete }
}
