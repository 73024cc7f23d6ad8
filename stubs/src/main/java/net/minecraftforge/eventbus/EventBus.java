// Stand-in for Forge: EventBus, the IEventBus implementation (priority order, cancellation, generic filter).
package net.minecraftforge.eventbus;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.*;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Forge's bus also offers unregister, addGenericListener, start and shutdown, none of which this
 * stub has, and here listeners go only all at once, through clear().
 */
public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Type generic,
                            Consumer<Event> call) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = ConcurrentHashMap.newKeySet();

    @Override
    public void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
            }
            Type generic = m.getGenericParameterTypes()[0] instanceof ParameterizedType p
                    && GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0]) ? p.getActualTypeArguments()[0] : null;
            if (generic instanceof ParameterizedType p) generic = p.getRawType();
            // Any wildcard clears the filter here, whereas Forge clears it only for an unbounded
            // ?, so there a bounded one such as ? extends Entity stays a filter.
            if (generic instanceof WildcardType) generic = null;
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], generic, e -> {
                try {
                    m.invoke(receiver, e);
                } catch (InvocationTargetException ex) {
                    throw EventBus.<RuntimeException>sneaky(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalStateException("Cannot resolve the event type of " + consumer);
        add(new Listener(priority, false, type, null, erase(consumer)));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, null, erase(consumer)));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (!l.type.isInstance(event)) continue;
            if (l.generic != null && (!(event instanceof GenericEvent<?> g) || !l.generic.equals(g.getGenericType()))) continue;
            l.call.accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    // Whether the class (its static subscribers) or object (its instance ones) was registered on this bus.
    public boolean isRegistered(Object target) {
        return registered.contains(target);
    }

    // Drops every listener (a new game in the same JVM loads the mods again).
    public void clear() {
        listeners.clear();
        registered.clear();
    }

    private void add(Listener listener) {
        synchronized (listeners) {
            int i = listeners.size();
            while (i > 0 && listeners.get(i - 1).priority.ordinal() > listener.priority.ordinal()) i--;
            listeners.add(i, listener);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Consumer<Event> erase(Consumer<T> consumer) {
        return (Consumer<Event>) (Consumer<?>) consumer;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneaky(Throwable t) throws E {
        throw (E) t;
    }
}
