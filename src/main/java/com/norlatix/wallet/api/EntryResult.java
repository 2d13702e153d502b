/*
 * Immutable pair of an Activity result code and a result Intent, created only through
 * EntryResultBuilder, whose unset fields default to 0 and null. EntryResultUtils builds these and
 * applies them with Activity.setResult.
 */
package com.norlatix.wallet.api;

import android.content.Intent;

public class EntryResult {

    private final int resultCode;
    private final Intent resultData;

    public int getResultCode() {
        return resultCode;
    }

    public Intent getResultData() {
        return resultData;
    }

    @Override
    public String toString() {
        // Renders as "resultCode:<code>,resultData:<extras>". It reads the Intent's extras, so it
        // needs a non-null resultData that has extras, which createResult supplies because it
        // always puts "code".
        String result = "";
        String code = resultCode + ",";
        String resultData = "resultData:" + this.resultData.getExtras().toString();
        result += "resultCode:" + code;
        result += resultData;
        return result;
    }

    /**
     * Private, so the builder is the only way in; the builder's values are copied, so later
     * builder calls do not change a built result.
     */
    private EntryResult(EntryResultBuilder builder) {
        this.resultCode = builder.resultCode;
        this.resultData = builder.resultData;
    }

    public static class EntryResultBuilder {
        private int resultCode;
        private Intent resultData;

        public EntryResultBuilder setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public EntryResultBuilder setResultData(Intent resultData) {
            this.resultData = resultData;
            return this;
        }

        public EntryResult build() {
            return new EntryResult(this);
        }
    }
}
