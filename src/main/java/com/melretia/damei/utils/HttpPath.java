/*
 * Holds server endpoint URLs as public static fields, one field per server action. Each
 * main-server entry selects its action through the c and a query parameters under m=Api. A new
 * endpoint can follow the same pattern by changing only those two values.
 */
package com.melretia.damei.utils;

/**
 * The fields are not final, so any code can reassign them at runtime. Entries ending in ucode=,
 * tid= or aid= are prefixes: callers must append the value, as in ARTICLE_DETAIL + id. LOCATION is
 * the only entry on another host and the only one using plain http.
 */
public class HttpPath {
    // 账号登陆
    public static String LOGIN = "https://server.example/index.php?m=Api&c=User&a=login";
    // 发送注册校验码
    public static String REGSEND = "https://server.example/index.php?m=Api&c=User&a=regsend";
    // 注册账号
    public static String REGISTER = "https://server.example/index.php?m=Api&c=User&a=register";
    // 找回密码校验码
    public static String BACKSEND = "https://server.example/index.php?m=Api&c=User&a=backsend";
    // 找回密码
    public static String BACKPWD = "https://server.example/index.php?m=Api&c=User&a=backpwd";
    // 获取用户信息
    public static String USER_USERINFO = "https://server.example/index.php?m=Api&c=User&a=userinfo";
    // 用户关注
    public static String USER_FOLLOW = "https://server.example/index.php?m=Api&c=User&a=follow";
    // 热门推荐
    public static String HOME = "https://server.example/index.php?m=Api&c=Home&a=index";
    // 修改信息
    public static String USER_UPDATE = "https://server.example/index.php?m=Api&c=User&a=update";
    // 修改密码
    public static String USER_CHGPOST = "https://server.example/index.php?m=Api&c=User&a=chgpost";
    // 统一下单
    public static String ORDER_GEN = "https://server.example/index.php?m=Api&c=Order&a=gen";
    // 支付
    public static String ORDER_PAY = "https://server.example/index.php?m=Api&c=Order&a=pay";
    // 我的订单
    public static String MY_ORDER = "https://server.example/index.php?m=Api&c=Order&a=lists";
    // 我的相册
    public static String MY_ALBUM = "https://server.example/index.php?m=Api&c=Album&a=ulists";
    // 创建相册
    public static String ADD_ALBUM = "https://server.example/index.php?m=Api&c=Album&a=addalbum";
    // 创建相册频道
    public static String ADD_ALBUM_PIC = "https://server.example/index.php?m=Api&c=Album&a=addpic";
    // 相册图片列表
    public static String ALBUM_PICTURES = "https://server.example/index.php?m=Api&c=Album&a=pictures";
    // 获取分享信息
    public static String ALBUM_USERINFO = "https://server.example/index.php?m=Api&c=Album&a=userinfo";
    // 图片点赞
    public static String PRAISE_PIC = "https://server.example/index.php?m=Api&c=Album&a=praisepic";
    // 相册列表
    public static String ALBUM_LISTS = "https://server.example/index.php?m=Api&c=Album&a=lists";
    // 相册列表点击
    public static String ALBUM_LISTVIEW = "https://server.example/index.php?m=Api&c=Album&a=listview";
    // 相册点赞
    public static String ALBUM_PRAISEALBUM = "https://server.example/index.php?m=Api&c=Album&a=praisealbum";
    // 视频列表
    public static String VIDEO_LISTS = "https://server.example/index.php?m=Api&c=Video&a=lists";
    // 视频详情
    public static String VIDEO_DETAIL = "https://server.example/index.php?m=Api&c=Video&a=detail";
    // 相关视频
    public static String VIDEO_ABOUT = "https://server.example/index.php?m=Api&c=Video&a=about";
    // 视频点赞
    public static String VIDEO_PRAISE = "https://server.example/index.php?m=Api&c=Video&a=praise";
    // 系统类型
    public static String SYS_TYPE = "https://server.example/index.php?m=Api&c=Sys&a=type";
    // 书籍列表
    public static String BOOK_LISTS = "https://server.example/index.php?m=Api&c=Book&a=lists";
    // 书籍详情
    public static String BOOK_DETAIL = "https://server.example/index.php?m=Api&c=Book&a=detail";
    // 书籍点赞
    public static String BOOK_PRAISE = "https://server.example/index.php?m=Api&c=Book&a=praise";
    // 相关书籍
    public static String BOOK_ABOUT = "https://server.example/index.php?m=Api&c=Book&a=about";
    // 投稿列表
    public static String SUBMIT_LISTS = "https://server.example/index.php?m=Api&c=Submit&a=lists";
    // 按投稿ID获取作品
    public static String SUBMIT_WORKS = "https://server.example/index.php?m=Api&c=Submit&a=works";
    // 投稿
    public static String SUBMIT_SUBMIT = "https://server.example/index.php?m=Api&c=Submit&a=submit";
    // 活动列表
    public static String ACTIVE_LISTS = "https://server.example/index.php?m=Api&c=Active&a=lists";
    // 活动详情
    public static String ACTIVE_DETAIL = "https://server.example/index.php?m=Api&c=Active&a=detail";
    // 活动点赞
    public static String ACTIVE_PRAISE = "https://server.example/index.php?m=Api&c=Active&a=praise";
    // 展览列表
    public static String EXHIBIT_LISTS = "https://server.example/index.php?m=Api&c=Exhibit&a=lists";
    // 展览作品
    public static String EXHIBIT_VIEW = "https://server.example/index.php?m=Api&c=Exhibit&a=view";
    // 展览点赞
    public static String EXHIBIT_PRAISE = "https://server.example/index.php?m=Api&c=Exhibit&a=praise";
    // 入行论道列表
    public static String MEMBER_LISTS = "https://server.example/index.php?m=Api&c=Member&a=lists";
    // 我的推荐信息
    public static String RECOMMAND = "https://server.example/index.php?m=Api&c=Recommand&a=recommd";
    // 获取用户余额
    public static String ACCOUNT_BALANCE = "https://server.example/index.php?m=Api&c=Account&a=balance";
    // 申请提款
    public static String ACCOUNT_CHARGEAPPLY = "https://server.example/index.php?m=Api&c=Account&a=chargeapply";
    // 关于
    public static String ABOUT = "https://server.example/index.php?m=Api&c=Sys&a=about";
    // 编辑程序的版本号更新
    public static String VERSION = "https://server.example/index.php?m=Api&c=Sys&a=version";

    // 用户签到
    public static String SCORE = "https://server.example/index.php?m=Api&c=My&a=score&ucode=";
    // 我的投稿
    public static String SUBMITS = "https://server.example/index.php?m=Api&c=My&a=submits&ucode=";
    // 我的活动
    public static String ACTIVITY = "https://server.example/index.php?m=Api&c=My&a=activity&ucode=";
    // 文章内容
    public static String ARTICLE_LISTS = "https://server.example/index.php?m=Api&c=Article&a=lists&tid=";
    // 文章详情
    public static String ARTICLE_DETAIL = "https://server.example/index.php?m=Api&c=Article&a=detail&aid=";
    // 活动详情
    public static String ACTIVE_WEB_DETAIL = "https://server.example/index.php?m=Api&c=Active&a=details&aid=";
    // IP定位
    public static String LOCATION = "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK";
}
