/*
 * Around-advice closure that performs the wrapped device-id lookup from the helper, telephony
 * manager and join point it was built with.
 */
package app.telephony;

import android.telephony.TelephonyManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DeviceIdClosure extends AroundClosure {
    public DeviceIdClosure(Object[] state) {
        super(state);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state order must match the array built in TelephonyHelper.getDeviceId. The run
        // arguments are ignored.
        return TelephonyHelper.callGetDeviceId( (TelephonyHelper) state[0], (TelephonyManager) state[1],  (JoinPoint) state[2]);
    }
}
