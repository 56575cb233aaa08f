// Stand-in for the Umeng social SDK, not served: what UMSocialService.setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {}
