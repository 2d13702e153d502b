/*
 * Resumes an intercepted void call for AspectJ around advice. run reads the scheduler, a string, a
 * string array and the join point from state indices 0 to 3 and returns null.
 */
package com.xiaomi.jr.reminder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ReminderTaskOne extends AroundClosure {

    public ReminderTaskOne(Object[] paramArrayOfObject) {
        super(paramArrayOfObject);
    }

    @Override
    public Object run(Object[] paramArrayOfObject) {
        ReminderScheduler localReminderScheduler = (ReminderScheduler)this.state[0];
        String str = (String)this.state[1];
        String[] arrayOfString = (String[])this.state[2];
        // run's own parameter is unused, and only the captured state reaches the body.
        ReminderScheduler.taskOneBody(localReminderScheduler, str, arrayOfString, (JoinPoint)this.state[3]);
        return null;
    }
}
