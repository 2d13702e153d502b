package app.account.phonenumber.certification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.data.ActivationTokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class CertificationClientTest {

    @Test
    public void eachAppGetsTheCertificationOfItsOwnAppId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(5).setSimSlotIndex(0).buildSubscriptionInfo());
        TelephonyManager sim = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(sim).setLine1Number("13800000000");
        shadowOf(sim).setTelephonyManagerForSubscriptionId(5, sim);
        ActivationTokenStore.saveToken(app, 0, "token");
        CertificationClient client = CertificationClient.getInstance(app);

        assertEquals("appA", client.requestCertification(5, "appA", "keyA").source);
        AccountCertification second = client.requestCertification(5, "appB", "keyB");
        assertEquals("appB", second.source);
        assertEquals("13800000000", second.phoneNumber);

        // the same app asking again is served from the cache
        shadowOf(sim).setLine1Number("13900000000");
        AccountCertification again = client.requestCertification(5, "appB", "keyB");
        assertEquals("appB|13800000000", again.source + "|" + again.phoneNumber);
    }
}
