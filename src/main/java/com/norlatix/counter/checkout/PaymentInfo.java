/*
 * Data object for one payment entry, created only through its Builder. Each builder setter stores
 * one value and returns the builder, and build copies all nine values into public fields of a new
 * PaymentInfo. Values never set stay null, and position stays 0. The fields remain writable after
 * construction.
 */
package com.norlatix.counter.checkout;

public class PaymentInfo {

    public String payTypeId;
    public String summary;

    public String title;
    public int position;
    public String description;
    public String value;
    public String url;
    public String mIcon;
    public String mHint;

    /**
     * Private, so Builder.build is the only way to create an instance. The builder is not kept, so
     * later setter calls on the same builder do not change an instance already built.
     */
    private PaymentInfo(Builder builder) {
        this.payTypeId = builder.mPayTypeId;
        this.summary = builder.mSummary;
        this.title = builder.mTitle;
        this.position = builder.mPosition;
        this.description = builder.mDescription;
        this.value = builder.mValue;
        this.url = builder.mUrl;
        this.mIcon = builder.mIcon;
        this.mHint = builder.mHint;
    }

    public static final class Builder {

        private String mPayTypeId;
        private String mSummary;

        private String mTitle;
        private int mPosition;
        private String mDescription;
        private String mValue;
        private String mUrl;
        private String mIcon;
        private String mHint;

        public Builder setPosition(int position) {
            this.mPosition = position;
            return this;
        }

        public Builder setDescription(String description) {
            this.mDescription = description;
            return this;
        }

        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder setHint(String hint) {
            this.mHint = hint;
            return this;
        }

        public Builder setIcon(String icon) {
            this.mIcon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setSummary(String summary) {
            mSummary = summary;
            return this;
        }

        public Builder setPayTypeId(String payTypeId) {
            mPayTypeId = payTypeId;
            return this;
        }

        public Builder setValue(String value) {
            this.mValue = value;
            return this;
        }

        /**
         * Each call creates a new object holding the builder's values at that moment, so one
         * builder can produce several PaymentInfo instances.
         */
        public PaymentInfo build() {
            return new PaymentInfo(this);
        }
    }

}
