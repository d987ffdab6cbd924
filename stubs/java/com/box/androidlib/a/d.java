/*
 * Stand-in for the user data object of the Box library (outside code that no registry serves),
 * with the members the files app and the library's parsers call: the auth token, the e-mail and
 * the storage figures (space_amount, space_used) of the account.
 */
package com.box.androidlib.a;

public class d {
    private String token;
    private String email;
    private long spaceAmount;
    private long spaceUsed;

    public d() {
    }

    public String a() {
        return token;
    }

    public void a(String token) {
        this.token = token;
    }

    public void a(String element, String value) {
        if (element.equals("email")) email = value;
        else if (element.equals("space_amount")) spaceAmount = com.box.androidlib.e.c.b(value);
        else if (element.equals("space_used")) spaceUsed = com.box.androidlib.e.c.b(value);
    }

    public String b() {
        return email;
    }

    /** The account's whole storage, in bytes. */
    public long c() {
        return spaceAmount;
    }

    /** The storage still free, in bytes. */
    public long d() {
        return spaceAmount - spaceUsed;
    }
}
