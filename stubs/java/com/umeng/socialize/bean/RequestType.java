// Stand-in for the Umeng social SDK, not served: the kind of service asked of UMServiceFactory.
package com.umeng.socialize.bean;

public enum RequestType { SOCIAL }
