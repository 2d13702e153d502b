package com.xiaomi.passport.ui.license;

import android.os.Parcel;
import android.os.Parcelable;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class LoginAgreementAndPrivacy implements Parcelable {
    public enum Type {
        APP_JOIN,
        APP_ONLY
    }

    public final Type type;
    public final String tripartiteAppAgreementUrl;
    public final String tripartiteAppPrivacyUrl;
    public final boolean showClinkLineUnderLine;

    private LoginAgreementAndPrivacy(Type type, String agreementUrl, String privacyUrl, boolean underline) {
        this.type = type;
        this.tripartiteAppAgreementUrl = agreementUrl;
        this.tripartiteAppPrivacyUrl = privacyUrl;
        this.showClinkLineUnderLine = underline;
    }

    public static class Builder {
        private final Type type;
        private String agreementUrl;
        private String privacyUrl;
        private boolean underline = true;

        public Builder(Type type) {
            this.type = type;
        }

        public Builder setTripartiteAppAgreementUrl(String url) {
            agreementUrl = url;
            return this;
        }

        public Builder setTripartiteAppPrivacyUrl(String url) {
            privacyUrl = url;
            return this;
        }

        public Builder setIsShowClinkLineUnderLine(boolean show) {
            underline = show;
            return this;
        }

        public LoginAgreementAndPrivacy build() {
            return new LoginAgreementAndPrivacy(type, agreementUrl, privacyUrl, underline);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeString(tripartiteAppAgreementUrl);
        dest.writeString(tripartiteAppPrivacyUrl);
        dest.writeInt(showClinkLineUnderLine ? 1 : 0);
    }

    public static final Creator<LoginAgreementAndPrivacy> CREATOR = new Creator<LoginAgreementAndPrivacy>() {
        @Override
        public LoginAgreementAndPrivacy createFromParcel(Parcel in) {
            return new LoginAgreementAndPrivacy(Type.values()[in.readInt()], in.readString(), in.readString(), in.readInt() == 1);
        }

        @Override
        public LoginAgreementAndPrivacy[] newArray(int size) {
            return new LoginAgreementAndPrivacy[size];
        }
    };
}
