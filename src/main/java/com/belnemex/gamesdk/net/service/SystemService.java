/*
 * Sends signed requests to the SDK's HTTP endpoints and turns each JSON response into a model
 * object. Most methods build a sign by taking the MD5 of a format string that holds the game id,
 * with the current millisecond time appended, and send that same time as a parameter. They then
 * call callHttpRequestAndResponse, pass the result through transformsException, and map the result
 * text with JsonUtility. The blocking methods return the bean or throw. The Handler-based methods
 * do the same steps on a new Thread and post one Message whose what is the caller's successCode or
 * errorCode. All callers share one instance from getInstance, and checkAppUpdate also stores a
 * returned key in ApplicationContext.
 */
package com.belnemex.gamesdk.net.service;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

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
import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.HttpUtility;
import com.belnemex.sdk.net.service.BaseService;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.sdk.net.utilss.MD5;
import com.belnemex.sdk.net.utilss.json.JsonUtility;
import com.belnemex.sdk.net.utilss.reflection.ReflectionUtils;
import com.belnemex.gamesdk.utils.Constants;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 和系统相关的功能类，包括系统相关的Entity
 */
public class SystemService extends BaseService {
    /**
     * Starts as null and is created by the first getInstance call.
     */
    private static SystemService mInstance = null;
    /**
     * Appended to the IMEI in uploadBaseInfo's sign. It takes the place of the time that the other
     * signs use.
     */
    private static final String UPLOAD_KEY = "YOUR_UPLOAD_KEY";

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private SystemService() {
    }

    public static SystemService getInstance() {
        // Creates the object on the first call only. Every later call returns the same object, so
        // all callers share one SystemService.
        if (mInstance == null) {
            mInstance = new SystemService();
        }
        return mInstance;
    }

    /**
     * 获取版本信息
     * 
     * @throws Exception
     */
    public ZtNewAppVersionInfo checkAppUpdate(String gameId, String version, String agentId) throws Exception {
    	
    	/**
    	 * 1： 设置参数，生成sign
    	 */
    	long time = System.currentTimeMillis();
    	// The sign is the MD5 of the formatted text with the time appended directly. For example,
    	// time 12345 hashes the formatted string followed by "12345". The same time variable must
    	// be sent as the time parameter, so both values come from one read of the clock.
    	String signString = String.format("YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX", gameId);
    	String sign = MD5.getMD5String(signString+time);
    	// Values are joined without URL encoding, so gameId, version and agentId go out exactly as
    	// given.
    	String parameter = "sign="+sign+"&time="+time+"&do=update&appid="+gameId+"&version="+version+"&agent_id="+agentId;
    	/**
    	 * 2：返回数据
    	 */
        String uri = "http://www.gamehub.example/user/sdk_passport.php";
    	HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.POST);
    	
        // Lets a failed call surface as an exception from transformsException before the result
        // text is parsed, so parsing only runs on a result it accepted.
        transformsException(callResult);
        ZtNewAppVersionInfo newAppVersionInfo = (ZtNewAppVersionInfo) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(ZtNewAppVersionInfo.class), callResult.result);
        // Only a non-empty key is handed to constructPrivateKey. A null or empty key skips that
        // call, so any key already set up stays in place.
        if(!TextUtils.isEmpty(newAppVersionInfo.getKey())){
        	ApplicationContext.shareContext().constructPrivateKey(newAppVersionInfo.getKey());
        }
        return newAppVersionInfo;
    }
    
    /**
     * Synchronized on the shared instance. It therefore queues behind getGameCoinInfo and
     * getGiftCodeData as well as other calls to itself.
     */
    public synchronized ShowPopImgData getShowPopImgData(String gameId, String deviceId) throws Exception {
    	
    	/**
    	 * 1： 设置参数，生成sign
    	 */
		long time = System.currentTimeMillis();
    	String signString = String.format("YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX", gameId);
    	String sign = MD5.getMD5String(signString+time);
    	// Uses do=news and also sends the OS and SDK version. Unlike checkAppUpdate, the request
    	// below is a GET.
    	String parameter = "sign="+sign+"&time="+time+"&do=news&os=android&appid="+gameId+"&device_id="+deviceId
    			+"&android_version="+Constants.SDK_VERSION;
    	Log.i("gamesdk", "parameter : "+parameter);
        /**
    	 * 2：返回数据
    	 */
        String uri = "http://www.gamehub.example/user/sdk_passport.php";
    	HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.GET);
    	
        transformsException(callResult);
        ShowPopImgData showPopImgData = (ShowPopImgData) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(ShowPopImgData.class), callResult.result);
        return showPopImgData;
    }
    
    /**
     * Returns at once; the request runs on a new thread and its outcome arrives at msgReadHandler.
     * Only userName is Uri-encoded here; the ids, session and notice id are sent raw.
     */
    public void getMsgIsAlreadyRead(final String gameId, final String deviceId, final Handler msgReadHandler, 
    					final int successCode, final int errorCode, final String sessionId, final String noticeId,
    					final String userName, final String uid){
    	 new Thread(new Runnable() {
    		
             @Override
             public void run() {
            	/**
             	 * 1： 设置参数，生成sign
             	 */
                 long time = System.currentTimeMillis();
         		String signString = String.format("YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX", gameId);
         		String sign = MD5.getMD5String(signString+time);
         		String parameter = "sign="+sign+"&time="+time+"&do=notice_read&os=android&from=u8&appid="+gameId
         							+"&device_id="+deviceId+"&notice_id="+noticeId +
         							"&phpsessid="+sessionId+"&username="+Uri.encode(userName)+"&userid="+uid+"&android_version="+Constants.SDK_VERSION;
         		
         		/**
             	 * 2：返回数据
             	 */
         		String uri = "http://www.gamehub.example/user/sdk_passport.php";
         		HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.GET);
         		
         		/**
         		 * 3： 向Handler发送消息，通知UI刷新数据
         		 */
         		Message msg = msgReadHandler.obtainMessage();
                 // The Message was obtained before parsing so that both outcomes fill the same
                 // object. On failure its obj is left as obtained and only what is changed.
                 try {
    				transformsException(callResult);
    				
    				AlreadyReadJBean jBean = (AlreadyReadJBean) JsonUtility.createStrongObjectFromJSON(
                             ReflectionUtils.discoverType(AlreadyReadJBean.class), callResult.result);
    	        	Log.i("gamesdk", "AlreadyReadJBean : "+jBean);
    	            
    	            msg.what = successCode;
    	            msg.obj = jBean;
    			} catch (Exception e) {
    				msg.what = errorCode;
    				// Sends inside the catch and then returns, so the Message is sent exactly
    				// once. Android rejects a Message that is queued a second time while it is
    				// still in use.
    				msgReadHandler.sendMessage(msg);
    				e.printStackTrace();
    				return;
    			} 
                 // Reached only on success, with what set to successCode and obj set to the parsed
                 // bean.
                 msgReadHandler.sendMessage(msg);
                 
             } 
    	 }).start();
    }
    
    /**
     * Same thread-and-Handler pattern as getMsgIsAlreadyRead, but with do=notice and no notice id.
     * The failure path does not print the stack trace.
     */
    public void getMsgData(final String gameId, final String deviceId, final Handler msgHandler, 
			final int successCode, final int errorCode, final String sessionId,
			final String userName, final String uid){
    	
	   	 new Thread(new Runnable() {
	            @Override
	            public void run() {
	           	/**
	            	 * 1： 设置参数，生成sign
	            	 */
	                long time = System.currentTimeMillis();
	        		String signString = String.format("YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX", gameId);
	        		String sign = MD5.getMD5String(signString+time);
	        		String parameter = "sign="+sign+"&time="+time+"&do=notice&os=android&from=u8&"
	        						+ "appid="+gameId +"&device_id="+deviceId
	        						+"&phpsessid="+sessionId+"&username="+Uri.encode(userName)+"&userid="+uid+"&android_version="+Constants.SDK_VERSION;
	        		
	        		/**
	            	 * 2：返回数据
	            	 */
	        		String uri = "http://www.gamehub.example/user/sdk_passport.php";
	        		HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.GET);
	        		
	        		/**
	        		 * 3： 向Handler发送消息，通知UI刷新数据
	        		 */
	        		Message message = msgHandler.obtainMessage();
	                try {
	        			transformsException(callResult);
	        			MsgFragmentJBean msgFragmentJBean = (MsgFragmentJBean) JsonUtility.createStrongObjectFromJSON(
	                            ReflectionUtils.discoverType(MsgFragmentJBean.class), callResult.result);
		            	Log.i("gamesdk", "msg : "+msgFragmentJBean);
		            	message.what = successCode;
	                    message.obj = msgFragmentJBean;
	        		} catch (Exception e) {
	        			message.what = errorCode;
	                    msgHandler.sendMessage(message);
	        			return;
	        		}  
	                msgHandler.sendMessage(message);
	            } 
	   	 }).start();
   }
    
	/**
	 * Has no session or user fields, because do=gamelist only needs the game and device. The
	 * parsed DownLoadFragmentJBean goes to suggestHandler.
	 */
	public void getDownLoadData(final String gameId, final String deviceId, final Handler suggestHandler, final int successCode, final int errorCode){
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				/**
				 * 1： 设置参数，生成sign
				 */
				long time = System.currentTimeMillis();
		    	String signString = String.format("YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX", gameId);
		    	String sign = MD5.getMD5String(signString+time);
		    	String parameter = "sign="+sign+"&time="+time+"&do=gamelist&os=android&from=u8&"
		    					+ "appid="+gameId +"&device_id="+deviceId+"&android_version="+Constants.SDK_VERSION;
				
				/**
				 * 2：返回数据
				 */
				String uri = "http://www.gamehub.example/user/sdk_passport.php";
	        	HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.GET);
	        	
	    		/**
	    		 * 3： 向Handler发送消息，通知UI刷新数据
	    		 */
	    		Message msg = suggestHandler.obtainMessage();
	            try {
					transformsException(callResult);
					DownLoadFragmentJBean bean = (DownLoadFragmentJBean) JsonUtility.createStrongObjectFromJSON(
			                 ReflectionUtils.discoverType(DownLoadFragmentJBean.class), callResult.result);
			        msg.what = successCode;
			        msg.obj = bean;   
	    		} catch (Exception e) {
	    			msg.what = errorCode;
	                suggestHandler.sendMessage(msg);
	    			return;
	    		}  
	            suggestHandler.sendMessage(msg);
                
			}
		}).start();
    }
	
	/**
	 * Posts to a different endpoint, game.php, with do=gamecode. The raw call result is logged
	 * before it is checked.
	 */
	public void getGiftData(final String gameId, final String deviceId, final Handler giftHandler, 
			final int successCode, final int errorCode, final String sessionId,
			final String userName, final String uid){
    	
	   	 new Thread(new Runnable() {
	            @Override
	            public void run() {
	           	/**
	            	 * 1： 设置参数，生成sign
	            	 */
	                long time = System.currentTimeMillis();
	        		String signString = String.format("YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX", gameId);
	        		String sign = MD5.getMD5String(signString+time);
	        		String parameter = "sign="+sign+"&time="+time+"&do=gamecode&os=android&from=u8&"
	        						+ "appid="+gameId +"&device_id="+deviceId
	        						+"&phpsessid="+sessionId+"&username="+Uri.encode(userName)+"&userid="+uid
	        						+"&android_version="+Constants.SDK_VERSION;

	        		/**
	            	 * 2：返回数据
	            	 */
	        		String uri = "http://www.gamehub.example/api/sdk/game.php";
	        		HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.GET);
	        		Log.i("gamesdk", "---result : "+callResult);
	        		/**
	        		 * 3： 向Handler发送消息，通知UI刷新数据
	        		 */
	        		Message msg = giftHandler.obtainMessage();
	                try {
	        			transformsException(callResult);
	        			GiftFragmentJBean jBean = (GiftFragmentJBean) JsonUtility.createStrongObjectFromJSON(
	                             ReflectionUtils.discoverType(GiftFragmentJBean.class), callResult.result);
		            	msg.what = successCode;
	                    msg.obj = jBean;
	        		} catch (Exception e) {
	        			msg.what = errorCode;
	        			giftHandler.sendMessage(msg);
	        			return;
	        		}  
	                giftHandler.sendMessage(msg);
	            } 
	   	 }).start();
   }
	
	/**
	 * The synchronized lock only covers creating and starting the thread. The request itself runs
	 * after the lock is released, so several of these requests can overlap.
	 */
	public synchronized void getGiftCodeData(final String gameId, final String deviceId, 
			final String cid, final String sessionId, final Handler popHandler, 
			final int successCode, final int errorCode, final String userName, final String uid){
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				/**
				 * 1： 设置参数，生成sign
				 */
				long time = System.currentTimeMillis();
		    	String signString = String.format("YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX", gameId);
		    	String sign = MD5.getMD5String(signString+time);
		    	// The cid argument is sent under the name hd, together with the session and the
		    	// encoded user name.
		    	String parameter = "sign="+sign+"&time="+time+"&do=get_gamecode&os=android&from=u8&"
		    					+ "appid="+gameId +"&device_id="+deviceId
		    					+"&hd="+cid+"&phpsessid="+sessionId+"&username="+Uri.encode(userName)+"&userid="+uid
		    					+"&android_version="+Constants.SDK_VERSION;
		    	
				/**
				 * 2：返回数据
				 */
		    	String uri = "http://www.gamehub.example/api/sdk/game.php";
	        	HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.GET);
	        	
	    		/**
	    		 * 3： 向Handler发送消息，通知UI刷新数据
	    		 */
	    		Message msg = popHandler.obtainMessage();
	            try {
					transformsException(callResult);
					GiftCodeJBean jBean = (GiftCodeJBean) JsonUtility.createStrongObjectFromJSON(
			                 ReflectionUtils.discoverType(GiftCodeJBean.class), callResult.result);
			        msg.what = successCode;
			        msg.obj = jBean;
	    		} catch (Exception e) {
	    			msg.what = errorCode;
	    			popHandler.sendMessage(msg);
	    			e.printStackTrace();
	    			return;
	    		}  
	            popHandler.sendMessage(msg);
                
			}  
		}).start();
    }
	
	/**
	 * Blocking POST with do=getprivkey that returns only the pri_k2 field of the parsed result.
	 * Unlike checkAppUpdate, nothing is stored in ApplicationContext.
	 */
	public String getPrivateKey(String gameId) throws Exception{
		
		/**
    	 * 1： 设置参数，生成sign
    	 */
		long time = System.currentTimeMillis();
    	String signString = String.format("YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX", gameId);
    	String sign = MD5.getMD5String(signString+time);
    	String parameter = "sign="+sign+"&time="+time+"&do=getprivkey&os=android&appid="+gameId;
    	
    	/**
    	 * 2：返回数据
    	 */
    	String uri = "http://www.gamehub.example/user/sdk_passport.php";
    	HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.POST);
    	transformsException(callResult);
    	PrivateKeyResult privateKeyResult = (PrivateKeyResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(PrivateKeyResult.class), callResult.result);
        
    	return privateKeyResult.getPri_k2();
	}
	
	public synchronized CoinInfo getGameCoinInfo(String gameId) throws Exception{
		
		/**
    	 * 1： 设置参数，生成sign
    	 */
		long time = System.currentTimeMillis();
    	String signString = String.format("YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX", gameId);
    	String sign = MD5.getMD5String(signString+time);
    	// Carries the same sign and time as the other requests, but with the fields in another
    	// order. It goes by GET to the pay endpoint.
    	String parameter = "do=gameInfo&os=android&appid="+gameId + "&time="+time + "&sign="+sign;
    	
    	/**
    	 * 2：返回数据
    	 */
    	Log.i("gamesdk", "getGameCoinInfo parameter : "+parameter);
        String uri = "http://www.gamehub.example/pay/sdk/index.php";
    	HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.GET);
    	Log.i("gamesdk", "result.result : "+callResult.result);
    	transformsException(callResult);
    	// Parses the text a second time only to read ret before building CoinInfo.
    	JSONObject jsonObject = new JSONObject(callResult.result);
    	// optString gives "" when ret is absent, so a missing ret, or a value such as "0", makes
    	// this method return null. Callers must check for null as well as catch exceptions.
    	if(!jsonObject.optString("ret").equals("1")){
    		return null;
    	}
        CoinInfo coinInfo = (CoinInfo) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(CoinInfo.class), callResult.result);
        
    	return coinInfo;
	}
	
	/**
     * 创建游戏账号
     * 
     * @param params
     *            :注册参数（appid、agent_id、placeid、cplaceid、adid、server_id）
     * 
     * **/
    public FastRegResult getRandomAccount(HashMap<String, String> params) throws Exception {
    	/**
    	 * 1： 设置参数，生成sign
    	 */
    	long time = System.currentTimeMillis();
    	// A missing "appid" entry formats as the text "null", both in the sign and in the appid
    	// parameter. The same happens with the other keys read from params.
    	String signString = String.format("YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX", params.get("appid"));
    	String sign = MD5.getMD5String(signString+time);
    	// reg_type is fixed at 1, and uuid comes from encryptUDID. The map supplies the agent,
    	// place, ad and server fields.
    	String parameter = "sign="+sign+"&time="+time+"&do=fastreg&os=android&agent_id="+params.get("agent_id")+"&placeid=" + params.get("placeid") 
                + "&cplaceid=" + params.get("cplaceid") + "&adid=" + params.get("adid") + "&appid="
                + params.get("appid") + "&server_id=" + params.get("server_id") + "&reg_type=1" + "&uuid=" + encryptUDID()
                +"&android_version="+Constants.SDK_VERSION;

    	/**
    	 * 2：返回数据
    	 */
    	Log.i("gamesdk", "getRandomAccount : parameter : "+parameter);
    	String uri = "http://www.gamehub.example/user/sdk_passport.php";
    	HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.POST);
    	
    	transformsException(callResult);
        FastRegResult fastRegResult = (FastRegResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(FastRegResult.class), callResult.result);
        return fastRegResult;
    }
    
    /**
     * 上传设备信息
     * 
     * **/
    public int uploadBaseInfo(HashMap<String, String> params, String phpsessId) throws Exception {
    	
    	/**
    	 * 1： 设置参数，生成sign
    	 */
    	String signString = params.get("imei");
    	// This sign has no time in it. The same IMEI therefore always gives the same sign, and a
    	// null IMEI is hashed as "null" plus the key.
    	String sign = MD5.getMD5String(signString+UPLOAD_KEY);
    	
    	String parameter = "do=device&sign="+sign+"&IMEI=" + params.get("imei") 
				  +"&agent_id=" + params.get("agent_id")
                + "&networkType=" + params.get("networkType")
                + "&cpuHz=" + params.get("cpuHz") 
                + "&cpuCores=" + params.get("cpuCores")
                + "&totalMemory=" + params.get("totalMemory")
                + "&ipAdress=" + params.get("ipAdress")
                + "&androidVersion=" + params.get("androidVersion")
                + "&placeid=" + params.get("placeid")
                + "&cplaceid=" + params.get("cplaceid")
                + "&adid=" + params.get("adid")
                + "&uuid="+ encryptUDID()
                + "&phpsessid=" + phpsessId
                +"&android_version="+Constants.SDK_VERSION;
    	Log.i("gamesdk", "uploadBaseInfo : agent_id : "+params.get("agent_id"));
    	
    	/**
    	 * 2：返回数据
    	 */
    	String uri = "http://www.gamehub.example/user/sdk_passport.php";
    	HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.POST);
    	
    	transformsException(callResult);
    	// The response body must be a bare integer such as "1". Any JSON text, or text with
    	// surrounding spaces, makes parseInt throw NumberFormatException.
    	return Integer.parseInt(callResult.result);
    }
    
    /**
	 * 获取官网URL
	 */
    public BBSUrl getBBSUrl(String gameId) throws Exception {
    	// The query sits in the URI itself and the body is null. This is the only request here
    	// besides zhtUpdate with no sign or time.
    	String uri = "http://www.gamehub.example/user/sdk_passport.php?do=bbsUrl&appid="+gameId;
        HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", null, HttpUtility.HttpMethod.GET);
        transformsException(callResult);
        BBSUrl bbsUrl = (BBSUrl) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(BBSUrl.class), callResult.result);
        return bbsUrl;
    }
    
    /**
     * 上传游戏角色数据至服务器
     */
    public void upDataToServer(final int dataType ,final String appId, final String mType, final String serverID,
    								   final String serverName, final String userId, final String roleId, 
    								   final String roleName, final String roleLevel, final String moneyNum){
    	// Fire-and-forget: no Handler, no return value, and the response is never checked.
    	new Thread(new Runnable() {
    		// Taken in seconds when the Runnable is built on the calling thread, not when run
    		// starts. For example, 12345678 ms becomes 12345.
    		final  long time = System.currentTimeMillis()/1000;
			@Override
			public void run() {
				// This sign has its own shape, appId + time + mType joined as text. For example,
				// appId "7", time 12345 and mType "2" hash "7123452".
				String sign = MD5.getMD5String(appId+time+mType);
				// Only serverName and roleName are Uri-encoded; the ids, level and money amount
				// are sent raw.
				String parameter = "sign="+sign+"&time="+time+"&dataType="+dataType+"&appid="+appId+"&mtype="+mType
						+ "&serverID="+ serverID + "&serverName="+Uri.encode(serverName) + "&userid="+userId + "&roleID="+roleId
						+"&roleName="+Uri.encode(roleName)+"&roleLevel="+roleLevel+"&moneyNum="+moneyNum;
				
				Log.i("updata", "parameter = "+parameter);
				// The returned HttpCallResult is discarded, so a failed upload goes unnoticed.
				callHttpRequestAndResponse("http://msdk.gamehub.example/getUserInfo.php", "utf8", parameter, HttpUtility.HttpMethod.POST);
			
			}
		}).start();
    }
    
    public String fcm(String appid, String realName, String idCard){
    	
    	// Unlike the other format-based signs, this time is in seconds. The sign and the time
    	// parameter both use this seconds value.
    	long time = System.currentTimeMillis()/1000;
		String signString = String.format("YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX", appid);
		String sign = MD5.getMD5String(signString+time);
    	// The session id is read from ZtBaseInfo.gSessionObj, so a session object must exist
    	// before this is called. idCard and realName are not URL-encoded.
    	String parameter = "sign="+sign+"&time="+time+"&idcard="+idCard+"&truename="+realName+"&do=setFcm&appid="+appid+"&phpsessid="+ZtBaseInfo.gSessionObj.getSessionid()
    			+"&android_version="+Constants.SDK_VERSION;
		Log.i("gamesdk", "fcm appid: "+appid);	
		String uri = "http://www.gamehub.example/user/sdk_passport.php";				
		HttpCallResult callResult = callHttpRequestAndResponse(uri, "utf8", parameter, HttpUtility.HttpMethod.POST);
		// Failures are caught and printed here rather than thrown. The method returns the raw
		// response text on success and null on any exception from transformsException.
		try {
			transformsException(callResult);
			Log.i("gamesdk", "fcm result: "+callResult.result);
			return callResult.result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }

	/**
	 * Posts a fixed tracking record (ref=deeplink, step=6, cplaceid=0) on a background thread. The
	 * agent, site and game ids are filled in from the arguments.
	 */
	public void zhtUpdate(final String agentId, final String siteId, final String gameId) {
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				String uri = "http://stats.gamehub.example/index.html?";
		    	String parameter = "ref=deeplink&referer=&uid="+agentId+"&gid="+gameId+"&aid=&sid="+siteId
	    			+"&rand=1&type=1&step=6&cplaceid=0";	
		    	
		    	Log.i("gamesdk", "zht parameter : "+parameter);    		
				// The query is appended to the URI and the body is empty, and the result is
				// ignored.
				callHttpRequestAndResponse(uri+parameter, "utf8", "", HttpUtility.HttpMethod.GET);
		    	}
		}).start();
	}  
}
