/*
 * Holds a support contact's push key, job title, email and phone number, which only the
 * four-argument constructor sets; only the job title and contact number have getters.
 */
package com.company.coder.townbus.model;

public class Support {
    private String pushKey;
    private String JobTitle;
    private String EmailAddress;
    private String ContactNo;

    public Support() {
    }

    public Support(String pushKey, String jobTitle, String emailAddress, String contactNo) {
        this.pushKey = pushKey;
        JobTitle = jobTitle;
        EmailAddress = emailAddress;
        ContactNo = contactNo;
    }

    public String getJobTitle() {
        return JobTitle;
    }

    public String getContactNo() {
        return ContactNo;
    }
}
