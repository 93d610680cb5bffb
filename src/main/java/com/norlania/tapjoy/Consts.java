/*
 * Holds a compile-time debug flag for the tapjoy package, set off.
 */
package com.norlania.tapjoy;

public class Consts
{
    public static final boolean DEBUG = false;
}
