package com.xiaomi.jr.app.settings.usersetting;

import com.xiaomi.jr.http.response.ApiResponse2;

import l.x.f_2;
import l.x.t;

public interface UserSettingService {
    /**
     * The whole setting travels as one JSON string in the "userSetting" parameter; see
     * UserSetting.toJsonString.
     */
    @f_2("/jr/api/userSetting/set")
    l.c_2<ApiResponse2<UserSetting>> saveUserSetting(@t("userSetting") String str);

    @f_2("/jr/api/userSetting/get")
    l.c_2<ApiResponse2<UserSetting>> fetchUserSetting();
}
