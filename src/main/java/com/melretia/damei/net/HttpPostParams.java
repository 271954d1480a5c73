package com.melretia.damei.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the form fields for each server call as key-value maps. Keys must match the names the
 * server expects, spellings such as "meno" and "fallow" included. Each method returns a new
 * HashMap, so a caller may change its map without affecting others. Numbers are sent as decimal
 * text made with + "".
 */
public class HttpPostParams {
	private static HttpPostParams httpPostParams;

	/**
	 * Created on the first call. The class has no other fields, so every caller gets the same
	 * behaviour from the shared instance.
	 */
	public static HttpPostParams getInstance() {
		if (null == httpPostParams) {
			httpPostParams = new HttpPostParams();
		}
		return httpPostParams;
	}

	/**
	 * 登录
	 * 
	 * @param name
	 *            用户名或手机号
	 * @param pwd
	 *            密码
	 * @return
	 */
	public Map<String, String> getLoginParams(String name, String pwd) {
		// Null arguments are stored as null values, which HashMap accepts.
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("pwd", pwd);
		return params;
	}

	/**
	 * 发送验证码
	 * 
	 * @param mobile
	 * @return
	 */
	public Map<String, String> getRegsendParams(String mobile) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		return params;
	}

	/**
	 * 注册
	 * 
	 * @param mobile
	 *            手机号
	 * @param pwd
	 *            密码
	 * @param vcode
	 *            验证码
	 * @return
	 */
	public Map<String, String> getRegisterParams(String mobile, String pwd, String vcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("pwd", pwd);
		params.put("vcode", vcode);
		return params;
	}

	/**
	 * 找回密码 发送验证码
	 * 
	 * @param mobile
	 * @return
	 */
	public Map<String, String> getBacksendParams(String mobile) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		return params;
	}

	/**
	 * 找回密码
	 * 
	 * @param mobile
	 *            手机号
	 * @param pwd
	 *            密码
	 * @param vcode
	 *            验证码
	 * @return
	 */
	public Map<String, String> getBackpwdParams(String mobile, String pwd, String vcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("pwd", pwd);
		params.put("vcode", vcode);
		return params;
	}

	/**
	 * 修改用户信息
	 * 
	 * @param nickName
	 *            nickName
	 * @param city
	 *            city
	 * @param memo
	 *            memo
	 * @param ucode
	 *            ucode
	 * @return
	 */
	public Map<String, String> getUsetUpdateParams(String nickName, String city, String memo, String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickName", nickName);
		params.put("city", city);
		params.put("memo", memo);
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 查询审核状态
	 * 
	 * @param ucode
	 *            ucode
	 * @return
	 */
	public Map<String, String> getUsetChgpostParams(String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 我得图集
	 * 
	 * @param ucode
	 *            ucode
	 * @param page
	 *            page
	 * @return
	 */
	public Map<String, String> getMyAlbumParams(String ucode, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ucode", ucode);
		// page + "" turns 2 into "2".
		params.put("page", page + "");
		return params;
	}

	/**
	 * 我得订单
	 * 
	 * @param ptype
	 *            ptype
	 * @param ucode
	 *            ucode
	 * @param page
	 *            page
	 * @return
	 */
	public Map<String, String> getMyOrderParams(int ptype, String ucode, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ptype", ptype + "");
		params.put("ucode", ucode);
		params.put("page", page + "");
		return params;
	}

	/**
	 * 课程详细查看
	 * 
	 * @param ucode
	 *            ucode
	 * @param vid
	 *            vid
	 * @return
	 */
	public Map<String, String> getVideoDetailParams(String ucode, int vid) {
		Map<String, String> params = new HashMap<String, String>();
		// Only here does ucode go through + "", so a null ucode is sent as the text "null" rather
		// than a null value.
		params.put("ucode", ucode + "");
		params.put("vid", vid + "");
		return params;
	}

	/**
	 * 本讲时数
	 * 
	 * @param tags
	 * @return
	 */
	public Map<String, String> getVideoAboutParams(String tags) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tags", tags);
		return params;
	}

	/**
	 * 订单申请
	 * 
	 * @param ucode
	 *            ucode
	 * @param pid
	 *            pid
	 * @param ptype
	 *            ptype
	 * @param amount
	 *            amount
	 * @param payway
	 *            payway
	 * @return
	 */
	public Map<String, String> getOrderGenParams(String ucode, int pid, int ptype, double amount, int payway) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ucode", ucode);
		params.put("pid", pid + "");
		params.put("ptype", ptype + "");
		// A double becomes Java's decimal text, so 12.5 gives "12.5" and 10 gives "10.0".
		params.put("amount", amount + "");
		params.put("payway", payway + "");
		return params;
	}

	/**
	 * 订单通知
	 * 
	 * @param ucode
	 * @param pid
	 * @param ptype
	 * @param amount
	 * @return
	 */
	public Map<String, String> getOrderPayParams(String ucode, int pid, int ptype, double amount) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ucode", ucode);
		params.put("pid", pid + "");
		params.put("ptype", ptype + "");
		// Same amount conversion as getOrderGenParams, but without payway.
		params.put("amount", amount + "");
		return params;
	}

	/**
	 * 类别列表
	 * 
	 * @param tid
	 * @return
	 */
	public Map<String, String> getSysTypeParams(int tid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid + "");
		return params;
	}

	/**
	 * 投稿新建图集（第一步）
	 * 
	 * @param name
	 *            图集标题
	 * @param cid
	 *            作者ID
	 * @param cname
	 *            作者标题
	 * @param meno
	 *            描述
	 * @return
	 */
	public Map<String, String> getAddAlbumParams(String uid, String ucode, String name, int cid, String cname,
			String meno) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("ucode", ucode);
		params.put("name", name);
		params.put("cid", cid + "");
		params.put("cname", cname);
		params.put("meno", meno);
		return params;
	}

	/**
	 * Fields for adding a picture to the album named by albumid. It also repeats the author fields
	 * cid and cname.
	 */
	public Map<String, String> getAddAlbumPicParams(String ucode, int albumid, String title, String words, String meno,
			String uname, int cid, String cname) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ucode", ucode);
		params.put("albumid", albumid + "");
		params.put("title", title);
		params.put("words", words);
		params.put("meno", meno);
		params.put("uname", uname);
		params.put("cid", cid + "");
		params.put("cname", cname);
		return params;
	}

	/**
	 * 个人主页图集列表 图集图集（第一步）
	 * 
	 * @param albumid
	 *            图集ID
	 * @return
	 */
	public Map<String, String> getAlbumPicturesParams(int albumid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("albumid", albumid + "");
		return params;
	}

	/**
	 * 个人主页图集列表 列表
	 * 
	 * @param uid
	 *            作者ID
	 * @param page
	 *            当前列表页
	 * @return
	 */
	public Map<String, String> getAlbumListsParams(int uid, int page) {
		// This int overload sends "uid", while the String overload of the same name sends "tid".
		// The argument's static type therefore picks which field set goes out.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid + "");
		params.put("page", page + "");
		return params;
	}

	/**
	 * 个人主页图集信息
	 * 
	 * @param albumid
	 *            图集ID
	 * @param ucode
	 *            ucode
	 * @return
	 */
	public Map<String, String> getAlbumUserInfoParams(int albumid, String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("albumid", albumid + "");
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 图书详细信息
	 * 
	 * @param bid
	 *            图书ID
	 * @param ucode
	 *            ucode
	 * @return
	 */
	public Map<String, String> getBookDetailParams(int bid, String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bid", bid + "");
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 个人主页图集点赞图片
	 * 
	 * @param picid
	 *            picid
	 * @param ucode
	 *            ucode
	 * @return
	 */
	public Map<String, String> getPraisePicParams(int picid, String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("picid", picid + "");
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 视频课程列表
	 * 
	 * @param tid
	 *            视频标签ID
	 * @param page
	 *            page
	 * @return
	 */
	public Map<String, String> getVideoListsParams(String tid, int page) {
		Map<String, String> params = new HashMap<String, String>();
		// tid is a String passed through unchanged, unlike getSysTypeParams, which takes an int.
		params.put("tid", tid);
		params.put("page", page + "");
		return params;
	}

	/**
	 * 图书列表
	 * 
	 * @param tid
	 *            tid
	 * @param page
	 *            page
	 * @return
	 */
	public Map<String, String> getBookListsParams(String tid, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		params.put("page", page + "");
		return params;
	}

	/**
	 * 图书点赞
	 * 
	 * @param bid
	 *            图书ID
	 * @param ucode
	 *            ucode
	 * @return
	 */
	public Map<String, String> getBookPraiseParams(int bid, String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bid", bid + "");
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 相关图书
	 * 
	 * @param tags
	 *            tags
	 * @return
	 */
	public Map<String, String> getBookAboutParams(String tags) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tags", tags);
		return params;
	}

	/**
	 * 分期付款：拍摄服务
	 * 
	 * @param tid
	 *            分类ID
	 * @param page
	 *            当前页
	 * @return
	 */
	public Map<String, String> getAlbumListsParams(String tid, int page) {
		// Same name as getAlbumListsParams(int, int), but sends "tid" instead of "uid".
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		params.put("page", page + "");
		return params;
	}

	/**
	 * 个人主页图集列表 列表
	 * 
	 * @param uid
	 *            作者ID
	 * @param page
	 *            当前列表页
	 * @return
	 */
	public Map<String, String> getAlbumListViewParams(String uid, int page) {
		Map<String, String> params = new HashMap<String, String>();
		// uid is passed through as text here, while getAlbumListsParams(int, int) converts an int.
		params.put("uid", uid);
		params.put("page", page + "");
		return params;
	}

	/**
	 * 图集关注
	 * 
	 * @param uid
	 *            用户ID
	 * @param fallow
	 *            关注图集ucode
	 * @return
	 */
	public Map<String, String> getUserFollowParams(String uid, String fallow) {
		Map<String, String> params = new HashMap<String, String>();
		// The followed user's id is sent under the key "main", and fallow is the caller's ucode.
		params.put("main", uid);
		params.put("fallow", fallow);
		return params;
	}

	/**
	 * 投稿活动列表
	 * 
	 * @param tid
	 *            分类
	 * @param page
	 *            当前列表页
	 * @return
	 */
	public Map<String, String> getSubmitListsParams(String tid, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		params.put("page", page + "");
		return params;
	}

	/**
	 * 投稿活动作品集
	 * 
	 * @param sid
	 *            投稿活动ID
	 * @return
	 */
	public Map<String, String> getSubmitWorksParams(int sid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid + "");
		return params;
	}

	/**
	 * 图片投稿
	 * 
	 * @param sid
	 *            sid
	 * @param ucode
	 *            用户ID
	 * @param uname
	 *            uname
	 * @param meno
	 *            meno
	 * @return
	 */
	public Map<String, String> getAddSubmitParams(int sid, String ucode, String uname, String meno) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid + "");
		params.put("ucode", ucode);
		params.put("uname", uname);
		params.put("meno", meno);
		return params;
	}

	/**
	 * 活动作品列表 列表
	 * 
	 * @param tid
	 *            分类
	 * @param page
	 *            当前列表页
	 * @return
	 */
	public Map<String, String> getActiveListsParams(String tid, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		params.put("page", page + "");
		return params;
	}

	/**
	 * 活动 作品详细
	 * 
	 * @param aid
	 *            作品ID
	 * @param ucode
	 *            用户ID
	 * @return
	 */
	public Map<String, String> getActiveDetailParams(int aid, String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid + "");
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 活动作品点赞
	 * 
	 * @param aid
	 *            作品ID
	 * @return
	 */
	public Map<String, String> getActivePraiseParams(int aid, String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid + "");
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 巡展列表
	 * 
	 * @param tid
	 *            类别
	 * @param page
	 *            page
	 * @return
	 */
	public Map<String, String> getExhibitListsParams(String tid, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		params.put("page", page + "");
		return params;
	}

	/**
	 * 作者库
	 * 
	 * @param ucode
	 *            用户ID
	 * @param page
	 *            page
	 * @return
	 */
	public Map<String, String> getMemberListsParams(String ucode, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ucode", ucode);
		params.put("page", page + "");
		return params;
	}

	/**
	 * 图集点赞
	 * 
	 * @param albumid
	 *            作品ID
	 * @return
	 */
	public Map<String, String> getAlbumPraiseParams(int albumid, String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("albumid", albumid + "");
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 巡展查看
	 * 
	 * @param exhibitid
	 *            作品ID
	 * @return
	 */
	public Map<String, String> getExhibitViewParams(int exhibitid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("exhibitid", exhibitid + "");
		return params;
	}

	/**
	 * 巡展点赞
	 * 
	 * @param exhibitid
	 *            作品ID
	 * @return
	 */
	public Map<String, String> getExhibitPraiseParams(int exhibitid, String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("exhibitid", exhibitid + "");
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 个人信息
	 * 
	 * @param ucode
	 *            ucode
	 * @return
	 */
	public Map<String, String> getUserInfoParams(String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 课程点赞
	 * 
	 * @param vid
	 *            作品ID
	 * @return
	 */
	public Map<String, String> getVideoPraiseParams(int vid, String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vid", vid + "");
		params.put("ucode", ucode);
		return params;
	}

	/**
	 * 首页推荐
	 * 
	 * @param tid
	 *            tid
	 * @param page
	 *            page
	 * @return
	 */
	public Map<String, String> getRECOMMANDParams(String tid, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		params.put("page", page + "");
		return params;
	}

	/**
	 * 账户资金
	 */
	public Map<String, String> getAccountBalanceParams(String ucode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ucode", ucode);
		return params;
	}
	
	/**
	 * 账户充值申请
	 */
	public Map<String, String> getAccountChargeapplyParams(String ucode, int amount, int payway) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ucode", ucode);
		// amount is an int here, so 100 goes out as "100", without the ".0" that getOrderGenParams
		// produces.
		params.put("amount", amount + "");
		params.put("payway", payway + "");
		return params;
	}

}
