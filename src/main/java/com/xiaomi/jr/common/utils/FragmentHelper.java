/*
 * Adds, replaces or removes a fragment through one FragmentManager transaction each, committed
 * with commitAllowingStateLoss, and reports the outcome as a boolean instead of throwing. Each
 * public method builds an AspectJ join point from a static part prepared once in the static
 * initializer. It hands that join point to a matching advice method, which reads the arguments
 * back from it, runs the transaction inside a try and logs any Throwable through MifiLog. A null
 * result from the advice becomes false in the public method. instantiateFragment creates a
 * fragment by reflection, attaches its arguments and goes through replaceFragment.
 */
package com.xiaomi.jr.common.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.common.opt.UncheckedExceptionAspect;

import java.util.Arrays;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class FragmentHelper {
    /**
     * Static parts for addFragment, replaceFragment and removeFragment in that order; each stays
     * null until initJoinPoints runs.
     */
    private static org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_0;
    private static org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_1;
    private static org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_2;

    static {
        // Must run before any public method is called, since each one passes its static part to
        // Factory.makeJP.
        initJoinPoints();
    }

    @UncheckedException
    public static boolean addFragment(FragmentManager fragmentManager, int rid, Fragment fragment, String tag) {
        // The order of this array fixes the indexes that addFragmentAdvice reads back: 0 is the
        // manager, 1 the boxed container id, 2 the fragment and 3 the tag.
        org.aspectj.lang.JoinPoint point = Factory.makeJP(ajc$tjp_0, null, null, new Object[]{fragmentManager, Conversions.intObject(rid), fragment, tag});
        // The advice returns a Boolean, or null after a caught failure, and
        // Conversions.booleanValue turns that null into false.
        return Conversions.booleanValue(addFragmentAdvice(fragmentManager, rid, fragment, tag, point, UncheckedExceptionAspect.aspectOf(), (ProceedingJoinPoint) point));
    }

    @UncheckedException
    public static boolean replaceFragment(FragmentManager fragmentManager, int rid, Fragment fragment, String tag) {
        org.aspectj.lang.JoinPoint point = Factory.makeJP(ajc$tjp_1, null, null, new Object[]{fragmentManager, Conversions.intObject(rid), fragment, tag});
        return Conversions.booleanValue(replaceFragmentAdvice(fragmentManager, rid, fragment, tag, point, UncheckedExceptionAspect.aspectOf(), (ProceedingJoinPoint) point));
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("FragmentHelper.java", FragmentHelper.class);
        // The signature strings describe a public static method (Modifier value 9) and must match
        // the real parameter types and names.
        ajc$tjp_0 = factory.makeSJP(
                "method-execution", factory.makeMethodSig("9", "addFragment", "com.xiaomi.jr.common.utils.FragmentHelper",
                        "androidx.fragment.app.FragmentManager:int:androidx.fragment.app.Fragment:java.lang.String",
                        "fragmentManager:containerViewId:fragment:tag", "", "boolean"), 38);
        ajc$tjp_1 = factory.makeSJP(
                "method-execution", factory.makeMethodSig("9", "replaceFragment", "com.xiaomi.jr.common.utils.FragmentHelper",
                        "androidx.fragment.app.FragmentManager:int:androidx.fragment.app.Fragment:java.lang.String",
                        "fragmentManager:containerViewId:fragment:tag", "", "boolean"), 49);
        ajc$tjp_2 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("9", "removeFragment", "com.xiaomi.jr.common.utils.FragmentHelper",
                        "androidx.fragment.app.FragmentManager:androidx.fragment.app.Fragment",
                        "fragmentManager:fragment", "", "boolean"),
                58);
    }

    // Runs the replace and logs, instead of throwing, any exception it raises.
    private static final Object replaceFragmentAdvice(
            FragmentManager fragmentManager, int containerViewId,
            final Fragment fragment, final String tag, org.aspectj.lang.JoinPoint point, UncheckedExceptionAspect uncheckedExceptionAspect, final ProceedingJoinPoint proceedingPoint) {
        // Arguments come from the join point rather than from the parameters above, so they must
        // keep the order set in replaceFragment.
        Object[] arguments = proceedingPoint.getArgs();
        try {
            return Conversions.booleanObject(performReplace((FragmentManager) arguments[0], Conversions.intValue(arguments[1]), (Fragment) arguments[2], (String) arguments[3], proceedingPoint));
        } catch (Throwable e) {
            // Arrays.toString prints every argument, including the fragment and tag, so the log
            // shows which call failed.
            MifiLog.w("UncheckedException", "Caught @UncheckedException:\n args=" + Arrays.toString(arguments), e);
            return null;
        }
    }

    @UncheckedException
    public static boolean removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Uses the two-argument makeJP overload, so removeFragmentAdvice finds the manager at
        // index 0 and the fragment at index 1.
        org.aspectj.lang.JoinPoint point = Factory.makeJP(ajc$tjp_2, null, null, fragmentManager, fragment);
        return Conversions.booleanValue(removeFragmentAdvice(fragmentManager, fragment, point, UncheckedExceptionAspect.aspectOf(), (ProceedingJoinPoint) point));
    }

    /**
     * Returns the new fragment only when replaceFragment reports true; a failed instantiation or
     * replace yields null, so callers must check for it.
     */
    public static Fragment instantiateFragment(FragmentManager fragmentManager, int rid, Class<? extends Fragment> clazz, Bundle bundle, String tag) {
        try {
            // Class.newInstance needs an accessible no-argument constructor and rethrows whatever
            // that constructor throws, which the final catch takes.
            Fragment fragment = clazz.newInstance();
            fragment.setArguments(bundle);
            // replaceFragment does not throw when the transaction fails but answers false, so this
            // branch alone covers that case.
            if (replaceFragment(fragmentManager, rid, fragment, tag)) {
                return fragment;
            }
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static final boolean performReplace(FragmentManager fragmentManager, int containerViewId, Fragment fragment, String tag, org.aspectj.lang.JoinPoint point) {
        // commitAllowingStateLoss schedules the transaction even after the host has saved its
        // state, so true means scheduled, not yet applied, and the change can be lost on restore.
        fragmentManager.beginTransaction().replace(containerViewId, fragment, tag).commitAllowingStateLoss();
        return true;
    }

    // Runs the add and logs, instead of throwing, any exception it raises.
    private static final Object addFragmentAdvice(
            FragmentManager fragmentManager, int containerViewId,
            final Fragment fragment, final String tag, org.aspectj.lang.JoinPoint point, UncheckedExceptionAspect uncheckedExceptionAspect, final ProceedingJoinPoint proceedingPoint) {
        Object[] arguments = proceedingPoint.getArgs();
        try {
            return Conversions.booleanObject(performAdd((FragmentManager) arguments[0], Conversions.intValue(arguments[1]), (Fragment) arguments[2], (String) arguments[3], proceedingPoint));
        } catch (Throwable e) {
            MifiLog.w("UncheckedException", "Caught @UncheckedException:\n args=" + Arrays.toString(arguments), e);
            return null;
        }
    }

    // Runs the remove and logs, instead of throwing, any exception it raises.
    private static final Object removeFragmentAdvice(FragmentManager fragmentManager, Fragment fragment, org.aspectj.lang.JoinPoint point, UncheckedExceptionAspect uncheckedExceptionAspect, final ProceedingJoinPoint proceedingPoint) {
        Object[] arguments = proceedingPoint.getArgs();
        try {
            // Index 1 is the fragment because removeFragment passes only the manager and the
            // fragment.
            return Conversions.booleanObject(performRemove((FragmentManager) arguments[0], (Fragment) arguments[1], proceedingPoint));
        } catch (Throwable e) {
            MifiLog.w("UncheckedException", "Caught @UncheckedException:\n args=" + Arrays.toString(arguments), e);
            return null;
        }
    }

    private static final boolean performAdd(FragmentManager fragmentManager, int containerViewId, Fragment fragment, String tag, org.aspectj.lang.JoinPoint point) {
        fragmentManager.beginTransaction().add(containerViewId, fragment, tag).commitAllowingStateLoss();
        return true;
    }

    private static final boolean performRemove(FragmentManager fragmentManager, Fragment fragment, org.aspectj.lang.JoinPoint point) {
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        return true;
    }
}
