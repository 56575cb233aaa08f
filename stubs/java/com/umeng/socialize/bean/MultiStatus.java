// Stand-in for the Umeng social SDK, not served: the per-platform result of a multi-platform share.
package com.umeng.socialize.bean;

public class MultiStatus {}
