/*
 * Exposes one permission name string as a compile-time constant.
 */
package com.belsaro.gcatalog.android;

public final class Manifest {
  public static final class permission {
    /**
     * Matches the library's constant exactly, so both name one permission.
     */
    public static final String C2D_MESSAGE = "com.belsaro.gcatalog.android.permission.C2D_MESSAGE";
  }
}
