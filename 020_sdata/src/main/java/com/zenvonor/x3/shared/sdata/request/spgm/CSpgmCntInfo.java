/*
 * Declares an empty class with no fields, methods or annotations.
 */
package com.zenvonor.x3.shared.sdata.request.spgm;

public class CSpgmCntInfo {
}
