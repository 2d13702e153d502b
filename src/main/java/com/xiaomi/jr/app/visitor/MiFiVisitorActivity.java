package com.xiaomi.jr.app.visitor;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.jr.agreement.AgreementManager;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;

/**
 * The visitor mode after the user disagreed to the agreements: only the brand page is open.
 * Agreeing returns to the full app; exiting closes it.
 */
public class MiFiVisitorActivity extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        findViewById(R.id.visitor_browse).setOnClickListener(v ->
                DeeplinkUtils.openDeeplink(this, null, UrlConstants.BRAND_URL));
        findViewById(R.id.visitor_agree).setOnClickListener(v -> {
            // The agreement is submitted before the home page opens; finishing then keeps back
            // from returning to visitor mode.
            AgreementManager.getInstance().submitAgreement();
            DeeplinkUtils.openDeeplink(this, null, UrlConstants.APP_HOME_URL);
            finish();
        });
        // Exit goes through the app controller instead of closing only this screen.
        findViewById(R.id.visitor_exit).setOnClickListener(v -> MiFiAppController.get().exit());
        findViewById(R.id.visitor_desc).setOnClickListener(v ->
                startActivity(new Intent(this, VisitorDescActivity.class)));
    }
}
