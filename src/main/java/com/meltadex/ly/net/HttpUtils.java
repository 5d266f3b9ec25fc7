/*
 * Static helpers for driving a camera over HTTP: a table of command URLs, each the base address
 * plus a custom=1&cmd=... query, and methods that send GET, POST or DELETE requests and return the
 * response body as a string, or decode an image into a Bitmap. Callers take a constant, append a
 * value where it ends in par= or str=, and pass it to a submit method. Failures are printed and
 * mostly become an empty string, but submitGetData and getbitmap give null. All fields are static
 * and public ones can be reassigned; url is overwritten by each submitPostData call.
 */
package com.meltadex.ly.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	private static String Tag="HttpUtils";
	/**
	 * Shared by all callers of submitPostData, which assigns it on every call; the GET methods use
	 * their own locals instead.
	 */
	private static URL url = null;
	/**
	 * Read once when the class loads, from the camera.address system property, falling back to the
	 * built-in default when the property is unset.
	 */
	public static String CAMERA_ADDRESS=System.getProperty("camera.address", "192.168.1.254");
	/**
	 * This and every URL below are concatenated during class initialisation, so reassigning
	 * CAMERA_ADDRESS afterwards leaves them pointing at the old host.
	 */
	public static String HTTP_URL="http://"+CAMERA_ADDRESS+"/";
	public static String RTSP_URL="rtsp://"+CAMERA_ADDRESS+"/xxxx.mov";
	/**
	 * Each command is the base URL plus custom=1 and a cmd code; paired constants such as
	 * RecordStart and RecordStop differ only in par=1 versus par=0.
	 */
	public static String Captrue=HTTP_URL+"?custom=1&cmd=1001";
	public static String RecordStart=HTTP_URL+"?custom=1&cmd=2001&par=1";
	public static String RecordStop=HTTP_URL+"?custom=1&cmd=2001&par=0";
	/**
	 * Same string as OpenMic, and AudioStop matches CloseMic, so either name sends the same
	 * request.
	 */
	public static String AudioStart=HTTP_URL+"?custom=1&cmd=2007&par=0";
	public static String AudioStop=HTTP_URL+"?custom=1&cmd=2007&par=1";
	public static String GetRecordTime=HTTP_URL+"?custom=1&cmd=2016";
	public static String GetRecordState=HTTP_URL+"?custom=1&cmd=2024";
	public static String GetAudioStatus=HTTP_URL+"?custom=1&cmd=2021";
	public static String ChangeModeCaptrue=HTTP_URL+"?custom=1&cmd=3001&par=0";
	public static String ChangeModeRecord=HTTP_URL+"?custom=1&cmd=3001&par=1";
	public static String ChangeModeBackPlay=HTTP_URL+"?custom=1&cmd=3001&par=2";
	public static String PreviewStart=HTTP_URL+"?custom=1&cmd=2015&par=1";
	public static String PreviewStop=HTTP_URL+"?custom=1&cmd=2015&par=0";
	public static String FileList=HTTP_URL+"?custom=1&cmd=3015";
	public static String GetSDFull=HTTP_URL+"?custom=1&cmd=2009";
	//缩略图参数，接在文件路径之后
	public static String GetThumbnail="?custom=1&cmd=4001";
	public static String GetVersion=HTTP_URL+"?custom=1&cmd=3012";
	/**
	 * Uses the same cmd code as Cmd.QUERY_CUR_STATUS (3014).
	 */
	public static String GetCurrentStatus=HTTP_URL+"?custom=1&cmd=3014";
	/**
	 * Ends in par=, so it is incomplete on its own; the caller appends the value, and the same
	 * holds for every constant ending in par= or str=.
	 */
	public static String SetRecordSize=HTTP_URL+"?custom=1&cmd=2002&par=";
	public static String SetCaptureSize=HTTP_URL+"?custom=1&cmd=1002&par=";
	public static String SetCyclicRecord=HTTP_URL+"?custom=1&cmd=2003&par=";
	public static String SetLanguage=HTTP_URL+"?custom=1&cmd=3008&par=";
	public static String SetGSensor=HTTP_URL+"?custom=1&cmd=2011&par=";
	public static String Format=HTTP_URL+"?custom=1&cmd=3010&par=1";
	public static String SetDate=HTTP_URL+"?custom=1&cmd=3005&str=";
	public static String SetTime=HTTP_URL+"?custom=1&cmd=3006&str=";
	public static String ShowData=HTTP_URL+"?custom=1&cmd=2008&par=1";
	public static String CloseData=HTTP_URL+"?custom=1&cmd=2008&par=0";
	public static String ShowSsid=HTTP_URL+"?custom=1&cmd=3034&par=0";
	public static String CloseShowSsid=HTTP_URL+"?custom=1&cmd=3034&par=1";
	public static String OpenMic=HTTP_URL+"?custom=1&cmd=2007&par=0";
	public static String CloseMic=HTTP_URL+"?custom=1&cmd=2007&par=1";
	public static String UpdateHardWare=HTTP_URL+"?custom=1&cmd=3013";
	public static String FactoryDefault=HTTP_URL+"?custom=1&cmd=3011";
	public static String FreeMemory=HTTP_URL+"?custom=1&cmd=3017";
	public static String TotalMemory=HTTP_URL+"?custom=1&cmd=3028";
	//录像中拍照
	public static String CaptureWithRecord=HTTP_URL+"?custom=1&cmd=1004";
	//删除一个文件
	public static String DeleteOneFile=HTTP_URL+"?custom=1&cmd=4003&str=";
	//点击wifi设置ssid
	public static String SetWifi=HTTP_URL+"?custom=1&cmd=3003&str=";
	//设置wifi密码
	public static String SetWifiPwd=HTTP_URL+"?custom=1&cmd=3004&str=";
	//切换wifi重新连接
	public static String ReconnectWifi=HTTP_URL+"?custom=1&cmd=3018";
	//锁定文件
	public static String LockFile=HTTP_URL+"?custom=1&cmd=3032&str=";
	//设置循环录像
	public static String CycleRecord=HTTP_URL+"?custom=1&cmd=3033&par=";
	//开启hdr高宽动态
	public static String OpenHdr=HTTP_URL+"?custom=1&cmd=2004&par=1";
	//关闭hdr高宽动态
	public static String CloseHdr=HTTP_URL+"?custom=1&cmd=2004&par=0";
	//开启停车监控
	public static String DetectionStart=HTTP_URL+"?custom=1&cmd=2020&par=0";
	//关闭停车监控
	public static String DetectionStop=HTTP_URL+"?custom=1&cmd=2020&par=1";
	//运动检测等级
	public static String MotionLevel=HTTP_URL+"?custom=1&cmd=3031&par=";
	//运动检测时间
	public static String MotionTime=HTTP_URL+"?custom=1&cmd=3029&par=";
	//开启运动检测
	public static String MotionDetectionStart=HTTP_URL+"?custom=1&cmd=2006&par=1";
	//关闭运动检测
	public static String MotionDetectionStop=HTTP_URL+"?custom=1&cmd=2006&par=0";
	//帧率高低
	public static String FrameRateLevel=HTTP_URL+"?custom=1&cmd=2019&par=";
	//心跳包
	public static String HeartJump=HTTP_URL+"?custom=1&cmd=3036&par=0";
	//是否在使用中检测
	public static String CheckIsUse=HTTP_URL+"?custom=1&cmd=3035";
	//获取电池电量
	public static String GetBattery=HTTP_URL+"?custom=1&cmd=3019";
	
	/**
	 * Same cmd as ShowData and CloseData but without a par value.
	 */
	public static String testshowtime=HTTP_URL+"?custom=1&cmd=2008";

	/**
	 * Post数据的提交
	 * @param URL_PATH
	 * @param params
	 * @param encode
	 * @return
	 */
	public static String submitPostData(String URL_PATH,String params, String encode) {
		System.out.println(URL_PATH+"..");
		// Encoded with the platform default charset; the encode argument is only sent as the
		// Charset request header and never used to encode the body.
		byte[] data = params.getBytes();
		try {
			url = new URL(URL_PATH);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(5000);// 连接超时 单位毫秒
			httpURLConnection.setDoInput(true);// 打开输入流，以便从服务器获取数据
			httpURLConnection.setDoOutput(true);// 打开输出流，以便向服务器提交数据
			httpURLConnection.setRequestMethod("POST");// 设置以POST方式
			httpURLConnection.setRequestProperty("Charset", encode);
			httpURLConnection.setUseCaches(false);// Post 请求不能使用缓存
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(data);
			InputStream inptStream;
			// Only 200 and 201 have their body read; any other status falls through to the
			// empty-string return.
			int response = httpURLConnection.getResponseCode();
			if (response == 200 || response == 201) {
				inptStream = httpURLConnection.getInputStream();
				return dealResponseResult(inptStream);
			}
		} catch (Exception e) {
			// Any failure, including a connect timeout after 5000 ms or a malformed URL, is
			// printed and ends in "".
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the response until it ends, up to 51,200 bytes (1024 * 50); a longer response is cut
	 * there. An empty response gives "", and so does any exception.
	 */
	public static String submitGetDataLoop(URL url) {
		String result = null;
		try {
			HttpURLConnection rulConnection = (HttpURLConnection) url.openConnection();
			if (rulConnection != null) {
				rulConnection.setDoInput(true);
				rulConnection.setConnectTimeout(5000);
				rulConnection.setRequestMethod("GET");
				rulConnection.setRequestProperty("accept", "*//*");
				rulConnection.getRequestProperty("location");
				// getResponseCode sends the request and waits for the status, so the connect()
				// call after it does nothing further; a status of 400 or above makes
				// getInputStream throw and lands in the catch.
				rulConnection.getResponseCode();
				rulConnection.connect();// 表示连接
				InputStream in = rulConnection.getInputStream();// 输入流
				byte[] buffer = new byte[1024 * 50];
				result = "";
				// 读到流结束或缓冲区满为止
				int i = 0, n;
				// read returns -1 at end of stream, which fails the > 0 test and ends the loop;
				// e.g. a 60,000-byte reply arriving as 30,000 then 21,200 bytes fills the buffer
				// at i = 51,200 and stops without reading the rest.
				while (i < buffer.length && (n = in.read(buffer, i, buffer.length - i)) > 0) {
					i += n;
				}
				// An empty body closes the stream and returns the "" set above; otherwise the
				// bytes read are decoded with the platform default charset.
				if (i <= 0) {
					rulConnection.disconnect();
					in.close();
				} else {
					result = new String(buffer, 0, i);
				}
				return result;
			}
		} catch (Exception e) {
			// Prints null if the failure came before result was set to "", otherwise prints the
			// empty string.
			System.out.println("................" + result);
		}
		return "";
	}

	/**
	 * Works like submitGetDataLoop but takes the URL as a string, so a malformed URL ends in the
	 * catch and returns "".
	 */
	public static String submitGetDataFile(String URL_PATH) {
		String result = null;
		try {
			URL rul = new URL(URL_PATH);
			HttpURLConnection rulConnection = (HttpURLConnection) rul.openConnection();
			if (rulConnection != null) {
				rulConnection.setDoInput(true);
				rulConnection.setConnectTimeout(5000);
				rulConnection.setRequestMethod("GET");
				rulConnection.setRequestProperty("accept", "*//*");
				rulConnection.getRequestProperty("location");
				rulConnection.getResponseCode();
				rulConnection.connect();// 表示连接
				InputStream in = rulConnection.getInputStream();// 输入流
				// The buffer is 1024 * 1000 * 5 = 5,120,000 bytes and is filled until the response
				// ends, however many packets it comes in. A longer listing is cut there.
				byte[] buffer = new byte[1024 * 1000 * 5];
				result = "";
				// 读到流结束或缓冲区满为止
				int i = 0, n;
				while (i < buffer.length && (n = in.read(buffer, i, buffer.length - i)) > 0) {
					i += n;
				}
				if (i <= 0) {
					rulConnection.disconnect();
					in.close();
				} else {
					result = new String(buffer, 0, i);
				}
				// Prints the whole body, which can be up to the full buffer size.
				System.out.println(result);
				return result;
			}
		} catch (Exception e) {
			System.out.println("................" + result);
		}
		return "";
	}
	/**
	 * Get数据的提交
	 * @param urlpath
	 * @return
	 */
	public static String submitGetData(String urlpath) {
		String flag = null;
		try {
			System.out.println(urlpath);
			URL url = new URL(urlpath);
			HttpURLConnection rulConnection = (HttpURLConnection) url.openConnection();
			if (rulConnection != null) {
				rulConnection.setDoInput(true);
				// Uses a shorter 3000 ms connect timeout than the other GET helpers.
				rulConnection.setConnectTimeout(3000);
				rulConnection.setRequestMethod("GET");
				rulConnection.setRequestProperty("accept", "*//*");
				rulConnection.getRequestProperty("location");
				rulConnection.getResponseCode();
				rulConnection.connect();// 连接
				InputStream in = rulConnection.getInputStream();// 获取输入流
				// The buffer is 1024 * 500 = 512,000 bytes and is filled until the response ends.
				byte[] buffer = new byte[1024 * 500];
				String result = "";
				// 读到流结束或缓冲区满为止
				int i = 0, n;
				while (i < buffer.length && (n = in.read(buffer, i, buffer.length - i)) > 0) {
					i += n;
				}
				if (i <= 0) {
					rulConnection.disconnect();
					in.close();
				} else {
					result = new String(buffer, 0, i);
				}
				System.out.println(result);
				return result;
			} else {
				return "";
			}

		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// flag is never assigned, so any exception returns null rather than ""; callers can tell a
		// failed request from an empty reply.
		return flag;
	}

	
	/**
	 * Uses Apache HttpClient with a fresh client per call and no timeout set; only status 200
	 * returns the body, every other status or an I/O error gives "".
	 */
	public static String submitGetData_(String URL_PATH) {
		// 建立HTTP GET联机
		HttpGet httpRequest = new HttpGet(URL_PATH);
		// 取得HTTP响应
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			// 若HTTP请求成功(状态码为200)取得字符串
			HttpResponse httpResponse = client.execute(httpRequest);
			int response = httpResponse.getStatusLine().getStatusCode();
			System.out.println(response);
			if (response == 200) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch ( ClientProtocolException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		return "";
	}

	public static String submitDelData(String URL_PATH, String params) {
		DefaultHttpClient client = new DefaultHttpClient();

		// Only the connect phase is limited to 6000 ms; reading the response has no timeout here.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 6000);
		try {
			// params is appended as-is with no separator, so the caller must supply any ? or path
			// part it needs.
			HttpDelete del = new HttpDelete(URL_PATH + params);
			HttpResponse response = client.execute(del);
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity());
			} else {
				// Non-200 statuses print this fixed message and fall through to "".
				System.out.println("\u95ba\u5906\u665d\u934b\u70b5\u656e\u701b\u6a3a\u7dde\u93c9\u582b\u5049\u889d");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	//Post返回流的处理
	public static String dealResponseResult(InputStream inputStream) {
		String resultData = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			// Copies 1024 bytes at a time until -1; an IOException partway keeps whatever was
			// copied before it.
			while ( ( len = inputStream.read(data)) != -1 ) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		// Decoded with the platform default charset; an empty stream yields "".
		resultData = new String(byteArrayOutputStream.toByteArray());
		return resultData;
	}

	/**
	 * No timeouts are set; returns null on an IOException or when BitmapFactory cannot decode the
	 * stream.
	 */
	public static Bitmap getbitmap(String imageUri) {
		Log.v(Tag, "getbitmap:" + imageUri);
		// 从网络地址加载图片
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(imageUri);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			Log.v(Tag, "image download finished." + imageUri);
		} catch ( IOException e ) {
			e.printStackTrace();

		}
		return bitmap;
	}
}
