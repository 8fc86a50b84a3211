/*
 * Decides which listeners get an event by comparing the event's value with the type each listener
 * class supplies for EventListener's T. route walks the list in order and asks accepts for each
 * listener. accepts works out that type once per listener class: listenerArg climbs interfaces and
 * superclasses, carrying type-variable bindings down with it, and erase turns the result into a
 * Class that is then cached. Any type that cannot be pinned down becomes Object, so such a
 * listener takes every value.
 */
package dralelix.sdk.core.events;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands a device's events to its listeners. A listener gets an event only when the event's value
 * is an instance of the type the listener declares (the T of its EventListener&lt;T&gt;); a raw
 * listener, one whose T is left open, and an event without a value reach every listener.
 */
public class EventRouter {

    /**
     * Maps a listener class to its erased T; erase never returns null, so the put below never
     * tries to store a null value.
     */
    private final Map<Class<?>, Class<?>> declaredTypes = new ConcurrentHashMap<>();

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void route(List<EventListener> listeners, Event<?> event) {
        for (EventListener listener : listeners) {
            if (accepts(listener, event.getValue())) {
                try {
                    listener.onEvent(event);
                } catch (RuntimeException | LinkageError e) {
                    // a listener that fails does not keep the event from the ones after it
                    e.printStackTrace();
                }
            }
        }
    }

    boolean accepts(EventListener<?> listener, Object value) {
        return value == null || declaredType(listener.getClass()).isInstance(value);
    }

    private Class<?> declaredType(Class<?> listenerClass) {
        Class<?> type = declaredTypes.get(listenerClass);
        if (type == null) {
            type = Object.class;
            // For an anonymous new EventListener<Integer>() {}, the class's generic interface is
            // EventListener<Integer>, so listenerArg returns Integer; a null result, with no
            // EventListener anywhere in the hierarchy, erases to Object.
            type = erase(listenerArg(listenerClass, new HashMap<>()));
            declaredTypes.put(listenerClass, type);
        }
        return type;
    }

    private static Type listenerArg(Type type, Map<Type, Type> bound) {
        Class<?> raw;
        Map<Type, Type> inner = new HashMap<>();
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            TypeVariable<?>[] vars = raw.getTypeParameters();
            for (int i = 0; i < args.length && i < vars.length; i++) {
                // Each argument is first looked up in the caller's bindings. Take class A<X>
                // implements EventListener<X> and class B extends A<String>: reaching A<String>
                // from B binds X to String, and then EventListener<X> resolves T to String.
                inner.put(vars[i], bound.containsKey(args[i]) ? bound.get(args[i]) : args[i]);
            }
            if (raw == EventListener.class) {
                return vars.length > 0 ? inner.get(vars[0]) : Object.class;
            }
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
            if (raw == EventListener.class) {
                return Object.class;
            }
        } else {
            return null;
        }
        // Interfaces are searched before the superclass, and the first type found wins.
        List<Type> supers = new ArrayList<>(Arrays.asList(raw.getGenericInterfaces()));
        if (raw.getGenericSuperclass() != null) {
            supers.add(raw.getGenericSuperclass());
        }
        for (Type s : supers) {
            Type r = listenerArg(s, inner);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static Class<?> erase(Type t) {
        if (t instanceof Class) {
            return (Class<?>) t;
        } else if (t instanceof ParameterizedType) {
            return erase(((ParameterizedType) t).getRawType());
        } else if (t instanceof GenericArrayType) {
            // A generic array such as List<String>[] erases to the class of a zero-length List[].
            return java.lang.reflect.Array.newInstance(erase(((GenericArrayType) t).getGenericComponentType()), 0).getClass();
        }
        return Object.class;
    }
}
