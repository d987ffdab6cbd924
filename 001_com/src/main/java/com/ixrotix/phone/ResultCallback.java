/*
 * Receives the string result of ResultTask on the main thread.
 */
package com.ixrotix.phone;

public interface ResultCallback
{
  void onResult(String resultJson);
}
