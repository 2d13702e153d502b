/*
 * Carries the state array of a woven around-advice call: run unpacks it into two task references,
 * the grant states and the join point, forwards them to
 * PermissionCheckTask.invokeCalendarPermission, and returns null.
 */
package com.xiaomi.jr.reminder;

import com.xiaomi.jr.permission.GrantState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PermissionCheckClosure extends AroundClosure {
    public PermissionCheckClosure(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ReminderTaskQueue.PermissionCheckTask.invokeCalendarPermission(
                (ReminderTaskQueue.PermissionCheckTask) state[0], (ReminderTaskQueue.PermissionCheckTask) state[1],
                (GrantState[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
