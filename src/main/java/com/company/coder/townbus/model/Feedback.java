/*
 * Holds one feedback entry in four public String fields, set by the all-fields constructor or left
 * null by the empty one.
 */
package com.company.coder.townbus.model;

public class Feedback {

    public String uid;
    public String content;
    public String timestamp;
    public String UserUid;

    public Feedback(){
    }

    public Feedback(String uid, String content, String timestamp, String userUid) {
        this.uid = uid;
        this.content = content;
        this.timestamp = timestamp;
        UserUid = userUid;
    }
}
