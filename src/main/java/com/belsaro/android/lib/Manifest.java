/*
 * Exposes one permission name string as a compile-time constant for code.
 */
package com.belsaro.android.lib;

public final class Manifest {
  public static final class permission {
    /**
     * Value lies under the gcatalog.android package, not this library's package.
     */
    public static final String C2D_MESSAGE = "com.belsaro.gcatalog.android.permission.C2D_MESSAGE";
  }
}
