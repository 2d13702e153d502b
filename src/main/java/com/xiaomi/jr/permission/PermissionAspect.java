/*
 * AspectJ aspect that guards calls to void methods annotated with NeedPermission. It collects
 * permissions from the annotation and from any PermissionHolder arguments, asks PermissionManager
 * for them, and runs the original method only from the resulting callback. The advice itself never
 * proceeds, so the caller does not wait for the method body. A method whose last parameter is
 * GrantState[] receives the outcome there and also runs on denial; other methods are skipped when
 * anything is denied.
 */
package com.xiaomi.jr.permission;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

import java.util.HashSet;
import java.util.Set;

@Aspect
public class PermissionAspect {

    /**
     * The single instance is created in the static block; if creating it fails, aspectOf throws
     * with the recorded cause.
     */
    public static PermissionAspect instance;

    private static Throwable initFailureCause;

    static {

        try {

            postClinit();
        } catch (Throwable throwable) {

            initFailureCause = throwable;
        }
    }

    private static void postClinit() {
        instance = new PermissionAspect();
    }

    public static PermissionAspect aspectOf() {
        if (instance == null) {
            throw new NoAspectBoundException("com.xiaomi.jr.permission.PermissionAspect", initFailureCause);
        }
        return instance;
    }

    public static boolean hasAspect() {
        return instance != null;
    }

    private String[] getPermissions(Object[] args, String[] methodPermission) {

        // With no arguments the annotation array is returned as it is, duplicates included.
        // Otherwise holder and annotation permissions merge into a HashSet, so [A, B] from a
        // holder and [B, C] on the annotation give A, B and C in hash order.
        if (null == args || args.length == 0) {
            return methodPermission;
        }

        Set<String> permissionSet = new HashSet<>();
        for (Object object : args) {

            if (null == object || !(object instanceof PermissionHolder)) {
                continue;
            }

            PermissionHolder holder = (PermissionHolder) object;

            if (null == holder.permissions
                    || holder.permissions.length <= 0) {
                continue;
            }

            for (String p : holder.permissions) {
                permissionSet.add(p);
            }
        }

        if (null != methodPermission
                && methodPermission.length > 0) {
            for (String p : methodPermission) {
                permissionSet.add(p);
            }
        }

        // The result is empty when no holder and no annotation entry lists a permission.
        return permissionSet.toArray(new String[permissionSet.size()]);
    }

    // 表示所有使用 NeedPermission 注解的方法的调用
    @Around("call(@com.xiaomi.jr.permission.NeedPermission void *(..)) && @annotation(annotation)")
    public void aroundCallNeedPermissionMethod(ProceedingJoinPoint joinPoint, NeedPermission annotation) {

        // 得到方法参数的值
        final Object[] args = joinPoint.getArgs();

        // 最终得到方法中所需要的所有权限，包括注解中的权限和参数 PermissionHolder 中的权限
        final String[] permissions = getPermissions(args, annotation.value());

        // 被@NeedPermission注解保护的方法签名
        MethodSignature methodSignature = (MethodSignature)
                joinPoint.getSignature();

        // 得到参数类型
        final Class[] paramTypes = methodSignature.getParameterTypes();

        // 是否需要权限状态：判断所切的方法最后一个参数是否为 GrantState[]
        final boolean needGrantState = paramTypes.length > 0
                && paramTypes[paramTypes.length - 1] == GrantState[].class;

        // 申请权限
        PermissionManager.requestMultiple(
                PermissionManager.getContext()
                , permissions
                , new PermissionRequest.PermissionCallback() {

                    // Proceeds with the same argument array; exceptions thrown by the guarded
                    // method are printed and swallowed.
                    @Override
                    public void onGranted() {
                        // 判断是否需要赋值 GrantState 参数
                        if (needGrantState) {
                            // 给 args赋值 GrantState 参数
                            setGrantState(args, 1, null);
                        }
                        try {
                            // 执行原方法
                            joinPoint.proceed(args);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }

                    // When the method doesn't take a GrantState[], a denial drops the call
                    // entirely.
                    @Override
                    public void onDenied(String[] deniedPermissions) {
                        //判断是否需要赋值
                        if (needGrantState) {
                            setGrantState(args, 2, deniedPermissions);
                            try {
                                // 没有权限时，args需要包含权限状态
                                joinPoint.proceed(args);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    }

                    // Writes into the shared args array, replacing the caller's last argument with
                    // a new one-element array: status 1 on grant, or status 2 with the denied
                    // permissions.
                    private void setGrantState(Object[] args, int status, String[] deniedPermission) {
                        GrantState grantState = new GrantState();
                        grantState.status = status;
                        grantState.deniedPermission = deniedPermission;
                        args[args.length - 1] = new GrantState[]{grantState};
                    }
                });

    }
}
