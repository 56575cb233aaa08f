/*
 * Configures a Umeng UMSocialService for sharing one article: a default text and image, SMS, mail
 * and several platforms switched off, then one content object per remaining channel. Each
 * channel's link or text carries an spm value from getSPM with its own channel code from 1 to 4.
 * The category inside that value comes from MainApplication.share_category when it is set, else
 * from the category argument.
 */
package com.mellelia.ue.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class UMSocialServiceShare {
	/**
	 * 
	 * @param context
	 * @param imageBitmap 图片，为空时使用应用图标
	 * @param shareUrl 分享的URL
	 * @param shareContent  微信和朋友圈的分享文案
	 * @param weiboShareContent  新浪微博和腾讯微博的分享文案
	 * @param wechatFriendTitle 微信好友分享标题
	 * @param wechatCircleTitle 朋友圈分享标题
	 * @param category 分享文章类型
	 */
	public static UMSocialService initialUM(Context context, Bitmap imageBitmap,String shareUrl, String shareContent,String weiboShareContent, String wechatFriendTitle, String wechatCircleTitle,String category) {
		String shareCategory;
		if(MainApplication.share_category == null)
			shareCategory = category;
		else
			shareCategory = MainApplication.share_category;
		// Every call passes the same descriptor to the factory; the controller is then filled in
		// place and returned.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		if (imageBitmap == null) {
			// Falls back to the launcher icon; the cast assumes that drawable is a BitmapDrawable
			// and throws ClassCastException otherwise.
			imageBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
		}
		UMImage imageShare = new UMImage(context, imageBitmap);

		mController.setShareContent(shareContent);
		mController.setShareMedia(imageShare);

		SocializeConfig config = mController.getConfig();
		/* 禁用短信分享 */
		config.setShareSms(false);
		/* 禁用邮件分享 */
		config.setShareMail(false);
		/* 移除平台 */
		config.removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.RENREN, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setTitle(wechatFriendTitle);
		// Example: channel 1, versionCode 12, category "news" and an empty UID make the target
		// shareUrl + "?spm=1.2.12.news.0." followed by the current time as yyyyMMddHHmm.
		weixinContent.setTargetUrl(shareUrl+"?spm="+getSPM(context, "1",shareCategory));
		weixinContent.setShareImage(imageShare);
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(wechatCircleTitle);
		circleMedia.setShareImage(imageShare);
		circleMedia.setTargetUrl(shareUrl+"?spm="+getSPM(context, "2",shareCategory));
		mController.setShareMedia(circleMedia);
		
		SinaShareContent sinaShareContent = new SinaShareContent(imageShare);
		// SinaShareContent and TencentWbShareContent get no target URL; the spm tag is appended to
		// the text itself, so it follows whatever that text ends with.
		sinaShareContent.setShareContent(weiboShareContent+"?spm="+getSPM(context, "3",shareCategory));
		mController.setShareMedia(sinaShareContent);

		TencentWbShareContent qqShareContent = new TencentWbShareContent(imageShare);
		qqShareContent.setShareContent(weiboShareContent+"?spm="+getSPM(context, "4",shareCategory));
		mController.setShareMedia(qqShareContent);

		return mController;
	}
  /**
   * 获取文章spm参数
   * @param context
   * @param channel 分享渠道 1、2、3、4 分别为 微信，朋友圈，新浪微博，腾讯微博
   * @param category 分享文章类型
   * @return
   */
  public static String getSPM(Context context,String channel,String category){
    // Builds six dot-joined fields: channel, the fixed 2, the app's versionCode, category, the UID
    // or 0 when it is empty, and the current time to the minute.
    String dataPair = "";
    try {    
        PackageManager packageManager = context.getPackageManager(); 
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
          int version = packInfo.versionCode;
          SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
          dataPair +=channel+".";//分享渠道
          dataPair += "2.";
          dataPair += version+"."; //版本号
          dataPair +=category+".";
          dataPair += AppInforUtil.getUID(context).equals("")?"0.":AppInforUtil.getUID(context)+".";
          dataPair += sdf.format(new Date());
      } catch (PackageManager.NameNotFoundException e) {
          // NameNotFoundException can only come from getPackageInfo, which runs before anything is
          // appended, so that failure yields an empty string.
          e.printStackTrace();
      }
    return dataPair;
  }
}
