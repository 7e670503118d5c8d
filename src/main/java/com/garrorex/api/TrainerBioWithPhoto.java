/*
 * Serializable trainer profile: name, employee id, certificates, hobbies, title and the photo as
 * raw bytes.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrainerBioWithPhoto implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Name;
    public int EmployeeID;
    public String Certificates;
    public String Hobbies;
    public String Title;
    public byte[] Photo;
}
