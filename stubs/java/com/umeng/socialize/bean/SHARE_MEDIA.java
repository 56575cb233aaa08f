// Stand-in for the Umeng social SDK, not served: the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { SINA, TENCENT, DOUBAN, RENREN, SMS, EMAIL, QQ, QZONE }
