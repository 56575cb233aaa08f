// Stand-in for the Umeng social SDK, not served: an authorisation error.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {}
