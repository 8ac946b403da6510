/*
 * Builds signed, form-encoded POST requests for a game SDK's payment back end and turns the
 * replies into values the caller can use. Each method fixes a do= action and reads the current
 * millisecond time. It derives an MD5 sign, joins the sign and other fields into one
 * key=value&key=value body, and sends it through the inherited callHttpRequestAndResponse with the
 * utf8 charset. Order ids and result lookups go to PASSPORT_URL, the channel uploads go to
 * API_PAY_URL, and getWftPayWay goes to a path under SITE_PAY_URL. Replies come back as raw text,
 * as an int, as a JSONObject, or as a model object filled by JsonUtility from the type that
 * ReflectionUtils discovers.
 */
package com.belnemex.gamesdk.net.service;

import android.net.Uri;
import android.util.Log;

import com.belnemex.gamesdk.net.model.AlipayOrderResult;
import com.belnemex.gamesdk.net.model.HeepayInfo;
import com.belnemex.gamesdk.net.model.RechargeWebJavaBean;
import com.belnemex.gamesdk.net.model.ShenzhoufuResult;
import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.HttpUtility;
import com.belnemex.sdk.net.service.BaseService;
import com.belnemex.sdk.net.utilss.MD5;
import com.belnemex.sdk.net.utilss.json.JsonUtility;
import com.belnemex.sdk.net.utilss.reflection.ReflectionUtils;

import org.json.JSONObject;

/**
 * Relies on BaseService for callHttpRequestAndResponse and transformsException. Each method
 * returns only after the HTTP result is in hand, and the class declares no fields apart from the
 * three URL constants.
 */
public class PayService extends BaseService {
	/**
	 * The channel payment actions post here; PASSPORT_URL serves order ids and result queries, and
	 * SITE_PAY_URL is only a base that getWftPayWay extends with its own path.
	 */
	private static final String API_PAY_URL = "http://www.paysdk.example/pay/sdk/index.php";
	private static final String SITE_PAY_URL = "http://www.paysdk.example";
	private static final String PASSPORT_URL = "http://www.paysdk.example/user/sdk_passport.php";

	/**
	 * 获取订单号
	 * @param strSign 生成订单所需的参数串
	 * @return 服务器返回的结果
	 * @throws Exception
	 */
	public String getOrderId(String strSign) throws Exception{
		String method = "getorderid";
		long time = System.currentTimeMillis();
		// The sign is the MD5 of the template text followed by the same millisecond time that is
		// sent as time=, so the server can rebuild the sign from the time field.
		String sign = MD5.getMD5String("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT" + time);
		StringBuilder buf = new StringBuilder();
		buf.append("sign=").append(sign).append("&");
		buf.append("time=").append(time).append("&");
		buf.append("do=").append(method).append("&");
		// strSign goes in last and unchanged, so it must already be key=value pairs joined by &
		// and already encoded; the & before it comes from the do= line.
		buf.append(strSign);
		HttpCallResult result = callHttpRequestAndResponse(PASSPORT_URL, "utf8", buf.toString(), HttpUtility.HttpMethod.POST);
		// The result is handed to transformsException before its body is read, so the raw body
		// returned below is only reached after that check.
		transformsException(result);
		return result.result;
	}

	/*
	 * 神州付支付
	 */
	public ShenzhoufuResult payByShenzhou(String appId, String appKey, String merOrderid, String orderInfo
				 , String corpsId, String ext, String placeid
			) throws Exception{
		String method = "shenzhoufu";
		long time = System.currentTimeMillis();
		// The appId replaces %s in the template, and the time is appended before hashing; for
		// example, appId 1001 and time 12345 hash the formatted text followed by 12345.
		String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", appId) + time);
		StringBuilder buf = new StringBuilder();
		buf.append("sign=").append(sign).append("&");
		buf.append("do=").append(method).append("&");
		buf.append("os=android&");
		buf.append("appid=").append(appId).append("&");
		buf.append("corpsid=").append(corpsId).append("&");
		buf.append("ext=").append(ext).append("&");
		buf.append("placeid=").append(placeid).append("&");
		buf.append("time=").append(time).append("&");
		// orderInfo is appended verbatim as the tail of the body, with no encoding, so the caller
		// supplies ready-made pairs.
		buf.append(orderInfo);

		HttpCallResult result = callHttpRequestAndResponse(API_PAY_URL, "utf8", buf.toString(), HttpUtility.HttpMethod.POST);
		transformsException(result);
		// The JSON body is mapped onto a ShenzhoufuResult whose type comes from
		// ReflectionUtils.discoverType, and JsonUtility's generic result is cast back to that
		// class.
		return (ShenzhoufuResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(ShenzhoufuResult.class), result.result);
	}


	/*
	 * j卡支付
	 */
	public int payByJCard(String appId, String appKey, String merOrderid, String orderInfo
			, String corpsId, String ext, String placeid
	) throws Exception{
		String method = "JCard";
		long time = System.currentTimeMillis();
		// Unlike the time-based signs elsewhere in the file, this sign is nested: the inner MD5
		// covers appId+appKey+"JCard"+merOrderid, and the outer MD5 covers that digest string plus
		// appKey. For example, appId 10, appKey k and merOrderid 7 hash 10kJCard7 first, then hash
		// the result with k added.
		String sign = MD5.getMD5String(MD5.getMD5String(appId + appKey + method + merOrderid) + appKey);
		StringBuilder buf = new StringBuilder();
		buf.append("sign=").append(sign).append("&");
		buf.append("do=").append(method).append("&");
		// payversion=2 is sent only by this action; the H5 and alipay uploads send 116 instead.
		buf.append("payversion=2&");
		buf.append("os=android&");
		buf.append("appid=").append(appId).append("&");
		buf.append("corpsid=").append(corpsId).append("&");
		buf.append("ext=").append(ext).append("&");
		buf.append("placeid=").append(placeid).append("&");
		buf.append("time=").append(time).append("&");
		buf.append(orderInfo);

		HttpCallResult result = callHttpRequestAndResponse(API_PAY_URL, "utf8", buf.toString(), HttpUtility.HttpMethod.POST);
		transformsException(result);
		// The body must be a bare integer; anything else, including surrounding whitespace or
		// JSON, makes Integer.parseInt throw NumberFormatException to the caller.
		return Integer.parseInt(result.result);
	}


	//支付宝支付上传
	public JSONObject alipayUpload(String appId, String appKey, String serverId, String payMoney,
			String userName, String agentId, String corpsId, String ext, String placeid) throws Exception{
		Log.i("belnemex", "alipayUpload--");
		String method = "alipay";
		long time = System.currentTimeMillis();
		// The sign covers only appId and time, so none of the amount or user fields is part of it.
		String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", appId) + time);
		
		StringBuilder buf = new StringBuilder();
		buf.append("sign=").append(sign).append("&");
		buf.append("do=").append(method).append("&");
		buf.append("appid=").append(appId).append("&");
		buf.append("serverid=").append(serverId).append("&");
		buf.append("os=").append("android").append("&");
		buf.append("paymoney=").append(payMoney).append("&");
		// Only the user name is percent-encoded, so characters such as & or = cannot split the
		// form body; for example, a&b is sent as a%26b. Every other value is appended as given.
		buf.append("username=").append(Uri.encode(userName)).append("&");
		buf.append("agentid=").append(agentId).append("&");
		// The ext argument travels under the orderid key in this request.
		buf.append("orderid=").append(ext).append("&");
		buf.append("placeid=").append(placeid).append("&");
		buf.append("time=").append(time).append("&");
		// The last pair has no trailing &, which keeps the body from ending in an empty field.
		buf.append("payversion=").append("116");
		
		// Logs the whole request body, sign and time included, under the belnemex tag.
		Log.i("belnemex", "alipayUpload--"+"parameter : "+buf.toString());
		HttpCallResult result = callHttpRequestAndResponse(API_PAY_URL, "utf8", buf.toString(), HttpUtility.HttpMethod.POST);
		Log.i("belnemex", "alipayUpload--"+"result.result : "+result.result);
		// A JSONObject is built only when the trimmed body starts with {"ret; any other reply
		// makes the method return null, so callers must check for null.
		if(result!=null && result.result.trim().startsWith("{\"ret")){
			return new JSONObject(result.result);
		}
		return null;
	}
	
	//银联支付UPMP请求
	public AlipayOrderResult UpmpUpload(String appId, String appKey, String serverId, String payMoney,
			String userName, String agentId, String corpsId, String ext, String placeid) throws Exception{
		String method = "unionpay";
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", appId) + time);
		
		StringBuilder buf = new StringBuilder();
		buf.append("sign=").append(sign).append("&");
		buf.append("do=").append(method).append("&");
		buf.append("appid=").append(appId).append("&");
		buf.append("serverid=").append(serverId).append("&");
		buf.append("os=").append("android").append("&");
		buf.append("paymoney=").append(payMoney).append("&");
		buf.append("username=").append(Uri.encode(userName)).append("&");
		buf.append("agentid=").append(agentId).append("&");
		buf.append("orderid=").append(ext).append("&");
		buf.append("placeid=").append(placeid).append("&");
		// time is the final pair, so no separator follows it.
		buf.append("time=").append(time);

		Log.i("belnemex", "UpmpUpload parameter : "+API_PAY_URL+"--"+buf.toString());
		HttpCallResult result = callHttpRequestAndResponse(API_PAY_URL, "utf8", buf.toString(), HttpUtility.HttpMethod.POST);
		Log.i("belnemex", "result.result : "+result.result);
		// The reply is parsed into AlipayOrderResult, the same model that wechatUpload and
		// wechatYLUpload return.
		transformsException(result);
		return (AlipayOrderResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(AlipayOrderResult.class), result.result);
	}
	//支付结果查询
	public int getPayResult(String orderId) throws Exception{
		String method = "getorderresult";
		long time = System.currentTimeMillis();
		// The sign has the same form as in getOrderId and depends only on the time, not on
		// orderId.
		String sign = MD5.getMD5String("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT" + time);
		StringBuilder buf = new StringBuilder();
		buf.append("sign=").append(sign).append("&");
		buf.append("time=").append(time).append("&");
		buf.append("do=").append(method).append("&");
		buf.append("orderid=").append(orderId);
		HttpCallResult result = callHttpRequestAndResponse(PASSPORT_URL, "utf8", buf.toString(), HttpUtility.HttpMethod.POST);
		transformsException(result);
		// As in payByJCard, a reply that is not a plain integer makes parseInt throw.
		return Integer.parseInt(result.result);
	}
	
	
	//威富通微信支付上传
	public AlipayOrderResult wechatUpload(String appId, String appKey, String serverId, String payMoney,
			String userName, String agentId, String corpsId, String ext, String placeid) throws Exception{
		// getWftPayWay uses this same action name but posts it to a different URL.
		String method = "wft_wx";
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", appId) + time);
		
		StringBuilder buf = new StringBuilder();
		buf.append("sign=").append(sign).append("&");
		buf.append("do=").append(method).append("&");
		buf.append("appid=").append(appId).append("&");
		buf.append("serverid=").append(serverId).append("&");
		buf.append("os=").append("android").append("&");
		buf.append("paymoney=").append(payMoney).append("&");
		buf.append("username=").append(Uri.encode(userName)).append("&");
		buf.append("agentid=").append(agentId).append("&");
		buf.append("corpsid=").append(corpsId).append("&");
		buf.append("ext=").append(ext).append("&");
		buf.append("placeid=").append(placeid).append("&");
		buf.append("time=").append(time);
		
		HttpCallResult result = callHttpRequestAndResponse(API_PAY_URL, "utf8", buf.toString(), HttpUtility.HttpMethod.POST);
		transformsException(result);
		// The reply is mapped onto AlipayOrderResult through the same reflective JSON parse used
		// by the other uploads.
		return (AlipayOrderResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(AlipayOrderResult.class), result.result);
	}

	//微信H5支付
	public RechargeWebJavaBean wechatH5Upload(String appId, String appKey, String serverId, String payMoney,
									 String userName, String agentId, String orderid, String placeid) throws Exception{
		String method = "wap_xw";
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", appId) + time);

		StringBuilder buf = new StringBuilder();
		buf.append("sign=").append(sign).append("&");
		buf.append("do=").append(method).append("&");
		buf.append("appid=").append(appId).append("&");
		buf.append("serverid=").append(serverId).append("&");
		buf.append("os=").append("android").append("&");
		buf.append("paymoney=").append(payMoney).append("&");
		// Sends payversion=116 as alipayUpload does, but places it before username rather than at
		// the end.
		buf.append("payversion=").append("116").append("&");
		buf.append("username=").append(Uri.encode(userName)).append("&");
		buf.append("agentid=").append(agentId).append("&");
		// Unlike the sibling uploads, the order id comes from its own parameter, and no corpsid or
		// ext pair is sent.
		buf.append("orderid=").append(orderid).append("&");
		buf.append("placeid=").append(placeid).append("&");
		buf.append("time=").append(time);
		Log.i("belnemex", "parameter : "+buf.toString());

		HttpCallResult result = callHttpRequestAndResponse(API_PAY_URL, "utf8", buf.toString(), HttpUtility.HttpMethod.POST);
		transformsException(result);
		// Parses the body once just to log the resulting object; the return line below parses the
		// same body a second time.
		Log.i("pay","没解析之前"+JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result));
		return (RechargeWebJavaBean)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result);
	}

	
	//银联微信支付上传
	public AlipayOrderResult wechatYLUpload(String appId, String appKey, String serverId, String payMoney,
			String userName, String agentId, String corpsId, String ext, String placeid) throws Exception{
		// The form is identical to wechatUpload's apart from the action name, and the result type
		// is the same.
		String method = "wap_xw_wx";
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", appId) + time);
		
		StringBuilder buf = new StringBuilder();
		buf.append("sign=").append(sign).append("&");
		buf.append("do=").append(method).append("&");
		buf.append("appid=").append(appId).append("&");
		buf.append("serverid=").append(serverId).append("&");
		buf.append("os=").append("android").append("&");
		buf.append("paymoney=").append(payMoney).append("&");
		buf.append("username=").append(Uri.encode(userName)).append("&");
		buf.append("agentid=").append(agentId).append("&");
		buf.append("corpsid=").append(corpsId).append("&");
		buf.append("ext=").append(ext).append("&");
		buf.append("placeid=").append(placeid).append("&");
		buf.append("time=").append(time);
		
		HttpCallResult result = callHttpRequestAndResponse(API_PAY_URL, "utf8", buf.toString(), HttpUtility.HttpMethod.POST);
		transformsException(result);
		return (AlipayOrderResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(AlipayOrderResult.class), result.result);
	}

	//获取微信是民生慧付还是威富通
	public String getWftPayWay(String appId){
		// Declares no checked exception and sends only the sign, do, appid and time fields.
		String method = "wft_wx";
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", appId) + time);
		StringBuilder buf = new StringBuilder();
		buf.append("sign=").append(sign).append("&");
		buf.append("do=").append(method).append("&");
		buf.append("appid=").append(appId).append("&");
		buf.append("time=").append(time);
		// The target is SITE_PAY_URL plus /pay/p_change.php, and the body is returned as the
		// server sent it, with no transformsException step and no parsing.
		HttpCallResult result = callHttpRequestAndResponse(SITE_PAY_URL+"/pay/p_change.php", "utf8", buf.toString(), HttpUtility.HttpMethod.POST);
		return result.result;
	}

	public HeepayInfo heepayWechatUpload(String appId, String appKey, String serverId, String payMoney, String userName, String agentId, String corpsId, String ext, String placeid) throws Exception{
		String method = "sdk_heepay_wx";
		long time = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SALT", appId) + time);

		StringBuilder buf = new StringBuilder();
		buf.append("sign=").append(sign).append("&");
		buf.append("do=").append(method).append("&");
		buf.append("appid=").append(appId).append("&");
		buf.append("serverid=").append(serverId).append("&");
		buf.append("os=").append("android").append("&");
		buf.append("paymoney=").append(payMoney).append("&");
		buf.append("username=").append(Uri.encode(userName)).append("&");
		buf.append("agentid=").append(agentId).append("&");
		buf.append("corpsid=").append(corpsId).append("&");
		buf.append("ext=").append(ext).append("&");
		buf.append("placeid=").append(placeid).append("&");
		buf.append("time=").append(time);

		Log.i("belnemex", "parameter : "+buf.toString());
		HttpCallResult result = callHttpRequestAndResponse(API_PAY_URL, "utf8", buf.toString(), HttpUtility.HttpMethod.POST);
		Log.i("belnemex", "result.result : "+result.result);
		// The state is logged before transformsException runs, so it still appears in the log when
		// that call ends the method.
		Log.i("belnemex", "result.state : "+result.state);
		transformsException(result);
		// A HeepayInfo object is built from the body by the same reflective JSON mapping as the
		// other uploads.
		return (HeepayInfo)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(HeepayInfo.class), result.result);
	}

}
