/*
 * Declares an empty public class with no members.
 */
package com.tortaren.netutils;

public class LDialogs {
}
