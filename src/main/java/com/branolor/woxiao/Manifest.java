/*
 * Holds two permission name strings as constants so that code can refer to them without repeating
 * the literals.
 */
package com.branolor.woxiao;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.valvilia.xueyou.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.valvilia.xueyou.permission.MIPUSH_RECEIVE";
  }
}
