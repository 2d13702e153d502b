/*
 * Retrofit calls that fetch the user's settings and save them, each as a GET to a fixed path.
 */
package com.xiaomi.jr.app.settings.usersetting;

import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserSettingService {
    /**
     * The settings travel as one userSetting query parameter, such as the string from
     * UserSetting.toJsonString.
     */
    @GET("/jr/api/userSetting/set")
    Call<ApiResponse<UserSetting>> saveUserSetting(@Query("userSetting") String str);

    @GET("/jr/api/userSetting/get")
    Call<ApiResponse<UserSetting>> fetchUserSetting();
}
