/*
 * Sends account requests (login, registration, login history, mail and phone binding, password
 * recovery and change, logout) to one passport endpoint as POST form bodies. Each method follows
 * the same path: it signs with the MD5 of KEY formatted with the appid plus the current
 * milliseconds, sends that time alongside, selects the action with a do= parameter, posts, and
 * parses the JSON body into a model through ReflectionUtils and JsonUtility. Most methods let
 * transformsException reject non-200 responses first. getRegisterVerificationCode and
 * bindPhoneCode skip that check and parse whatever body comes back. Requests that send uuid depend
 * on the ApplicationContext state required by encryptUDID.
 */
package com.belnemex.sdk.net.service;

import android.net.Uri;

import com.belnemex.mobile.log.Log;
import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.HttpUtility;
import com.belnemex.sdk.net.context.ApplicationContext;
import com.belnemex.sdk.net.model.CommenHttpResult;
import com.belnemex.sdk.net.model.EncryptType;
import com.belnemex.sdk.net.model.HistoryLoginResult;
import com.belnemex.sdk.net.model.LoginInfo;
import com.belnemex.sdk.net.model.LoginReturn;
import com.belnemex.sdk.net.model.RegisterModel;
import com.belnemex.sdk.net.utilss.MD5;
import com.belnemex.sdk.net.utilss.StringHelper;
import com.belnemex.sdk.net.utilss.json.JsonUtility;
import com.belnemex.sdk.net.utilss.reflection.ReflectionUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 账号相关请求: 登陆, 注册, 绑定, 找回及修改密码.
 */
public class LoginService extends BaseService {

	/**
	 * 登陆请求, 32位的密码按已加密处理(type=2).
	 */
	public LoginReturn login(String username, String password,
			EncryptType passwordEncryptType, String appid) throws Exception {
		// The same millisecond value goes into the signature and the time parameter, so the two
		// stay consistent.
		long t_current = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid) + t_current);
		int type = 1;
		// A password of exactly 32 characters, the length of a hex MD5 digest, is sent as type 2.
		// Any other length, including an empty string, is sent as type 1. A null password throws
		// NullPointerException here.
		if (password.length() == 32) {
			type = 2;
		}

		// sign time do uname pwd uuid
		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=login&uname=" + Uri.encode(username) + "&pwd=" + Uri.encode(password) + "&uuid="
				+ encryptUDID() + "&type=" + type + "&appid=" + appid;

		// Only uname and pwd are URL-encoded; sign, uuid, type and appid are appended as they are.
		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);

		// A non-200 status throws here, so the parser only ever sees bodies from successful
		// responses.
		transformsException(objResult);
		// 解析json
		LoginReturn objLoginReturn = (LoginReturn) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(LoginReturn.class),
				objResult.result);

		return objLoginReturn;
	}

	/**
	 * 账号注册.
	 */
	public RegisterModel register(String username, String password,
			HashMap<String, String> params) throws Exception {
		long t_current = System.currentTimeMillis();
		// The appid for the signature comes from the map. If the key is absent, String.format
		// inserts "null", and the body below also carries "appid=null".
		String sign = MD5.getMD5String(String.format(KEY,
				params.get("appid"))
				+ t_current);
		// Every map value is appended raw, so any missing key shows up as the literal text "null"
		// in its parameter.
		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=reg&uname=" + Uri.encode(username) + "&pwd=" + Uri.encode(password)
				+ "&agent_id="
				+ params.get("agent_id") + "&placeid="
				+ params.get("placeid") + "&cplaceid="
				+ params.get("cplaceid") + "&adid="
				+ params.get("adid") + "&appid="
				+ params.get("appid") + "&server_id="
				+ params.get("server_id") + "&uuid="
				+ this.encryptUDID()
				+ "&reg_type=1";

		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);

		transformsException(objResult);

		RegisterModel registerModel = (RegisterModel) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(RegisterModel.class),
				objResult.result);

		return registerModel;
	}

	public RegisterModel registerByPhone(String appid, String phpsessid,
			String pwd, String code) throws Exception {

		long t_current = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid) + t_current);
		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=reg_phone&os=android" + "&uuid=" + encryptUDID()
				+ "&pwd=" + Uri.encode(pwd) + "&code=" + code + "&phpsessid=" + phpsessid
				+ "&appid=" + appid;
		// Logs only the action and appid, not the password, code or session.
		Log.i("zantairegister", "parameter = do=reg_phone&appid=" + appid);
		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);
		transformsException(objResult);
		RegisterModel registerModel = (RegisterModel) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(RegisterModel.class),
				objResult.result);
		return registerModel;
	}

	public CommenHttpResult getRegisterVerificationCode(String appid,
			String phone) throws Exception {

		long t_current = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid) + t_current);
		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=get_reg_phone_code&os=android" + "&phone=" + phone
				+ "&appid=" + appid+"&uuid="+encryptUDID();

		// No transformsException call follows, so a non-200 response body is handed straight to
		// the JSON parser.
		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);

		CommenHttpResult commenHttpResult = (CommenHttpResult) JsonUtility
				.createStrongObjectFromJSON(ReflectionUtils
						.discoverType(CommenHttpResult.class), objResult.result);
		// The server message is logged through getMsg on the parsed result.
		Log.i("zantairegister", commenHttpResult.getMsg());
		return commenHttpResult;
	}

	/**
	 * 拉取登陆历史列表, 返回内容过短时返回 null.
	 */
	public List<LoginInfo> getHistoryAccount(String appid,
			HashMap<String, String> params, String mType) throws Exception {

		// The UDID is checked here with its own message, although encryptUDID below would also
		// reject a blank one.
		if (StringHelper.isBlank(ApplicationContext.shareContext().UDID)) {
			throw new IllegalArgumentException("设备id不能为空");
		}
		long t_current = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid) + t_current);
		String parameter = null;
		// An appid of "17" switches to the autogetuuid action, which also sends channel fields
		// from params and reg_type=1. Any other appid uses plain getuuid. A null appid throws
		// NullPointerException.
		if (appid.equals("17")) {
			parameter = "sign=" + sign + "&time=" + t_current
					+ "&do=autogetuuid&os=android&" + "agent_id="
					+ params.get("agent_id") + "&placeid="
					+ params.get("placeid") + "&cplaceid="
					+ params.get("cplaceid") + "&adid="
					+ params.get("adid") + "&server_id="
					+ params.get("server_id")
					+ "&reg_type=1&uuid=" + encryptUDID() + "&appid=" + appid
					+ "&mtype=" + mType;
		} else {
			parameter = "sign=" + sign + "&time=" + t_current
					+ "&do=getuuid&os=android" + "&uuid=" + encryptUDID()
					+ "&appid=" + appid + "&mtype=" + mType;
		}

		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);

		transformsException(objResult);
		List<LoginInfo> data = null;
		// A null body, or one shorter than 10 characters such as "[]" or "0", is treated as no
		// history, and the method returns null rather than an empty list.
		if (objResult.result != null && objResult.result.length() >= 10) {
			HistoryLoginResult result = (HistoryLoginResult) JsonUtility
					.createStrongObjectFromJSON(ReflectionUtils
							.discoverType(HistoryLoginResult.class),
							objResult.result);
			data = result.getData();
		}
		return data;
	}

	/**
	 * 绑定邮箱, 返回服务器结果的整数值.
	 */
	public int bindMail(String username, String password, String emailaddr)
			throws Exception {

		// No appid parameter is taken, so the request carries no appid field.
		long t_current = System.currentTimeMillis();
		// 此处签名直接使用未格式化的密钥模板
		String sign = MD5.getMD5String(KEY + t_current);
		// sign time do uname email
		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=bindemail&uname=" + Uri.encode(username) + "&pwd=" + Uri.encode(password)
				+ "&email=" + Uri.encode(emailaddr);

		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);

		transformsException(objResult);

		// The body must be a bare integer. A JSON or empty body makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(objResult.result);

	}

	/**
	 * 绑定手机获取验证码, 成功返回1, 否则返回错误码.
	 */
	public int bindPhoneCode(String username, String appid, String phoneNumber,
			String sessionid) throws Exception {
		long t_current = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid) + t_current);

		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=bind_phone_code&os=android&uname=" + Uri.encode(username)
				+ "&phone=" + phoneNumber + "&appid=" + appid + "&phpsessid="
				+ sessionid;
		// Logs the user name, phone and appid but not the session id.
		Log.i("belnemex", "bindphonecode : uname=" + username + "&phone="
				+ phoneNumber + "&appid=" + appid);
		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);

		Log.i("belnemex", "result.result : " + objResult.result);

		// With no status check before it, an error page body reaches the parser as if it were
		// JSON.
		CommenHttpResult commenHttpResult = (CommenHttpResult) JsonUtility
				.createStrongObjectFromJSON(ReflectionUtils
						.discoverType(CommenHttpResult.class), objResult.result);

		// Success is signalled only by ret == 1, returned as 1. Any other ret returns the server's
		// error field instead.
		return commenHttpResult.getRet() == 1 ? commenHttpResult.getRet()
				: commenHttpResult.getError();
	}

	/**
	 * 绑定手机, 成功返回1, 否则返回错误码.
	 */
	public int bindPhone(String appid, String verifyCode, String sessionid)
			throws Exception {
		long t_current = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid) + t_current);

		// verifyCode and sessionid are appended without URL encoding.
		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=bind_phone&os=android" + "&code=" + verifyCode
				+ "&appid=" + appid + "&phpsessid=" + sessionid;

		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);

		transformsException(objResult);
		CommenHttpResult commenHttpResult = (CommenHttpResult) JsonUtility
				.createStrongObjectFromJSON(ReflectionUtils
						.discoverType(CommenHttpResult.class), objResult.result);

		// Same mapping as bindPhoneCode: 1 on success, otherwise the error field.
		return commenHttpResult.getRet()==1?commenHttpResult.getRet():commenHttpResult.getError();
	}

	/**
	 * 找回密码, 输入新密码. 成功返回1, 否则返回错误码.
	 */
	public int findPassword(String username, String newpwd, String appid,
			String sessionid) throws Exception {
		long t_current = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid) + t_current);

		// The new password is URL-encoded. The session id ties this reset to the request made with
		// the same phpsessid.
		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=getpwd_mobile_reset&uname=" + Uri.encode(username) + "&newpwd="
				+ Uri.encode(newpwd) + "&appid=" + appid + "&os=android&phpsessid="
				+ sessionid;

		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);

		transformsException(objResult);

		CommenHttpResult commenHttpResult = (CommenHttpResult) JsonUtility
				.createStrongObjectFromJSON(ReflectionUtils
						.discoverType(CommenHttpResult.class), objResult.result);
		return commenHttpResult.getRet()==1?commenHttpResult.getRet():commenHttpResult.getError();
	}

	/**
	 * 找回密码, 获取验证码.
	 */
	public CommenHttpResult findPasswordCode(String userName,
			String phoneNumber, String appid) throws Exception {
		long t_current = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid) + t_current);
		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=getpwd_mobile_code&uname=" + Uri.encode(userName) + "&phone="
				+ phoneNumber + "&appid=" + appid + "&os=android";

		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);

		// Unlike the other recovery steps, this returns the whole parsed result, so the caller
		// reads ret, msg or error itself.
		transformsException(objResult);
		CommenHttpResult commenHttpResult = (CommenHttpResult) JsonUtility
				.createStrongObjectFromJSON(ReflectionUtils
						.discoverType(CommenHttpResult.class), objResult.result);
		return commenHttpResult;
	}

	/**
	 * 找回密码--验证验证码. 成功返回1, 否则返回错误码.
	 */
	public int findPasswordCodeCheck(String userName, String verifyCode,
			String appid, String sessionid) throws Exception {
		long t_current = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid) + t_current);

		// The verification code is sent with the same phpsessid the caller passes to findPassword.
		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=getpwd_mobile_check&uname=" + Uri.encode(userName) + "&code="
				+ verifyCode + "&appid=" + appid + "&os=android&phpsessid="
				+ sessionid;

		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);

		transformsException(objResult);
		CommenHttpResult commenHttpResult = (CommenHttpResult) JsonUtility
				.createStrongObjectFromJSON(ReflectionUtils
						.discoverType(CommenHttpResult.class), objResult.result);
		// Returns 1 when the code is accepted, otherwise the error field.
		return commenHttpResult.getRet()==1?commenHttpResult.getRet():commenHttpResult.getError();
	}

	/**
	 * 登出, 返回服务器的 ret 值.
	 */
	public int logout(String appid) throws Exception {
		long t_current = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid) + t_current);
		// No user name or uuid is sent; only the appid and time-based signature identify the
		// request.
		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=unlogin&&appid=" + appid + "&os=android";

		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);

		transformsException(objResult);
		CommenHttpResult commenHttpResult = (CommenHttpResult) JsonUtility
				.createStrongObjectFromJSON(ReflectionUtils
						.discoverType(CommenHttpResult.class), objResult.result);
		// Returns ret as it is, without mapping failures to the error field.
		return commenHttpResult.getRet();
	}
	
	/**
	 * 修改密码, 成功返回1, 否则返回错误码.
	 */
	public int changePassword(String userName,String oldPassword,String newPassword,String appid,String sessionid) throws Exception
	{
		long t_current = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appid) + t_current);
		String parameter = "sign=" + sign + "&time=" + t_current
				+ "&do=password&os=android&uname="+Uri.encode(userName)+"&pwd="+Uri.encode(oldPassword)+"&newpwd="+Uri.encode(newPassword)+"&appid="+appid+"&phpsessid="+sessionid;
		// Logs only the user name and appid, not either password.
		Log.i("belnemex", "changePassword--parameter : uname="+userName+"&appid="+appid);
		HttpCallResult objResult = this.callHttpRequestAndResponse(BASE_URL,
				"utf8", parameter,
				HttpUtility.HttpMethod.POST);
		// The body is logged before the status check, so error responses are recorded as well.
		Log.i("belnemex", "changePassword--result.result : "+objResult.result);
		transformsException(objResult);
		CommenHttpResult commenHttpResult = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), objResult.result);
		// Returns 1 on success, otherwise the error field.
		return commenHttpResult.getRet() == 1 ? commenHttpResult.getRet()
				: commenHttpResult.getError();
	}

}
