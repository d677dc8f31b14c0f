package com.belbelio.eclipse.targetregistereditor.core.impl;

/**
 * The category for errors.
 *
 */
public interface IErrorCategory {

    /** name category */
    public static final String Category_Name = "name";

    /** address category */
    public static final String Category_Address = "address";

    /** bit field category */
    public static final String Category_BitField = "BitField";

    /** base category */
    public static final String Category_Base = "base";

    /** access category */
    public static final String Category_Access = "access";

    /** enumeration item category */
    public static final String Category_EnumItem = "enumItem";

}
