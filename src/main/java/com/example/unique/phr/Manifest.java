/*
 * Exposes one custom permission name as a string constant nested under permission.
 */
package com.example.unique.phr;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.zy.ph2.permission.JPUSH_MESSAGE";
    }
}
