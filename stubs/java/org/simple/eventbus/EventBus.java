// Stand-in for AndroidEventBus (org.simple.eventbus, hehonghui), which no registry here serves.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Delivers an event to the {@link Subscriber} methods whose tag equals the event's tag and whose
 * parameter type accepts the event, always later on the main thread. As in the library,
 * postSticky only stores the event: registerSticky hands the stored events to the registering
 * subscriber, and they stay stored until removeStickyEvent. Subscribers are held weakly.
 */
public class EventBus {

	public static final String DEFAULT_TAG = "default_tag";

	private static EventBus sDefault;

	private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();
	private final List<StickyEvent> mStickyEvents = new ArrayList<StickyEvent>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized EventBus getDefault() {
		if (sDefault == null) {
			sDefault = new EventBus();
		}
		return sDefault;
	}

	/**
	 * Registering the same subscriber again adds nothing.
	 */
	public void register(Object subscriber) {
		synchronized (mSubscriptions) {
			for (Class<?> c = subscriber.getClass(); c != null && !isSystemClass(c); c = c.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					Subscriber annotation = method.getAnnotation(Subscriber.class);
					if (annotation == null || method.getParameterTypes().length != 1) {
						continue;
					}
					method.setAccessible(true);
					if (!isRegistered(subscriber, method)) {
						// The annotation's thread mode is never read here, while AndroidEventBus
						// can also run a subscriber on the posting thread or a background one.
						mSubscriptions.add(new Subscription(subscriber, method, annotation.tag()));
					}
				}
			}
		}
	}

	public void unregister(Object subscriber) {
		synchronized (mSubscriptions) {
			Iterator<Subscription> iterator = mSubscriptions.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().subscriber.get() == subscriber) {
					iterator.remove();
				}
			}
		}
	}

	public void registerSticky(Object subscriber) {
		register(subscriber);
		List<StickyEvent> stickyEvents;
		synchronized (mStickyEvents) {
			stickyEvents = new ArrayList<StickyEvent>(mStickyEvents);
		}
		for (StickyEvent sticky : stickyEvents) {
			for (Subscription subscription : matching(sticky.event, sticky.tag)) {
				if (subscription.subscriber.get() == subscriber) {
					deliver(subscription, sticky.event);
				}
			}
		}
	}

	public void postSticky(Object event, String tag) {
		synchronized (mStickyEvents) {
			mStickyEvents.add(new StickyEvent(event, tag));
		}
	}

	/**
	 * Removes the stored sticky events of exactly this class and tag.
	 */
	public void removeStickyEvent(Class<?> eventClass, String tag) {
		synchronized (mStickyEvents) {
			Iterator<StickyEvent> iterator = mStickyEvents.iterator();
			while (iterator.hasNext()) {
				StickyEvent sticky = iterator.next();
				if (sticky.event.getClass().equals(eventClass) && sticky.tag.equals(tag)) {
					iterator.remove();
				}
			}
		}
	}

	private List<Subscription> matching(Object event, String tag) {
		List<Subscription> result = new ArrayList<Subscription>();
		synchronized (mSubscriptions) {
			for (Subscription subscription : mSubscriptions) {
				if (subscription.tag.equals(tag)
						&& subscription.method.getParameterTypes()[0].isInstance(event)) {
					result.add(subscription);
				}
			}
		}
		return result;
	}

	private void deliver(final Subscription subscription, final Object event) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Object target = subscription.subscriber.get();
				if (target == null) {
					return;
				}
				try {
					subscription.method.invoke(target, event);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private boolean isRegistered(Object subscriber, Method method) {
		for (Subscription subscription : mSubscriptions) {
			if (subscription.subscriber.get() == subscriber && subscription.method.equals(method)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSystemClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
	}

	private static class Subscription {
		final WeakReference<Object> subscriber;
		final Method method;
		final String tag;

		Subscription(Object subscriber, Method method, String tag) {
			this.subscriber = new WeakReference<Object>(subscriber);
			this.method = method;
			this.tag = tag;
		}
	}

	private static class StickyEvent {
		final Object event;
		final String tag;

		StickyEvent(Object event, String tag) {
			this.event = event;
			this.tag = tag;
		}
	}
}
