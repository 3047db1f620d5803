/*
 * Holds a user record that lives in the database and, as JSON, in SharedPref. The four-argument
 * constructor leaves fcmToken and profileImage null. The six-argument constructor chains to it and
 * then fills both.
 */
package com.company.coder.townbus.model;

/**
 * The user record, stored under the phone number. fcmToken and profileImage are held by the
 * record but unknown at sign-up.
 */
public class User {

    private String name;
    private String phoneNumber;
    private String email;
    private String fcmToken;
    private String profileImage;
    private String password;

    public User() {
    }

    public User(String name, String phoneNumber, String email, String password) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.password = password;
    }

    public User(String name, String phoneNumber, String email, String fcmToken, String profileImage, String password) {
        this(name, phoneNumber, email, password);
        this.fcmToken = fcmToken;
        this.profileImage = profileImage;
    }

    public String getName() {
        return name;
    }

    /**
     * Name and email have setters because the profile screen edits them. The phone number has
     * none, since the record is stored under it.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }
}
