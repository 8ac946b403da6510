/*
 * Wraps the portal's HTTP endpoints for update checks, notices, gift codes, game lists, keys, coin
 * info, quick registration and device or role reporting. Nearly every call builds a query string
 * whose sign is an MD5 of a formatted app id plus the current time. It sends the query through the
 * inherited callHttpRequestAndResponse, passes the result to transformsException, and maps the
 * JSON body onto a model bean. Synchronous methods return the bean or throw. The Handler-based
 * methods run the request on a new thread and post one Message carrying either the success code
 * and bean or the error code.
 */
package com.belnemex.sdk.net.service;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belnemex.mobile.log.Log;
import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.HttpUtility;
import com.belnemex.sdk.net.context.ApplicationContext;
import com.belnemex.sdk.net.model.AlreadyReadJBean;
import com.belnemex.sdk.net.model.BBSUrl;
import com.belnemex.sdk.net.model.CoinInfo;
import com.belnemex.sdk.net.model.DownLoadFragmentJBean;
import com.belnemex.sdk.net.model.FastRegResult;
import com.belnemex.sdk.net.model.GiftCodeJBean;
import com.belnemex.sdk.net.model.GiftFragmentJBean;
import com.belnemex.sdk.net.model.MsgFragmentJBean;
import com.belnemex.sdk.net.model.PrivateKeyResult;
import com.belnemex.sdk.net.model.ShowPopImgData;
import com.belnemex.sdk.net.model.ZtNewAppVersionInfo;
import com.belnemex.sdk.net.utilss.MD5;
import com.belnemex.sdk.net.utilss.json.JsonUtility;
import com.belnemex.sdk.net.utilss.reflection.ReflectionUtils;

import java.util.HashMap;

/**
 * callHttpRequestAndResponse, transformsException and encryptUDID are not declared here and are
 * reached through BaseService.
 */
public class SystemService extends BaseService {

	/**
	 * Created on the first getInstance call; later calls reuse the same object.
	 */
	private static SystemService mInstance;
	/**
	 * Salt appended to the IMEI in uploadBaseInfo; that signature has no timestamp, so the same
	 * IMEI always yields the same sign.
	 */
	private static final String UPLOAD_KEY = "UPLOAD_SALT_PLACEHOLDER";

	public static SystemService getInstance() {
		if (mInstance == null) {
			mInstance = new SystemService();
		}
		return mInstance;
	}

	/**
	 * Posts do=update and, when the reply carries a non-empty key, hands it to the shared
	 * ApplicationContext so it is held beyond this call.
	 */
	public ZtNewAppVersionInfo checkAppUpdate(String appId, String version, String agentId) throws Exception {

		long time = System.currentTimeMillis();
		// The digest input is the formatted text followed directly by the millisecond time, e.g.
		// appId "1001" and time 1234 give the format with "1001" in the %s slot, then "1234"; the
		// same time is sent so the server can rebuild it.
		String sign = String.format("SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX", appId);
		String signStr = MD5.getMD5String(sign + time);
		// Values are appended as given, so version and agentId must already be query-safe; an "&"
		// or "=" inside them would split the parameter.
		String parameter = "sign=" + signStr + "&time=" + time + "&do=update&appid=" + appId + "&version=" + version
				+ "&agent_id=" + agentId;

		HttpCallResult result = callHttpRequestAndResponse("http://www.sdkportal.example/user/sdk_passport.php",
				"utf8", parameter, HttpUtility.HttpMethod.POST);
		// Called before parsing so a failed call surfaces from here rather than as malformed JSON
		// in the parser.
		transformsException(result);
		ZtNewAppVersionInfo info = (ZtNewAppVersionInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(ZtNewAppVersionInfo.class), result.result);

		// isEmpty treats both null and "" as absent, leaving any previously built key untouched.
		if (!TextUtils.isEmpty(info.getKey())) {
			ApplicationContext.shareContext().constructPrivateKey(info.getKey());
		}

		return info;
	}

	/**
	 * @方法说明:获取公告消息的方法对外接口
	 * @方法名称: getShowPopImgData
	 * @返回值:ShowPopImgData
	 */
	public synchronized ShowPopImgData getShowPopImgData(String game_id, String device_id) throws Exception {
		// Being synchronized, concurrent callers on the singleton run this do=news request one at
		// a time.
		long time = System.currentTimeMillis();
		String sign = String.format("SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX", game_id);
		String signStr = MD5.getMD5String(sign + time);
		String parameter = "sign=" + signStr + "&time=" + time + "&do=news&os=android&appid=" + game_id + "&device_id="
				+ device_id;
		Log.i("sdk", "parameter : " + parameter);

		HttpCallResult result = callHttpRequestAndResponse("http://www.sdkportal.example/user/sdk_passport.php",
				"utf8", parameter, HttpUtility.HttpMethod.GET);
		transformsException(result);
		ShowPopImgData info = (ShowPopImgData) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(ShowPopImgData.class), result.result);
		return info;

	}

	/**
	 * @方法说明:获取消息界面是否已经阅读消息的方法
	 * @方法名称: getMsgIsAlreadyRead
	 * @返回值:void
	 */
	public void getMsgIsAlreadyRead(final String game_id, final String device_id, final Handler msgReadHandler,
			final int what, final int error, final String phpsessid, final String notice_id, final String username,
			final String userid) {

		// The request runs off the calling thread; the result reaches msgReadHandler as a Message
		// handled on that handler's own thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				String sign = String.format("SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX", game_id);
				String signStr = MD5.getMD5String(sign + time);
				// Only username goes through Uri.encode; the other values are inserted raw.
				String parameter = "sign=" + signStr + "&time=" + time + "&do=notice_read&os=android&from=u8&appid="
						+ game_id + "&device_id=" + device_id + "&notice_id=" + notice_id + "&phpsessid=" + phpsessid
						+ "&username=" + Uri.encode(username) + "&userid=" + userid;

				HttpCallResult result = callHttpRequestAndResponse(
						"http://www.sdkportal.example/user/sdk_passport.php", "utf8", parameter,
						HttpUtility.HttpMethod.GET);
				// Obtained from the handler so the Message already targets it; on failure obj
				// stays unset and only what changes.
				Message msg = msgReadHandler.obtainMessage();
				try {
					transformsException(result);
					AlreadyReadJBean info = (AlreadyReadJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(AlreadyReadJBean.class), result.result);
					Log.i("sdk", "AlreadyReadJBean : " + info);
					msg.what = what;
					msg.obj = info;
				} catch (Exception e) {
					msg.what = error;
					msgReadHandler.sendMessage(msg);
					e.printStackTrace();
					return;
				}
				msgReadHandler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * @方法说明:获取消息界面的是的数据
	 * @方法名称: getMsgData
	 * @返回值:void
	 */
	public void getMsgData(final String game_id, final String device_id, final Handler msgHandler, final int what,
			final int error, final String phpsessid, final String username, final String userid) {

		// Same thread-and-Handler pattern as getMsgIsAlreadyRead, but with do=notice and no
		// notice_id; a failure here posts the error code without printing the stack trace.
		new Thread(new Runnable() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				String sign = String.format("SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX", game_id);
				String signStr = MD5.getMD5String(sign + time);
				String parameter = "sign=" + signStr + "&time=" + time + "&do=notice&os=android&from=u8&appid="
						+ game_id + "&device_id=" + device_id + "&phpsessid=" + phpsessid + "&username=" + Uri.encode(username)
						+ "&userid=" + userid;
				Log.i("sdk", "getMsgData : appid=" + game_id);

				HttpCallResult result = callHttpRequestAndResponse(
						"http://www.sdkportal.example/user/sdk_passport.php", "utf8", parameter,
						HttpUtility.HttpMethod.GET);
				Log.i("sdk", "result.result : " + result.result);

				Message message = msgHandler.obtainMessage();
				try {
					transformsException(result);
					MsgFragmentJBean msg = (MsgFragmentJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(MsgFragmentJBean.class), result.result);
					Log.i("sdk", "msg : " + msg);
					message.what = what;
					message.obj = msg;
				} catch (Exception e) {
					message.what = error;
					msgHandler.sendMessage(message);
					return;
				}
				msgHandler.sendMessage(message);

			}
		}).start();

	}

	/**
	 * @方法说明:获取应用下载
	 * @方法名称: getDownLoadData
	 * @返回值:void
	 */
	public void getDownLoadData(final String game_id, final String device_id, final Handler suggestHandler,
			final int what, final int error) {
		// Requests do=gamelist with only app and device ids, so no session or user fields are
		// needed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				String sign = String.format("SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX", game_id);
				String signStr = MD5.getMD5String(sign + time);
				String parameter = "sign=" + signStr + "&time=" + time + "&do=gamelist&os=android&from=u8&appid="
						+ game_id + "&device_id=" + device_id;
				Log.i("sdk", "getDownLoadData : " + parameter);

				HttpCallResult result = callHttpRequestAndResponse(
						"http://www.sdkportal.example/user/sdk_passport.php", "utf8", parameter,
						HttpUtility.HttpMethod.GET);
				Log.i("sdk", "result.result : " + result.result);

				Message msg = suggestHandler.obtainMessage();
				try {
					transformsException(result);
					DownLoadFragmentJBean download = (DownLoadFragmentJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(DownLoadFragmentJBean.class), result.result);
					msg.what = what;
					msg.obj = download;
				} catch (Exception e) {
					msg.what = error;
					suggestHandler.sendMessage(msg);
					return;
				}
				suggestHandler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * 获取礼包界面 列表的数据
	 * 
	 * @param game_id
	 * @param device_id
	 * @param giftHandler
	 * @param what
	 * @param error
	 * @param phpsessid
	 */
	public void getGiftData(final String game_id, final String device_id, final Handler giftHandler, final int what,
			final int error, final String phpsessid, final String username, final String userid) {
		// Requests do=gamecode for the gift list; the session and user fields follow the same
		// layout as getMsgData.
		new Thread(new Runnable() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				String sign = String.format("SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX", game_id);
				String signStr = MD5.getMD5String(sign + time);
				String parameter = "sign=" + signStr + "&time=" + time + "&do=gamecode&os=android&from=u8&appid="
						+ game_id + "&device_id=" + device_id + "&phpsessid=" + phpsessid + "&username=" + Uri.encode(username)
						+ "&userid=" + userid;
				Log.i("sdk", "getGiftData : appid=" + game_id);
				HttpCallResult result = callHttpRequestAndResponse(
						"http://www.sdkportal.example/user/sdk_passport.php", "utf8", parameter,
						HttpUtility.HttpMethod.GET);
				Log.i("sdk", "result.result : " + result.result);
				Message msg = giftHandler.obtainMessage();
				try {
					transformsException(result);
					GiftFragmentJBean gift = (GiftFragmentJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(GiftFragmentJBean.class), result.result);
					msg.what = what;
					msg.obj = gift;
				} catch (Exception e) {
					msg.what = error;
					giftHandler.sendMessage(msg);
					return;
				}
				giftHandler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * 获取礼包界面 裂变的数据
	 * 
	 * @param game_id
	 * @param device_id
	 * @param hd
	 * @param phpsessid
	 * @param popHandler
	 * @param what
	 * @param error
	 */
	public synchronized void getGiftCodeData(final String game_id, final String device_id, final String hd,
			final String phpsessid, final Handler popHandler, final int what, final int error, final String username,
			final String userid) {
		// synchronized covers only creating and starting the thread; the request itself runs after
		// the method returns, so two calls can still overlap on the network.
		new Thread(new Runnable() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				String sign = String.format("SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX", game_id);
				String signStr = MD5.getMD5String(sign + time);
				// hd is passed raw next to the encoded username.
				String parameter = "sign=" + signStr + "&time=" + time + "&do=get_gamecode&os=android&from=u8&appid="
						+ game_id + "&device_id=" + device_id + "&hd=" + hd + "&phpsessid=" + phpsessid + "&username="
						+ Uri.encode(username) + "&userid=" + userid;
				HttpCallResult result = callHttpRequestAndResponse(
						"http://www.sdkportal.example/user/sdk_passport.php", "utf8", parameter,
						HttpUtility.HttpMethod.GET);
				Message msg = popHandler.obtainMessage();
				try {
					transformsException(result);
					GiftCodeJBean giftCode = (GiftCodeJBean) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils.discoverType(GiftCodeJBean.class), result.result);
					msg.what = what;
					msg.obj = giftCode;
				} catch (Exception e) {
					msg.what = error;
					popHandler.sendMessage(msg);
					e.printStackTrace();
					return;
				}
				popHandler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * 获取pri_k2key
	 */
	public String getPrivateKey(String game_id) throws Exception {
		// Posts do=getprivkey signed like the other calls and returns only the pri_k2 field of the
		// parsed reply.
		long time = System.currentTimeMillis();
		String sign = String.format("SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX", game_id);
		String signStr = MD5.getMD5String(sign + time);
		String parameter = "sign=" + signStr + "&time=" + time + "&do=getprivkey&os=android&appid=" + game_id;
		HttpCallResult result = callHttpRequestAndResponse("http://www.sdkportal.example/user/sdk_passport.php",
				"utf8", parameter, HttpUtility.HttpMethod.POST);
		transformsException(result);
		PrivateKeyResult info = (PrivateKeyResult) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(PrivateKeyResult.class), result.result);
		return info.getPri_k2();

	}

	/**
	 * @throws Exception
	 * @方法说明:获取游戏币信息的方法
	 * @方法名称: getGameCoinInfo
	 * @返回值:CoinInfo
	 */
	public synchronized CoinInfo getGameCoinInfo(String game_id) throws Exception {
		long time = System.currentTimeMillis();
		String sign = String.format("SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX", game_id);
		String signStr = MD5.getMD5String(sign + time);
		// Goes to the pay endpoint with the sign placed last instead of first; the digest is built
		// the same way.
		String parameter = "do=gameInfo&os=android&appid=" + game_id + "&time=" + time + "&sign=" + signStr;
		Log.i("sdk", "getGameCoinInf parameter : " + parameter);
		HttpCallResult result = callHttpRequestAndResponse("http://www.sdkportal.example/pay/sdk/index.php", "utf8",
				parameter, HttpUtility.HttpMethod.GET);
		CoinInfo info = null;
		// A null or empty body skips transformsException and parsing, so this method returns null
		// and callers must check for it.
		if (result.result != null && !result.result.equals("")) {
			Log.i("sdk", "getGameCoinInfo result.result : " + result.result);
			transformsException(result);
			info = (CoinInfo) JsonUtility.createStrongObjectFromJSON(
					ReflectionUtils.discoverType(CoinInfo.class), result.result);
		}
		return info;

	}

	/**
	 * Every value comes from parasMap; a missing key is concatenated as the text "null", and the
	 * sign uses the map's "appid".
	 */
	public FastRegResult getRandomAccount(HashMap<String, String> parasMap) throws Exception {
		long time = System.currentTimeMillis();
		String sign = String.format("SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX", parasMap.get("appid"));
		String signStr = MD5.getMD5String(sign + time);
		// reg_type is fixed at 1 and uuid comes from encryptUDID rather than from the map.
		String parameter = "sign=" + signStr + "&time=" + time + "&do=fastreg&os=android&agent_id=" + parasMap.get("agent_id")
				+ "&placeid=" + parasMap.get("placeid") + "&cplaceid=" + parasMap.get("cplaceid") + "&adid="
				+ parasMap.get("adid") + "&appid=" + parasMap.get("appid") + "&server_id=" + parasMap.get("server_id")
				+ "&reg_type=1" + "&uuid=" + encryptUDID();
		HttpCallResult result = callHttpRequestAndResponse("http://www.sdkportal.example/user/sdk_passport.php",
				"utf8", parameter, HttpUtility.HttpMethod.POST);
		Log.e("result.state : " + result.state);
		transformsException(result);
		FastRegResult regResult = (FastRegResult) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(FastRegResult.class), result.result);
		return regResult;

	}

	/**
	 * Posts do=device with a sign of MD5(imei + UPLOAD_KEY) instead of the time-based scheme,
	 * attaching the given session id.
	 */
	public int uploadBaseInfo(HashMap<String,String> infoMap, String sessionid) throws Exception {
		// device uploads are signed with the IMEI and a fixed salt
		String sign = MD5.getMD5String(infoMap.get("imei") + UPLOAD_KEY);
		String parameter = "do=device&sign=" + sign + "&IMEI=" + infoMap.get("imei") + "&agent_id="
				+ infoMap.get("agent_id") + "&networkType=" + infoMap.get("networkType") + "&cpuHz="
				+ infoMap.get("cpuHz") + "&cpuCores=" + infoMap.get("cpuCores") + "&totalMemory="
				+ infoMap.get("totalMemory") + "&ipAdress=" + infoMap.get("ipAdress") + "&androidVersion="
				+ infoMap.get("androidVersion") + "&placeid=" + infoMap.get("placeid") + "&cplaceid="
				+ infoMap.get("cplaceid") + "&adid=" + infoMap.get("adid") + "&uuid=" + encryptUDID()
				+ "&phpsessid=" +sessionid;

		HttpCallResult result = callHttpRequestAndResponse("http://www.sdkportal.example/user/sdk_passport.php",
				"utf8", parameter, HttpUtility.HttpMethod.POST);
		transformsException(result);
		// The body must be a bare integer; any other text makes parseInt throw
		// NumberFormatException to the caller.
		int ret = Integer.parseInt(result.result);
		return ret;
	}
	
	public BBSUrl getBBSUrl(String game_id)  throws Exception {
		// The parameters ride in the URL and the body argument is null; game_id is not encoded.
		String url = "http://www.sdkportal.example/user/sdk_passport.php?do=bbsUrl&appid="+game_id;
		HttpCallResult result = callHttpRequestAndResponse(url,
				"utf8",null, HttpUtility.HttpMethod.GET);
		transformsException(result);
		BBSUrl bbsUrl = (BBSUrl) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(BBSUrl.class), result.result);
		return bbsUrl;

		
	}
	
	public BBSUrl getKFinfo(String game_id)  throws Exception {
		// Uses a different endpoint with game_id as the key and no sign or time.
		String url = "http://www.sdkportal.example/api/kf.php?os=android&game_id="+game_id;
		HttpCallResult result = callHttpRequestAndResponse(url,
				"utf8",null, HttpUtility.HttpMethod.GET);
		
		// Unlike getBBSUrl, the result is parsed without transformsException, so any body is
		// handed straight to the parser.
		return (BBSUrl) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(BBSUrl.class), result.result);
		
	}
	
	/**
	 * Fire-and-forget: the reply is ignored and nothing reports success or failure back to the
	 * caller.
	 */
	public void upDataToServer(final int dataType,final String appId, final String mType, 
			final String serverID, final String serverName, final String userId,
			final String roleId,final String roleName,final String roleLevel,final String moneyNum){
		
		new Thread(new Runnable() {
			// Initialised when the Runnable is constructed, on the calling thread, in whole
			// seconds, e.g. 1234567 ms becomes 1234.
			long time = System.currentTimeMillis() /1000;
			@Override
			public void run() {
				// The sign is MD5 of plain concatenation, e.g. appId "1001", time 1234 and mType
				// "2" digest "100112342"; no format template is used here.
				String sign = appId+time+mType;
				String signStr = MD5.getMD5String(sign );
				// serverName and roleName are encoded because they may hold free text; the ids,
				// level and money values are sent raw.
				String parameter = "sign=" + signStr + "&time=" + time + "&dataType=" + dataType +
						"&appid=" + appId + "&mtype=" + mType+"&serverID="+serverID+"&serverName="
						+Uri.encode(serverName)+"&userid="+userId+"&roleID="+roleId+"&roleName="+Uri.encode(roleName)+"&roleLevel=" +
								roleLevel+"&moneyNum="+moneyNum;
				
				Log.i("updata", "parameter = "+parameter);
				
				callHttpRequestAndResponse("http://msdk.sdkportal.example/getUserInfo.php", "utf8",
			                parameter, HttpUtility.HttpMethod.POST);
			}
		}).start();
	}
}
