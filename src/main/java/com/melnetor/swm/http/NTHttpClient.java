package com.melnetor.swm.http;

import android.text.TextUtils;
import android.util.Log;

import com.melnetor.swm.XApp;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.wxapi.WXHttpTask;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBinBody;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.WriteFilter;
import com.daltenex.utils.RC4R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class NTHttpClient implements WriteFilter {

	private static MediaType mtFormUrlEncode = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
	private static MediaType mtBinary = MediaType.parse("application/octet-stream");	
	
	private OkHttpClient mClient;
	private Response mResponse;
	private byte mXor;
	private int mPort;
	private String mHost;

    /**
     * Tunable parameters for a connection pool: at most 30 idle connections,
     * each kept alive for 3 minutes.
     */
    public static int MAX_IDLE_CONNECTIONS = 30;
    public static int KEEP_ALIVE_DURATION_MS = 3 * 60 * 1000;

	public NTHttpClient() {
		mClient = new OkHttpClient();
		mXor = 0;
		mPort = 0;
		mHost = null;
		this.setConnTimeout(8L);
		this.setReadTimeout(30L);
		this.setRetry(false);
	}
	
	public NTHttpClient(byte xor) {
		mClient = new OkHttpClient();
		mXor = 0;
		mPort = 0;
		mHost = null;
		this.setConnTimeout(8L);
		this.setReadTimeout(30L);
		this.setRetry(false);
		mXor = xor;
	}
	
	public void setPort(int port) {
		mPort = port;
	}
	
	public void setXor(byte xor) {
		mXor = xor;
	}

	public int getRspCode() {
		return (mResponse == null) ? HttpURLConnection.HTTP_NOT_FOUND : mResponse.code();
	}
	
	public void setConnTimeout(long connTimeout) {
		mClient.setConnectTimeout(connTimeout, TimeUnit.SECONDS);
	}
	
	public void setReadTimeout(long readTimeout) {
		mClient.setReadTimeout(readTimeout, TimeUnit.SECONDS);
	}
	
	public void setRetry(boolean retry) {
		mClient.setRetryOnConnectionFailure(retry);
	}
	
	public void close() {
		try {
			mResponse.body().close();
		} catch (Exception e) {
		}
	}
	
	public byte[] getRspBody() {
		byte[] body = null;
		if (mResponse != null && mResponse.isSuccessful()) {
			try {
				body = mResponse.body().bytes();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return body; 
	}
	
	public boolean execute(HttpTask task) {

		// WeChat tasks use a tuned connection pool
		if (task instanceof WXHttpTask) {
            mClient.setConnectionPool(new ConnectionPool(MAX_IDLE_CONNECTIONS, KEEP_ALIVE_DURATION_MS));
		}

		int code = 0;
		if (task instanceof UploadTask) {
			UploadTask ut = (UploadTask) task;
			code = upload(ut);
		} else if (task.getMethod() == HttpTask.HttpMethod.POST) {
			code = post(task);
		} else {
			code = get(task);
		}
		
		if (code != HttpURLConnection.HTTP_OK) {
			return false;
		}
		
		byte[] body = getRspBody();
		if (body == null || body.length == 0) {
			return false;
		}
		
		if (task instanceof PushTask || task instanceof SendMsgTask) {
			body = new RC4R("8139").decrypt(body);
		}
		
		try {
			String rspBody = new String(body);
			task.parseRspBody(rspBody);
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	private int upload(UploadTask task) {
		String url = task.getUrl();
		String params = task.getParams();
		if (!TextUtils.isEmpty(params)) {
			url += "?";
			url += params;
		}
		
		if (mPort != 0) {
			try {
				URL u = new URL(url);
				mHost = u.getHost();
				url = "http://";
				url += mHost;
				url += ":";
				url += mPort;
				url += u.getPath();
				if (!TextUtils.isEmpty(params)) {
					url += "?";
					url += params;
				}
			} catch (Exception e) {
			}
		}
		
		MediaType mt;
		String mimeType = task.mimeType;
		System.out.println("mimeType = " + mimeType);
		try {
			if (TextUtils.isEmpty(mimeType)) {
				mt = MediaType.parse("application/octet-stream");
			} else {
				mt = MediaType.parse(mimeType);
			}
		} catch (Exception e) {
			mt = MediaType.parse("application/octet-stream");
		}

		String filename = String.format("%d%d." + mimeType.substring(mimeType.lastIndexOf("/")+1,mimeType.length()),
				XApp.getInstance().randomL(),
				System.currentTimeMillis());
		MultipartBuilder builder = new MultipartBuilder();
		builder.type(MultipartBuilder.FORM);
		
		HashMap<String, Object> fields = task.getFields();
		if (fields != null && fields.size() > 0) {
			Set<Entry<String, Object>> sets = fields.entrySet();
			for (Entry<String, Object> entry:sets) {
				String key = entry.getKey();
				Object value = entry.getValue();
				String sval = null;
				if (value instanceof String) {
					sval = (String)value;
				} else {
					sval = value.toString();
				}
				
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(sval)) {
					builder.addPart(
				    Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
				    RequestBody.create(null, sval));
				}
			}
		}
		
		builder.addPart(
		    Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=" + filename),
		    RequestBody.create(mt, task.data));
		RequestBody requestBody = builder.build();
		
    	Request request = new Request.Builder()
				.url(url)
                .header("Host", "api.service.example")
                .post(requestBody)
                .build();
    	request.setWriteFilter(this);
    	
		int code = HttpURLConnection.HTTP_OK;
		try {
			mResponse = mClient.newCall(request).execute();
		} catch (Exception e) {
			code = HttpURLConnection.HTTP_BAD_REQUEST;
		}
		return code;
	}
	
	private int post(HttpTask task) {
		String url = task.getUrl();
		String params = task.getParams();
		if (!TextUtils.isEmpty(params)) {
			url += "?";
			url += params;
		}
		
		if (mPort != 0) {
			try {
				URL u = new URL(url);
				mHost = u.getHost();
				url = "http://";
				url += mHost;
				url += ":";
				url += mPort;
				url += u.getPath();
				if (!TextUtils.isEmpty(params)) {
					url += "?";
					url += params;
				}
			} catch (Exception e) {
			}
		}
		
		if (task instanceof PlatformTask) {
			byte[] body = task.getPostBody().clone();
			return post(url, RequestBody.create(mtFormUrlEncode, body));
		} else {
			return post(url, task.getPostBody());
		}
	}

	private int get(HttpTask task) {
		String url = task.getUrl();
		String params = task.getParams();
		if (!TextUtils.isEmpty(params)) {
			url += "?";
			url += params;
		}
		
		if (mPort != 0) {
			try {
				URL u = new URL(url);
				mHost = u.getHost();
				url = "http://";
				url += mHost;
				url += ":";
				url += mPort;
				url += u.getPath();
				if (!TextUtils.isEmpty(params)) {
					url += "?";
					url += params;
				}
			} catch (Exception e) {
			}
		}
		return get(url);
	}
	
	private int get(String url) {
		if (TextUtils.isEmpty(url)) {
			return HttpURLConnection.HTTP_NOT_FOUND;
		}
		
    	Request.Builder builder = new Request.Builder();
    	builder.url(url);
    	if (mHost != null) {
    		builder.header("Host", mHost);
    	}
    	Request request = builder.build();
    	request.setWriteFilter(this);
    	
    	try {
    		mResponse = mClient.newCall(request).execute();
    	} catch (Exception e) {
    		WLog.debug(e.toString());
    	}
    	if (mResponse != null && mResponse.isSuccessful()) {
    		return mResponse.code();
    	}
    	return HttpURLConnection.HTTP_NOT_FOUND;
	}
	
	public int post(String url, byte[] body) {
		if (TextUtils.isEmpty(url)) {
			return HttpURLConnection.HTTP_NOT_FOUND;
		}
		return post(url, new RequestBinBody(body));
	}
	
	private int post(String url, RequestBody body) {
    	Request.Builder builder = new Request.Builder();
    	builder.url(url);
    	if (mHost != null) {
    		builder.header("Host", mHost);
    	}
    	builder.post(body);
    	Request request = builder.build();
    	request.setWriteFilter(this);
    	
    	try {
    		mResponse = mClient.newCall(request).execute();
    	} catch (Exception e) {
    		Log.d("net_http",e.toString()+","+url);
    	} 
    	if (mResponse != null && mResponse.isSuccessful()) {
    		return mResponse.code();
    	}
    	return HttpURLConnection.HTTP_NOT_FOUND;
	}
	
	public int upload(File data, String url, HashMap<String, String> params, String mimeType, String filename) {
		if (TextUtils.isEmpty(url)) {
			return HttpURLConnection.HTTP_NOT_FOUND;
		}
		if (data == null || !data.exists()) {
			return HttpURLConnection.HTTP_BAD_REQUEST;
		}
		
		if (mPort != 0) {
			try {
				URL u = new URL(url);
				mHost = u.getHost();
				url = "http://";
				url += mHost;
				url += ":";
				url += mPort;
				url += u.getPath();
				if (!TextUtils.isEmpty(u.getQuery())) {
					url += "?";
					url += u.getQuery();
				}
			} catch (Exception e) {
			}
		}
		
		MediaType mt;
		try {
			if (TextUtils.isEmpty(mimeType)) {
				mt = MediaType.parse("application/octet-stream");
			} else {
				mt = MediaType.parse(mimeType);
			}
		} catch (Exception e) {
			mt = MediaType.parse("application/octet-stream");
		}
		
		if (TextUtils.isEmpty(filename)) {
			filename = String.format("%d.xx", System.currentTimeMillis());
		}
		
		MultipartBuilder builder = new MultipartBuilder();
		builder.type(MultipartBuilder.FORM);
		if (params != null && params.size() > 0) {
			Set<Entry<String, String>> sets = params.entrySet();
			for (Entry<String, String> entry:sets) {
				String key = entry.getKey();
				Object value = entry.getValue();
				String sval = null;
				if (value instanceof String) {
					sval = (String)value;
				} else {
					sval = value.toString();
				}
				
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(sval)) {
					builder.addPart(
				    Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
				    RequestBody.create(null, sval));
				}
			}
		}
		
		builder.addPart(
		    Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=" + filename),
		    RequestBody.create(mt, data));
		RequestBody requestBody = builder.build();
		
		
    	Request.Builder builderr = new Request.Builder();
    	builderr.url(url);
    	if (mHost != null) {
    		builderr.header("Host", mHost);
    	}
    	builderr.post(requestBody);
    	Request request = builderr.build();
    	request.setWriteFilter(this);
		
    	
    	int code = HttpURLConnection.HTTP_OK;
    	try {
    		mResponse = mClient.newCall(request).execute();
    	} catch (Exception e) {
    		code = HttpURLConnection.HTTP_BAD_REQUEST;
    	} 

		return code;
	}
	
	public int download(String uri, String filePath, long timeout) {
		if (TextUtils.isEmpty(uri)) {
			return HttpURLConnection.HTTP_NOT_FOUND;
		}
		if (TextUtils.isEmpty(filePath)) {
			return HttpURLConnection.HTTP_BAD_REQUEST;
		}
		
		Request.Builder builder = new Request.Builder();
		
		if (mPort != 0) {
			try {
				URL u = new URL(uri);
				mHost = u.getHost();
				uri = "http://";
				uri += mHost;
				uri += ":";
				uri += mPort;
				uri += u.getPath();
				if (!TextUtils.isEmpty(u.getQuery())) {
					uri += "?";
					uri += u.getQuery();
				}
			} catch (Exception e) {
			}
		}
		
		builder.url(uri);
		if (mHost != null) {
			builder.header("Host", mHost);
		}
		
		Request request = builder.build();
    	request.setWriteFilter(this);
    	
    	InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		byte[] buf;
		int len;
		int code = HttpURLConnection.HTTP_OK;
		try {
			mClient.setReadTimeout(timeout, TimeUnit.SECONDS);
			mResponse = mClient.newCall(request).execute();
			is = mResponse.body().byteStream();
			try {
				bis = new BufferedInputStream(is);
				fos = new FileOutputStream(filePath);
				buf = new byte[1024];
				while ((len = bis.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
			} catch (Exception e) {
				code = HttpURLConnection.HTTP_BAD_REQUEST;
			}
		} catch (Exception e) {
			code = HttpURLConnection.HTTP_BAD_REQUEST;
		} 
		
		if (fos != null) {
			try {
				fos.flush();
			} catch (Exception e) {
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		if (bis != null) {
			try {
				bis.close();
			} catch (Exception e) {
			}
		}
		return code;
	}

	@Override
	public byte[] onData(byte[] data) {
		if (mXor != 0 && data != null) {
			for (int i=0; i<data.length; i++) {
				data[i] ^= mXor;
			}
		}
		return data;
	}
}
