// Stand-in for the AnyChat demo business-center classes (com.bairuitech.bussinesscenter), which Maven
// Central does not serve: only the members the account-opening code calls.
package com.bairuitech.bussinesscenter;

import android.content.Context;
import android.widget.Toast;

public class BaseMethod {
    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
