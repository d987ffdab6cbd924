package com.ixrotix.app.email.mail;

/** A folder of a mail store. */
public abstract class Folder {
}
