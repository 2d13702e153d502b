/*
 * Resumes an intercepted call that returns a boolean, for AspectJ around advice. The constructor
 * keeps the captured arguments as state, and run rebuilds them and returns the scheduler body's
 * result.
 */
package com.xiaomi.jr.reminder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ReminderResultTask extends AroundClosure {

    public ReminderResultTask(Object[] paramArrayOfObject) {
        super(paramArrayOfObject);
    }

    @Override
    public Object run(Object[] paramArrayOfObject) {
        // run ignores its parameter and uses only state. That array must hold the scheduler at
        // index 0, a boxed long at 1 and the join point at 2, or a cast fails.
        ReminderScheduler localReminderScheduler = (ReminderScheduler)this.state[0];

        // The argument is unboxed for the woven body and its result boxed again.
        return Conversions.booleanObject(ReminderScheduler.resultTaskBody(localReminderScheduler, Conversions.longValue(this.state[1]), (JoinPoint)this.state[2]));
    }
}
