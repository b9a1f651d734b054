/*
 * Builds dynamic proxies that implement any listener interface and store each call as an array
 * holding the method name followed by its arguments. All proxies from one recorder share a single
 * synchronized list. The query methods read that list back through args, which copies the
 * arguments of matching calls in call order. The results method then filters bleConnectResult
 * calls by the integer in their second argument.
 */
package com.belnolix.fitblekit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements any callback interface by recording each call's name and arguments.
 */
public class CallRecorder implements InvocationHandler {

    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            // Object's own methods are answered here and never recorded. equals compares identity,
            // hashCode gives the identity hash, and toString returns a fixed name.
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "CallRecorder";
        }
        Object[] call = new Object[(args == null ? 0 : args.length) + 1];
        call[0] = method.getName();
        if (args != null) {
            System.arraycopy(args, 0, call, 1, args.length);
        }
        calls.add(call);
        // Every recorded call returns null, which fits void callback methods.
        return null;
    }

    /** The arguments of every call to method, in order. */
    public List<Object[]> args(String method) {
        List<Object[]> result = new ArrayList<>();
        // Iterating a synchronized list needs its lock held by hand, so that a call recorded from
        // another thread cannot change the list mid-loop.
        synchronized (calls) {
            for (Object[] call : calls) {
                if (call[0].equals(method)) {
                    Object[] args = new Object[call.length - 1];
                    System.arraycopy(call, 1, args, 0, args.length);
                    result.add(args);
                }
            }
        }
        return result;
    }

    /** The first argument of the last call to method, or null. */
    public Object last(String method) {
        List<Object[]> result = args(method);
        return result.isEmpty() ? null : result.get(result.size() - 1)[0];
    }

    public int count(String method) {
        return args(method).size();
    }

    /** The first argument of every call to method. */
    public List<Object> firsts(String method) {
        List<Object> result = new ArrayList<>();
        for (Object[] args : args(method)) {
            result.add(args[0]);
        }
        return result;
    }

    /** The data of every bleConnectResult of the given result kind, for manager listeners. */
    public List<Object> results(int resultKind) {
        List<Object> result = new ArrayList<>();
        for (Object[] args : args("bleConnectResult")) {
            // The second argument must be an Integer; the cast unboxes it. The first argument is
            // the data that is returned.
            if ((int) args[1] == resultKind) {
                result.add(args[0]);
            }
        }
        return result;
    }

    public void clear() {
        calls.clear();
    }
}
