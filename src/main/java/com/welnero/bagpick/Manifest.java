/*
 * Exposes one custom permission name as a compile-time string constant, read through the nested
 * class.
 */
package com.welnero.bagpick;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.welnero.bagpick.permission.JPUSH_MESSAGE";
    }
}
