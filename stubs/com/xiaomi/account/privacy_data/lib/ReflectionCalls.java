package com.xiaomi.account.privacy_data.lib;

import java.lang.reflect.Method;

/* Stand-in for the Xiaomi account SDK's privacy-data helper of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class ReflectionCalls {
    /** Calls the method of target named name whose parameters take args; null when that fails. */
    public static Object callMethod(Object target, String name, Object... args) {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterTypes().length != args.length) {
                continue;
            }
            try {
                return method.invoke(target, args);
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                // another overload, or the call failed
            }
        }
        return null;
    }
}
