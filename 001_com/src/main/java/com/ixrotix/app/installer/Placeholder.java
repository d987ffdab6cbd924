/*
 * Empty package-private class with no fields or behaviour.
 */
package com.ixrotix.app.installer;

class Placeholder {
    Placeholder() {
    }
}
