/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.fentetor.tiaoshishop;

public final class Manifest {
   public static final class permission {
       public static final String JPUSH_MESSAGE = "com.fentetor.tiaoshishop.permission.JPUSH_MESSAGE";
   }
}
