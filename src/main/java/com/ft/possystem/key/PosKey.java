/*
 * Declares an empty public class with no fields or methods.
 */
package com.ft.possystem.key;

public class PosKey {
}
