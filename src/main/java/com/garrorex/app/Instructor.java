/*
 * Holds one instructor's id, name, title and bio, all set by the constructor.
 */
package com.garrorex.app;

public class Instructor {
    public int Id;
    public String Name;
    public String Title;
    public String Bio;

    public Instructor(int id, String name, String title, String bio) {
        Id = id;
        Name = name;
        Title = title;
        Bio = bio;
    }
}
