// Stand-in for the Umeng social SDK, not served: the shared item handed to share listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {}
