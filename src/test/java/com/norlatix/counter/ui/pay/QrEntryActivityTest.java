package com.norlatix.counter.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.counter.ui.qr.CreateQrOrderFragment;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.norlatix.wallet.ui.QrWebEntryActivity;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** Scanned pay links: a pay code opens the QR order screen, a merchant's H5 pay link opens as a page. */
@RunWith(RobolectricTestRunner.class)
public class QrEntryActivityTest {

    /** A signed-in user: paying needs one (the entry screens sign in first). */
    @Before
    public void signedIn() {
        Account account = new Account("u1", "com.xiaomi");
        // Methods returning Account get this one, boolean methods false, and all others null.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == Account.class ? account
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    /** The activity the manifest gives the scanned link, created with it. */
    private static Activity open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        // BROWSABLE and this app's package limit the match to this app's manifest filters, as for
        // a link opened from a browser or scanner.
        Intent scan = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(app.getPackageName());
        // resolveActivity gives null when no filter matches, which fails on the next line.
        ResolveInfo target = app.getPackageManager().resolveActivity(scan, 0);
        scan.setClassName(app, target.activityInfo.name);
        try {
            // The class comes from what the manifest resolved, so each test checks the routing and
            // not a fixed class.
            return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), scan)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aScannedPayCodeOpensTheQrOrderScreen() {
        // The code segment is 20 characters; skipSuccess=TRUE in upper case must still read as
        // true.
        String link = "https://m.wallet.example/qrpay/ABCDEFGHIJ0123456789?skipSuccess=TRUE&miref=scan";
        Activity entry = open(link);
        assertTrue(entry instanceof QrEntryActivity);

        Intent sheet = shadowOf(entry).getNextStartedActivity();
        assertEquals(BottomSheetActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(CreateQrOrderFragment.class.getName(), sheet.getStringExtra("fragment"));
        Bundle args = sheet.getBundleExtra("fragmentArguments");
        // The whole link, query included, is passed on unchanged.
        assertEquals(link, args.getString("qrPayUrl"));
        assertTrue(args.getBundle("extra").getBoolean("skipSuccess"));
        // The entry only hands off: it finishes once the sheet is started.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aCodeThatIsNotTwentyCharactersLongIsDropped() {
        // A 5-character code instead of 20: no screen starts, but the entry still finishes.
        Activity entry = open("https://m.wallet.example/qrpay/SHORT");
        assertTrue(entry instanceof QrEntryActivity);
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aMerchantsH5PayLinkOpensAsAPage() {
        // A different host and path from the pay code, so the manifest routes it to another
        // activity.
        String link = "https://trade.wallet.example/mimerchant/h5pay/paying?orderId=1";
        Activity entry = open(link);
        assertTrue(entry instanceof QrWebEntryActivity);

        assertEquals(link, shadowOf(entry).getNextStartedActivity().getStringExtra("url"));
        assertTrue(entry.isFinishing());
    }
}
