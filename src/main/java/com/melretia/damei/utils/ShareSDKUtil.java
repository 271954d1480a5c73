/*
 * Opens the ShareSDK one-key share dialog, filled with a title, a link, text and images.
 */
package com.melretia.damei.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.melretia.damei.R;

/**
 * 分享工具类
 */
public class ShareSDKUtil {


    /**
     * Initializes the SDK on every call before building the dialog. A blank shareContent falls
     * back to shareTitle as the text, and the site name comes from the app_name string resource.
     */
    public static void show(Context context, String shareTitle, String shareTitleUrl, String shareContent, String shareSDImagePath, String shareImageUrl) {
        // 初始化
        ShareSDK.initSDK(context);
        // 弹出分享框
        OnekeyShare oks = new OnekeyShare();
        oks.setDialogMode();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(shareTitle);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(shareTitleUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(StringUtils.isBlank(shareContent) ? shareTitle : shareContent);
        // imagePath是图片的本地路径，确保SDcard下面存在此张图片
        oks.setImagePath(shareSDImagePath);
        // 网络图片地址
        oks.setImageUrl(shareImageUrl);

        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://sharesdk.cn");
        // 启动分享GUI
        oks.show(context);

    }
}
