/*
 * Declares two sets of int constants: small sequential codes from 0 to 5, and single-bit flags
 * that X3KeywordManager assigns to keywords and combines into masks. A keyword passes a mask when
 * all of its flag bits lie inside the mask, so ANY (-1, every bit set) admits every keyword.
 */
package com.zenvonor.x3.xdt.internal.common.core.language;

/**
 * X3 Keyword类别管理接口
 */
public interface IX3Keywords {
    public static final int ALL = 0;

    public static final int MODULE = 1;       //module keyword

    public static final int NAMESPACE = 2;   //namespace keyword

    public static final int FUNCTION = 3;     //function keyword

    public static final int EXPRESSION = 4;    //expression keyword

    public static final int METHOD = 5;    //method keyword

    ////////////////////////////////////////////////////////////////////////////////////

    public static final int ANY = -1; //所有的flag bits

    ////////////////////////////////////////////////////////////////////////////////////

    public static final int UNDEFINED = 0x0; //00 00 00 00

    public static final int STATEMENT = 0x2; //00 00 00 10

    public static final int OPERATOR = 0x4; //00 00 01 00

    public static final int NATIVE_TYPE = 0x8; //00 00 10 00

    public static final int SYSTEM_VAR = 0x10; //00 01 00 00

    public static final int STRUCTURE = 0x20; //00 10 00 00

    /**
     * OTHERS sits at 0x200, so bits 0x40 to 0x100 are left to no constant here.
     */
    public static final int OTHERS = 0x200;

    public static final int NATIVE_SINGLE_ARG = 0x400;

    public static final int NATIVE_NO_ARG = 0x800;

    public static final int NATIVE_TWO_ARGS = 0x1000;

    public static final int NATIVE_THREE_ARGS = 0x2000;

    public static final int NATIVE_MORE_ARGS = 0x4000;

    /**
     * 0x400|0x800|0x1000|0x2000|0x4000 = 0x7C00, so this mask admits a keyword of any
     * argument-count flag but not NATIVE_TYPE (0x8).
     */
    public static final int NATIVE_ANY = 0x7C00; // all NATIVE_* flags
}
