/*
 * Adds no members, so it runs exactly the LauncherLoader routing under its own class name.
 */
package com.ixrotix.app.core;

public class HomeButton extends LauncherLoader {}
