/*
 * Stand-in for the com.zookitec.event library, which no registry serves: it binds event handler
 * methods to the listeners of their objects by name.
 */
package com.zookitec.event;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Binds each handler method <code>field_eventName(SomeEvent)</code> of an object to the field of
 * that name: the field's value gets a listener, added through the field's
 * <code>add...Listener</code> method whose listener interface has a method <code>eventName</code>
 * taking the handler's parameter type. <code>this_eventName</code> handlers bind to the object
 * itself. Handlers of any access, declared in the object's class or its superclasses, are bound;
 * the other methods of the listener interface do nothing. A handler already bound to the same
 * field value is not bound again, so a class and its superclass may both call
 * {@link #addEventListeners(Object)} on the same object.
 */
public class EventInitializer
{
    private static final String THIS = "this";

    /** Per object: the bindings made so far, by field and handler, with the field value bound. */
    private static final Map<Object, Map<String, WeakReference<Object>>> BOUND = new WeakHashMap<>();

    private EventInitializer() {}

    /**
     * Binds the handler methods of the object to its fields' listeners. Fields that are null at
     * the time of the call are left out, so call it after the fields are assigned.
     *
     * @param target the object holding the fields and the handler methods
     */
    public static void addEventListeners(Object target)
    {
        Set<String> seen = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null && !c.getModule().isNamed(); c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method handler : methods) {
                int split = handler.getName().lastIndexOf('_');
                if (split <= 0 || split == handler.getName().length() - 1 || handler.getParameterCount() != 1
                        || Modifier.isStatic(handler.getModifiers()) || handler.isSynthetic() || handler.isBridge()) {
                    continue;
                }
                String signature = handler.getName() + handler.getParameterTypes()[0].getName();
                // An overridden handler is bound once, through the subclass's method.
                if (!Modifier.isPrivate(handler.getModifiers()) && !seen.add(signature)) {
                    continue;
                }
                String fieldName = handler.getName().substring(0, split);
                Field field = THIS.equals(fieldName) ? null : findField(c, target.getClass(), fieldName);
                if (field == null && !THIS.equals(fieldName)) {
                    continue;
                }
                Object source = getValue(field, target);
                if (source != null) {
                    bind(target, source, field, handler, handler.getName().substring(split + 1));
                }
            }
        }
    }

    private static Object getValue(Field field, Object target)
    {
        if (field == null) {
            return target;
        }
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read field " + field, e);
        }
    }

    /**
     * Finds the field first from the handler's class upwards, then from the object's class, so a
     * handler of a superclass may name a field of a subclass.
     */
    private static Field findField(Class<?> handlerClass, Class<?> targetClass, String name)
    {
        for (Class<?> start : new Class<?>[] {handlerClass, targetClass}) {
            for (Class<?> c = start; c != null && !c.getModule().isNamed(); c = c.getSuperclass()) {
                try {
                    return c.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
        }
        return null;
    }

    private static void bind(Object target, Object source, Field field, Method handler, String eventName)
    {
        Class<?> eventType = handler.getParameterTypes()[0];
        Method[] adders = source.getClass().getMethods();
        Arrays.sort(adders, Comparator.comparing(Method::toString));
        for (Method adder : adders) {
            if (!adder.getName().startsWith("add") || !adder.getName().endsWith("Listener")
                    || adder.getParameterCount() != 1 || !adder.getParameterTypes()[0].isInterface()
                    || Modifier.isStatic(adder.getModifiers())) {
                continue;
            }
            Class<?> listenerType = adder.getParameterTypes()[0];
            Method listenerMethod = findListenerMethod(listenerType, eventName, eventType);
            if (listenerMethod == null) {
                continue;
            }
            String key = (field == null ? THIS : field.getDeclaringClass().getName() + '.' + field.getName())
                    + '#' + handler.getDeclaringClass().getName() + '.' + handler.getName() + '(' + eventType.getName() + ')';
            synchronized (BOUND) {
                Map<String, WeakReference<Object>> bound = BOUND.computeIfAbsent(target, t -> new HashMap<>());
                WeakReference<Object> previous = bound.get(key);
                if (previous != null && previous.get() == source) {
                    return;
                }
                bound.put(key, new WeakReference<>(source));
            }
            handler.setAccessible(true);
            Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] {listenerType},
                    new Handler(target, handler, listenerMethod.getName()));
            try {
                accessible(adder).invoke(source, listener);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot call " + adder, e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Cannot call " + adder, e.getCause());
            }
            return;
        }
    }

    private static Method findListenerMethod(Class<?> listenerType, String eventName, Class<?> eventType)
    {
        for (Method m : listenerType.getMethods()) {
            if (m.getName().equals(eventName) && m.getParameterCount() == 1
                    && eventType.isAssignableFrom(m.getParameterTypes()[0])) {
                return m;
            }
        }
        return null;
    }

    /**
     * Returns the method in a form that may be called: a public method of a class that is not
     * public itself is looked up in its public supertypes.
     */
    private static Method accessible(Method m)
    {
        if (m.trySetAccessible()) {
            return m;
        }
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> c = m.getDeclaringClass(); c != null; c = c.getSuperclass()) {
            types.add(c);
            types.addAll(Arrays.asList(c.getInterfaces()));
        }
        for (Class<?> c : types) {
            if (Modifier.isPublic(c.getModifiers())) {
                try {
                    return c.getMethod(m.getName(), m.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    // try the next supertype
                }
            }
        }
        return m;
    }

    /** The listener: one method of the interface calls the handler, the others do nothing. */
    private static class Handler implements InvocationHandler
    {
        private final Object _target;
        private final Method _handler;
        private final String _eventName;

        Handler(Object target, Method handler, String eventName)
        {
            _target = target;
            _handler = handler;
            _eventName = eventName;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return _handler.getDeclaringClass().getName() + '.' + _handler.getName();
                }
            }
            if (method.getName().equals(_eventName) && args != null && args.length == 1
                    && (args[0] == null || _handler.getParameterTypes()[0].isInstance(args[0]))) {
                try {
                    _handler.invoke(_target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            Class<?> r = method.getReturnType();
            // the default value of a primitive return type, else null
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        }
    }
}
