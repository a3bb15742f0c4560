/*
 * Marker type with no methods, held weakly by GestureController as its touch target.
 */
package com.quatevo.leengl.input;

public interface TouchTarget {
}
