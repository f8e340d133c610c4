/*
 * Declares an empty class with no fields or methods.
 */
package com.fentetor.tiaoshishop.model;

public class OrderDataJson {

}
