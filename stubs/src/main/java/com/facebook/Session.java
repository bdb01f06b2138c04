// Stand-in for the Facebook SDK 3 (a sign-in service): a signed-in session. No login is made on
// this host, so the dialogs work without one.
package com.facebook;

public class Session
{
}
