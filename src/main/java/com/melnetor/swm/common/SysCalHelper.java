/*
 * Empty class with no fields or methods, holding no state or behavior.
 */
package com.melnetor.swm.common;

public class SysCalHelper {
}
