/*
 * Helpers for java.lang.reflect dynamic proxies. newProxy turns a handler into an implementation
 * of one interface, asHandler builds a handler that forwards every call to a delegate object, and
 * unwrap returns that delegate. Forwarding looks the called method up by declaring-class name and
 * parameter types through the delegate's own class loader, so the proxy and the delegate may use
 * different loaders. containsFlag is a separate check that also accepts a ":dev" variant of a flag
 * on eng and userdebug builds.
 */
package app.reflect;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public class ProxyUtils {

    /**
     * A null handler yields null rather than a proxy. The proxy is defined in ProxyUtils' class
     * loader, so interfaceType must be visible from it, or Proxy throws IllegalArgumentException.
     */
    @Nullable public static <T> T newProxy(
            @NonNull Class<T> interfaceType,
            @Nullable InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        return interfaceType.cast(
                Proxy.newProxyInstance(
                        ProxyUtils.class.getClassLoader(), new Class<?>[] {interfaceType}, handler));
    }

    public static boolean containsFlag(Collection<String> flags, String flag) {
        // With flags {"x:dev"} and flag "x", this returns true on a userdebug build and false on a
        // user build.
        return flags.contains(flag) || (isDebugBuild() && flags.contains(flag + ":dev"));
    }

    @RequiresApi(19)
    @Nullable public static InvocationHandler asHandler(
            @Nullable Object delegate) {
        if (delegate == null) {
            return null;
        }
        return new DelegatingHandler(delegate);
    }

    /**
     * initialize=true runs the class's static initializers in the delegate loader.
     * getDeclaredMethod finds only methods declared on that class itself, not inherited ones, and
     * throws NoSuchMethodException otherwise.
     */
    public static Method resolveMethod(
            Method proxyMethod, ClassLoader delegateClassLoader)
            throws ClassNotFoundException, NoSuchMethodException {
        Class<?> delegateClass =
                Class.forName(
                        proxyMethod.getDeclaringClass().getName(),
                        /* initialize= */ true,
                        delegateClassLoader);
        Class<?>[] parameters = proxyMethod.getParameterTypes();
        return delegateClass.getDeclaredMethod(proxyMethod.getName(), parameters);
    }

    @RequiresApi(19)
    @Nullable public static Object unwrap(@Nullable InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        // The handler must come from asHandler; any other handler throws ClassCastException.
        return ((DelegatingHandler) handler).getTarget();
    }

    private static boolean isDebugBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }

    @RequiresApi(19)
    private static class DelegatingHandler implements InvocationHandler {

        private final Object target;

        public DelegatingHandler(@NonNull Object target) {
            this.target = target;
        }

        @NonNull public Object getTarget() {
            return this.target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Read on each call, so resolution always uses the loader of the target's class.
            ClassLoader delegateClassLoader = this.target.getClass().getClassLoader();

            try {
                Method delegateMethod = resolveMethod(method, delegateClassLoader);
                return delegateMethod.invoke(this.target, args);
            } catch (InvocationTargetException e) {
                // Rethrows the delegate's own exception, so callers see it as if they had called
                // the target directly.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                // Lookup and access failures are wrapped in an unchecked exception that names the
                // method.
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }
}
