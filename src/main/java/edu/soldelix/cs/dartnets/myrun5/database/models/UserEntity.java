/*
 * A mutable bean with the implicit no-argument constructor and a getter and setter per field, with
 * no validation.
 */
package edu.soldelix.cs.dartnets.myrun5.database.models;

/**
 * A user profile row, keyed on email.
 */
public class UserEntity {
    private String email;
    private String name;
    private String phoneNumber;
    private String password;
    private String major;
    private String dartmouthClass;
    /**
     * Kept only as a string; nothing here checks that a file exists at that path.
     */
    private String picPath;
    /**
     * Defaults to 0 when never set. The meaning of each number is not defined in this class.
     */
    private int gender;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getDartmouthClass() {
        return dartmouthClass;
    }

    public void setDartmouthClass(String dartmouthClass) {
        this.dartmouthClass = dartmouthClass;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
