/*
 * Tests register one handler per service name. They then read calls and args to see what the code
 * under test asked for, or fill answers to script replies. Answers are keyed by method name alone,
 * so overloaded methods share one answer.
 */
package com.ft.possystem;

import android.os.IInterface;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A platform service, registered in Robolectric's ServiceManager, that records each call and
 * answers what the test gives it; other calls get the type's default.
 */
public class RecordingService implements InvocationHandler {
    public final List<String> calls = new ArrayList<>();
    public final List<Object[]> args = new ArrayList<>();
    public final Map<String, Object> answers = new HashMap<>();

    public static <T extends IInterface> RecordingService register(String name, Class<T> type) {
        RecordingService service = new RecordingService();
        ShadowServiceManager.addBinderService(name, type,
                type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, service)));
        return service;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] arguments) {
        // A call without arguments arrives with null, which is logged as name[] while args keeps
        // the null.
        calls.add(method.getName() + Arrays.toString(arguments == null ? new Object[0] : arguments));
        args.add(arguments);
        Class<?> type = method.getReturnType();
        if (answers.containsKey(method.getName())) {
            return answers.get(method.getName());
        }
        // A one-element array of a primitive type holds its zero value (0, false or '\0'),
        // returned boxed; void and object returns give null.
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }
}
