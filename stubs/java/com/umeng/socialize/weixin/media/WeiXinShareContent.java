// Stand-in for the Umeng social SDK, not served: what is shared with WeChat friends.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {}
