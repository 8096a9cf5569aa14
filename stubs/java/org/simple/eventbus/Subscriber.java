// Stand-in for AndroidEventBus (org.simple.eventbus, hehonghui), which no registry here serves.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method that receives events posted with its tag, on the main thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
	/**
	 * Unlike AndroidEventBus, this stub has no mode() element.
	 */
	String tag() default EventBus.DEFAULT_TAG;
}
