/*
 * Holds a replaceable list of domain certificate records, finds the record whose domain reduces to
 * a given bare host, and turns that record's Base64 certificate text into an in-memory byte
 * stream. The record findDomainCrt returns can be handed to getCertInputStream. A null list, set
 * through setDomainCrts, makes every lookup return null.
 */
package com.syvonix.lib.applet.modules.domain;

import com.syvonix.lib.applet.db.entity.DomainCrt;
import com.syvonix.lib.applet.sign.Base64Util;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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
        // A null, empty or whitespace-only host returns null before the list is read.
        if (url == null || StringsKt.isBlank(url)) {
            return null;
        }
        List<? extends DomainCrt> crts = this.domainCrts;
        if (crts != null) {
            for (DomainCrt domainCrt : crts) {
                String domain = domainCrt.getDomain();
                // strip the scheme, then cut off the path and the port
                String replacedDomain = StringsKt.removePrefix(domain, (CharSequence) "http://");
                replacedDomain = StringsKt.removePrefix(replacedDomain, (CharSequence) "https://");
                replacedDomain = StringsKt.substringBefore(replacedDomain, "/", replacedDomain);
                replacedDomain = StringsKt.substringBefore(replacedDomain, ":", replacedDomain);
                replacedDomain = StringsKt.substringBefore(replacedDomain, "：", replacedDomain);

                // This is exact, case-sensitive equality, so the argument must be a bare host such
                // as api.example.com, not a full URL; the first matching record wins.
                if (Intrinsics.areEqual(replacedDomain, (Object) url)) {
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
        // A certificate the licence service did not decode is absent.
        if (crt == null) {
            return null;
        }
        String replaceAll = new Regex(" ").replace(crt, "");
        // Only spaces and line feeds are removed, joining line-wrapped Base64 text into one
        // string; text that is empty after this returns null.
        String certBase64 = new Regex("\n").replace(replaceAll, "");
        if (certBase64 == null || StringsKt.isBlank(certBase64)) {
            return null;
        }
        try {
            byte[] bytes = Base64Util.decode(certBase64);
            is = new ByteArrayInputStream(bytes);
        }
        catch (Exception e) {
            // Any decode failure is printed and the method returns null instead of throwing.
            e.printStackTrace();
        }

        return is;
    }
}
