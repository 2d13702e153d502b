package com.syvonix.lib.applet.modules.domain;

import static org.junit.Assert.assertEquals;

import com.syvonix.lib.applet.rest.model.AppRuntimeDomain;
import com.syvonix.lib.applet.rest.model.Domain;
import com.syvonix.lib.applet.rest.model.ServiceDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DomainCheckerTest {

    private static AppRuntimeDomain domains(String whitelist) {
        // Only api.example.test is in the request list. The other lists are empty.
        ServiceDomain service = new ServiceDomain(Collections.singletonList("https://api.example.test"),
                Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList());
        // The whitelist is the given entry, and the blacklist holds the blocked path of the
        // allowed host.
        return new AppRuntimeDomain(null, service, new Domain(Collections.singletonList(whitelist)),
                new Domain(Collections.singletonList("https://api.example.test/blocked")));
    }

    /** Request URLs must match the request list or the whitelist; the blacklist wins; temporary packages pass. */
    @Test
    public void requestDomainRules() {
        DomainChecker checker = new DomainChecker(domains("https://cdn.example.test"), false);
        assertEquals(DomainCheckResult.LEGAL, checker.checkRequestDomain("https://api.example.test/v1/items"));
        assertEquals(DomainCheckResult.LEGAL, checker.checkRequestDomain("https://cdn.example.test/a.png"));
        assertEquals(DomainCheckResult.ILLEGAL_NOT_IN_DOMAIN_LIST, checker.checkRequestDomain("https://evil.test/"));
        // A blank URL matches no list and is judged not in the list.
        assertEquals(DomainCheckResult.ILLEGAL_NOT_IN_DOMAIN_LIST, checker.checkRequestDomain(" "));
        // The URL matches the request list, yet the blacklist entry decides.
        assertEquals(DomainCheckResult.ILLEGAL_IN_BLACKLIST, checker.checkRequestDomain("https://api.example.test/blocked/x"));

        // A whitelist entry of ".*" lets even an unlisted host through.
        assertEquals(DomainCheckResult.LEGAL, new DomainChecker(domains(".*"), false).checkRequestDomain("https://evil.test/"));
        // With the flag true, even a blacklisted URL is judged legal.
        assertEquals(DomainCheckResult.LEGAL, new DomainChecker(domains("https://cdn.example.test"), true)
                .checkRequestDomain("https://api.example.test/blocked/x"));
    }
}
