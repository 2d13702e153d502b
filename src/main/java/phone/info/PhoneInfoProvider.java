/*
 * Declares device and subscription-keyed SIM queries that PhoneInfoImpl answers.
 * getDeviceIdentifier is deprecated, and in PhoneInfoImpl getDeviceId returns the same value.
 */
package phone.info;

import phone.data.SimInfo;

public interface PhoneInfoProvider {
    @Deprecated
    String getDeviceIdentifier();

    String getDeviceId();

    int getPhoneType(int subId);

    SimInfo getSimInfo(int subId);

    SimInfo getCompleteSimInfo(int subId);

    int getSlotIndex(int subId);

    boolean hasSim(int subId);

    int getSimCount();

    String getNetworkMccmnc(int subId);

    boolean hasPermission(String permission);

    boolean isMobileDataEnabled(int subId);

    boolean isMobileDataEnabled();
}
