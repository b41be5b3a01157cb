/*
 * Holds two public static strings that any class may read or assign.
 */
package com.norderia.network;

public class Config {
	public static String add, v;
}
