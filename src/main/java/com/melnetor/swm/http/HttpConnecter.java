/*
 * Runs HttpTask requests over HttpURLConnection. execute sends an UploadTask as a multipart POST
 * and routes other tasks by GET or POST. A 200 body goes to task.parseRspBody, and any other code
 * goes to onServerError. On IOException the request is retried through recursion after a pause, up
 * to two times, and then onNetException is called. retryTimes is per-instance state reset at the
 * end of execute, and getConnector returns a new instance on each call.
 */
package com.melnetor.swm.http;

import com.melnetor.swm.common.WLog;
import com.daltenex.utils.RC4R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * http请求工具类
 */

public class HttpConnecter {

	private final static String TAG = "HttpConnecter";

	private String twoHyphens = "--"; // 固定的分隔符

	private String boundary = "******"; // 定义数据分隔线

	private String lineEnd = "\r\n";

	private final static String CHARSET = "UTF-8";

	/**
	 * Counts retries across the recursive calls for the current execute.
	 */
	private int retryTimes = 0;

	private HttpConnecter() {
	}

	public static HttpConnecter getConnector() {
		return new HttpConnecter();
	}

	public void execute(HttpTask task) throws Exception {
		if (task instanceof UploadTask) {
			uploadFile((UploadTask) task);
		} else {
			switch (task.getMethod()) {
			case GET:
				get(task);
				break;
			case POST:
				post(task);
				break;
			}
		}
		// The reset happens only on normal return; non-IO exceptions propagate and skip it.
		retryTimes = 0;
	}

	private void uploadFile(UploadTask task) throws Exception {
		WLog.i(TAG, "upload url:" + task.getUrl());
		HttpURLConnection conn = null;
		DataOutputStream output = null;
		try {
			conn = createConnection(task.getUrl());
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Set to 1200000 ms, which is 20 minutes, for both connect and read.
			conn.setConnectTimeout(1200000); // 超时
			conn.setReadTimeout(1200000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false); // post 方法不能使用缓存
			// 设置Http请求头
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			output = new DataOutputStream(conn.getOutputStream());
			// 参数部分
			writeFormFields(task, output);
			// 文件数据部分
			writeUploadData(task, output);
			// 写数据结束标志
			WLog.debug(twoHyphens + boundary + twoHyphens + lineEnd);
			// The closing delimiter; the leading CRLF ends the file part's data.
			output.writeBytes(this.lineEnd + this.twoHyphens + this.boundary
					+ this.twoHyphens + this.lineEnd);
			output.flush();
			int code = conn.getResponseCode();
			WLog.i(TAG, "post rsp code:" + code);
			if (code == 200) { // 成功
				String body = readStream(conn.getInputStream());
				WLog.i(TAG, "rsp body:" + body);
				task.parseRspBody(body);
			} else {
				task.onServerError();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The counter goes to 1 and then 2, so there are at most three attempts before
			// onNetException.
			if (retryTimes < 2) {
				retryTimes += 1;
				sleep(e);
				uploadFile(task);
			} else {
				task.onNetException();
			}
		} finally {
			if (output != null)
				output.close();
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 表单参数
	 */
	private void writeFormFields(UploadTask audioTask, DataOutputStream dos)
			throws IOException {
		// Each bodyKv entry becomes its own form part. Values are string-concatenated, so null is
		// written as "null".
		Iterator<String> it = audioTask.bodyKv.keySet().iterator();
		StringBuilder sb = new StringBuilder();
		while (it.hasNext()) {
			String key = it.next();
			sb.append(this.twoHyphens + this.boundary + this.lineEnd);
			sb.append("Content-Disposition: form-data; name=\"" + key + "\""
					+ this.lineEnd);
			sb.append(this.lineEnd);
			sb.append(audioTask.bodyKv.get(key) + this.lineEnd);
		}
		dos.writeBytes(sb.toString());
		dos.flush();
	}

	/**
	 * 文件数据部分
	 */
	private void writeUploadData(UploadTask audioTask, DataOutputStream dos)
			throws IOException {
		String fileName = "";
		String mime = audioTask.mimeType;
		// Only jpeg and mp3 get a timestamped filename; any other mime type sends an empty
		// filename.
		if (mime.equals("image/jpeg")) {
			fileName = System.currentTimeMillis() + ".jpg";
		} else if (mime.equals("audio/mp3")) {
			fileName = System.currentTimeMillis() + ".mp3";
		}
		StringBuilder sb2 = new StringBuilder();
		sb2.append(twoHyphens + boundary + lineEnd);
		sb2.append("Content-Disposition: form-data; name=\"file\"; filename="
				+ fileName + lineEnd);
		sb2.append("Content-Type:").append(mime).append(lineEnd);
		sb2.append(lineEnd);
		dos.writeBytes(sb2.toString());
		dos.flush();
		byte[] buf = new byte[8192];
		BufferedInputStream dis = null;
		// The whole payload is already in memory in data and is copied out in 8 KB chunks.
		dis = new BufferedInputStream(new ByteArrayInputStream(audioTask.data));
		int hasRead = 0;
		while ((hasRead = dis.read(buf)) != -1) {
			dos.write(buf, 0, hasRead);
		}
		dos.flush();
	}

	private void get(HttpTask task) throws Exception {
		String params = task.getParams();
		WLog.i(TAG, "get url:" + task.getUrl() + "?" + params);
		HttpURLConnection conn = null;
		try {
			// The query string is appended even when params is empty, leaving a trailing "?".
			conn = createConnection(task.getUrl() + "?" + params);
			int code = conn.getResponseCode();
			WLog.i(TAG, "get rsp code:" + code);
			if (code == 200) { // 成功
				String body = readStream(conn.getInputStream());
				WLog.i(TAG, "rsp body:" + body);
				task.parseRspBody(body);
			} else {
				task.onServerError();
			}
		} catch (IOException e) {
			WLog.e(TAG, e.getMessage(), e);
			// An ImDummyTask is never retried and goes straight to onNetException.
			if (retryTimes < 2 && !(task instanceof ImDummyTask)) {
				retryTimes += 1;
				sleep(e);
				get(task);
			} else
				task.onNetException();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void post(HttpTask task) throws Exception {
		String params = task.getParams();
		WLog.i(TAG, "req url:" + task.getUrl() + "?" + params);
		if (task instanceof SendMsgTask) {
			task.nameValuePair.put("thid", Thread.currentThread().getId());
		}
		HttpURLConnection conn = null;
		try {
			conn = createConnection(task.getUrl() + "?" + params);
			// A PushTask gets a 310000 ms read timeout, which is about 5 minutes 10 seconds. Its
			// connection is handed to the task through httpCon and is not disconnected in finally.
			if (task instanceof PushTask) { // push requet wait for 5min
											// rc4.
				conn.setReadTimeout(310000);
				((PushTask) task).httpCon = conn;
				conn.setRequestProperty("Connection", "Keep-Alive");
			}

			// push and send msg use rc4 to encrypt;
			byte[] postBody = task.getPostBody();
			// A null body means no output is written, and the request keeps HttpURLConnection's
			// default GET method.
			if (postBody != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				if (task instanceof SendMsgTask || task instanceof PushTask) {
					writeRc4(conn.getOutputStream(), postBody);
				} else {
					WLog.i(TAG, "postBody:" + postBody);
					writeStream(conn.getOutputStream(), postBody);
				}

			}
			int code = conn.getResponseCode();
			WLog.i(TAG, "rsp code:" + code);
			if (code == 200) { // 成功
				String body = null;
				// PushTask and SendMsgTask responses are decrypted through readRc4; all other
				// responses are read as plain text.
				if(task instanceof PushTask || task instanceof SendMsgTask){
					body = readRc4(conn.getInputStream(),conn.getContentLength());
				}else{
					body = readStream(conn.getInputStream());
				}
				WLog.i(TAG, "rsp body:" + body);
				task.parseRspBody(body);
			} else {
				task.onServerError();
			}
		} catch (IOException e) {
			WLog.e(TAG, e.getMessage(), e);
			if (retryTimes < 2 && !(task instanceof ImDummyTask)) {
				retryTimes += 1;
				sleep(e);
				post(task);
			} else
				task.onNetException();
		} finally {
			if (!(task instanceof PushTask) && conn != null) // rc4 pushTask
																// don't
																// disconnect
																// the http
																// connection.
				conn.disconnect();
		}
	}

	private void sleep(Exception e) {
		// Waits 3 seconds before a retry; after a socket timeout the retry is immediate.
		long millis = 3 * 1000;
		if (e instanceof SocketTimeoutException) {
			millis = 0;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	private HttpURLConnection createConnection(String urlstr) throws IOException {
		URL url = new URL(urlstr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Defaults are a 30 s read timeout and an 8 s connect timeout; upload and push override
		// them.
		conn.setReadTimeout(30000);
		conn.setConnectTimeout(8 * 1000);
		conn.setUseCaches(false);
		return conn;
	}

	private void writeStream(OutputStream os, byte[] b)
			throws UnsupportedEncodingException, IOException {
		BufferedOutputStream output = new BufferedOutputStream(os);
		output.write(b);
		output.flush();
		output.close();
	}
	
	private void writeRc4(OutputStream os, byte[] b) throws IOException{
		BufferedOutputStream output = new BufferedOutputStream(os);
		output.write(b);
		output.flush();
		output.close();
	}

	private String readStream(InputStream in) throws Exception {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		BufferedInputStream input = new BufferedInputStream(in);
		byte[] buf = new byte[8192];
		int len = -1;
		while ((len = input.read(buf)) != -1) {
			sb.write(buf, 0, len);
		}
		input.close();
		// Decodes using the platform default charset, not CHARSET.
		return new String(sb.toByteArray());
	}
	
	private String readRc4(InputStream in,int totalLength) throws Exception{
		// Content length presizes the buffer; when it is -1 or zero the buffer starts at 8192.
		ByteArrayOutputStream bb = new ByteArrayOutputStream(totalLength > 0 ? totalLength : 8192);
		BufferedInputStream input = new BufferedInputStream(in);
		byte[] buf = new byte[8192];
		int len = -1;
		while((len = input.read(buf)) != -1){
			bb.write(buf, 0, len);
		}
		input.close();
		WLog.i(TAG, "bb length:"+bb.size());
		// A new RC4R built from the same literal key as GlinkId2Task's receiveKey decrypts the
		// whole body in one call.
		RC4R rc4 = new RC4R("8139");
		return new String(rc4.decrypt(bb.toByteArray()));
	}

}
