/*
 * Provides the Android network permission-group name as a constant for licensing code.
 */
package com.google.android.vending.licensing;

public final class Manifest
{
    public static final class permission_group
    {

        public static final String NETWORK = "android.permission-group.NETWORK";

        public permission_group()
        {
        }
    }
}
