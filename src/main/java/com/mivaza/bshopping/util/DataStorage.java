/*
 * Declares a class with no members, so it holds no state.
 */
package com.mivaza.bshopping.util;

public class DataStorage {

}
