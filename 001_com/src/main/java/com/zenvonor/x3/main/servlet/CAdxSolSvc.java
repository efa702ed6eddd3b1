/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvonor.x3.main.servlet;

public class CAdxSolSvc {
}
