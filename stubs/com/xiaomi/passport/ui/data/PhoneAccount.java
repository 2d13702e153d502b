package com.xiaomi.passport.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.phonenum.data.AccountCertification;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class PhoneAccount implements Parcelable {
    public static class RegisterUserInfo {
        /** 0 = no account for the number (register), 1 = account that may log in. */
        public final int status;
        public final String userId;
        public final String maskedUserId;
        public final String userName;
        public final String avatarAddress;
        public final String phone;
        public final String ticketToken;

        public RegisterUserInfo(int status, String userId, String maskedUserId, String userName,
                String avatarAddress, String phone, String ticketToken) {
            this.status = status;
            this.userId = userId;
            this.maskedUserId = maskedUserId;
            this.userName = userName;
            this.avatarAddress = avatarAddress;
            this.phone = phone;
            this.ticketToken = ticketToken;
        }
    }

    public final AccountCertification certification;
    public final RegisterUserInfo registerUserInfo;

    public PhoneAccount(AccountCertification certification, RegisterUserInfo registerUserInfo) {
        this.certification = certification;
        this.registerUserInfo = registerUserInfo;
    }

    public boolean canLogin() {
        return registerUserInfo.status == 1;
    }

    public boolean canRegister() {
        return registerUserInfo.status == 0;
    }

    public boolean canShowUserAvatar() {
        return canLogin() && registerUserInfo.avatarAddress != null;
    }

    public boolean canShowUserName() {
        return canLogin();
    }

    protected PhoneAccount(Parcel in) {
        certification = in.readParcelable(AccountCertification.class.getClassLoader());
        registerUserInfo = new RegisterUserInfo(in.readInt(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(certification, flags);
        dest.writeInt(registerUserInfo.status);
        dest.writeString(registerUserInfo.userId);
        dest.writeString(registerUserInfo.maskedUserId);
        dest.writeString(registerUserInfo.userName);
        dest.writeString(registerUserInfo.avatarAddress);
        dest.writeString(registerUserInfo.phone);
        dest.writeString(registerUserInfo.ticketToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhoneAccount> CREATOR = new Creator<PhoneAccount>() {
        @Override
        public PhoneAccount createFromParcel(Parcel in) {
            return new PhoneAccount(in);
        }

        @Override
        public PhoneAccount[] newArray(int size) {
            return new PhoneAccount[size];
        }
    };
}
