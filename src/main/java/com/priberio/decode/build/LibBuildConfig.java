/*
 * Exposes the generated BuildConfig.DEBUG flag through a static method.
 */
package com.priberio.decode.build;

import com.priberio.decode.BuildConfig;

public final class LibBuildConfig {

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

}
