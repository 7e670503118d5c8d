/*
 * Serializable holder for a class category's ID, name and reservation type ID.
 */
package com.garrorex.app;

import java.io.Serializable;

public class ClassCategory implements Serializable {
    public ClassCategory(){}
    public int ClassCategoryID;
    public String ClassCategoryName;
    public int ReserveTypeID;
}
