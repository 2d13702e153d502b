package com.syvonix.lib.applet.modules.domain;

import com.syvonix.lib.applet.db.entity.DomainCrt;
import com.syvonix.lib.applet.sign.Base64Util;

import h.c3.w.k0;
import h.l3.o;
import h.l3.s;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import k.g.a.NotNull;
import k.g.a.Nullable;

public final class DomainCertStore {

    @Nullable
    private List<? extends DomainCrt> domainCrts;

    public DomainCertStore() {
    }

    public final void setDomainCrts(@Nullable List<? extends DomainCrt> domainCrts) {
        this.domainCrts = domainCrts;
    }

    @Nullable
    public final DomainCrt findDomainCrt(@Nullable String url) {
        // Blank or null URLs never match a certificate.
        if (url == null || s.a((CharSequence) url)) {
            return null;
        }
        List<? extends DomainCrt> crts = this.domainCrts;
        if (crts != null) {
            for (DomainCrt domainCrt : crts) {
                String domain = domainCrt.getDomain();
                // strip the scheme, then cut off the path and the port
                String replacedDomain = s.a(domain, (CharSequence) "http://");
                replacedDomain = s.a(replacedDomain, (CharSequence) "https://");
                replacedDomain = s.d(replacedDomain, "/", null, 2, null);
                replacedDomain = s.d(replacedDomain, ":", null, 2, null);
                replacedDomain = s.d(replacedDomain, "：", null, 2, null);

                // The url argument must be a bare host; anything with scheme, port or path never
                // equals the stripped domain.
                if (k0.a(replacedDomain, (Object) url)) {
                    return domainCrt;
                }
            }
        }
        return null;
    }

    @Nullable
    public final InputStream getCertInputStream(@NotNull DomainCrt domainCrt) {
        InputStream is = null;
        String crt = domainCrt.getCrt();
        // Spaces and newlines are removed so line-wrapped base64 decodes.
        String replaceAll = new o(" ").a(crt, "");
        String certBase64 = new o("\n").a(replaceAll, "");
        if (certBase64 == null || s.a((CharSequence) certBase64)) {
            return null;
        }
        try {
            byte[] bytes = Base64Util.decode(certBase64);
            is = new ByteArrayInputStream(bytes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Null means either no certificate text or a failed decode; callers cannot tell which.
        return is;
    }
}
