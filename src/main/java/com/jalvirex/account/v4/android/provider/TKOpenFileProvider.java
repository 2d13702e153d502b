/*
 * Subclasses FileProvider with no added behavior, giving the app its own provider class.
 */
package com.jalvirex.account.v4.android.provider;

import androidx.core.content.FileProvider;

public class TKOpenFileProvider extends FileProvider {
    //这里其实不用写任何东西，可以继承和直接声明在AndroidManifest.xml中一样

}
