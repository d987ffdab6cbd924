/*
 * Declares an empty package-private class with no members.
 */
package ixrotix.alert;

class ReservedStub { 
}
