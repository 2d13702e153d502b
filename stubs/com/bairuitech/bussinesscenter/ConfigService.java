// Stand-in for the AnyChat demo business-center classes (com.bairuitech.bussinesscenter), which Maven
// Central does not serve: only the members the account-opening code calls.
package com.bairuitech.bussinesscenter;

import android.content.Context;

public class ConfigService {
    public static ConfigEntity LoadConfig(Context context) {
        return new ConfigEntity();
    }
}
