/*
 * Uploads a local file as a multipart POST and downloads files over HTTP, keeping download
 * progress in static fields. sendFile adds the session id to the query, posts the file and returns
 * the response body only on status 200. The static downFile writes the response stream to a file,
 * adds each chunk to the shared byte counter and reports through the callback. getPercentage reads
 * those shared counters, and init resets them, so calling init before a download keeps bytes from
 * earlier downloads out of the percentage. The instance downFile runs its own GET on a new thread
 * and saves to a fixed zip file.
 */
package com.prinotix.yaopai.util;

import com.prinotix.yaopai.YaopaiApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.os.Environment;

//发送文件
public class HttpSendFile {
	/**
	 * Content length of the latest download; getPercentage returns -1 while this is 0 or -1.
	 */
	private static int fileLegth = -1;//文件大小
	/**
	 * Bytes written so far; downFile only adds to it and only init sets it back to 0.
	 */
	private static int prossDone = 0;//当前进度
	/**
	 * Target file name, shared by all callers and overwritten by each downFile call.
	 */
	private static String FileName;
/**上传文件*/	
public static String sendFile(String imgUrl ,String imgPath) throws ClientProtocolException, IOException{
	 HttpClient httpClient = new DefaultHttpClient();

        // The sid parameter is added to the query only when a non-empty session id exists.
        if (null != YaopaiApp.SID_VALUE && !YaopaiApp.SID_VALUE.equals("") ) {
          	
          	  imgUrl += (imgUrl.contains("?") ? "&" : "?") + "sid=" + YaopaiApp.SID_VALUE;
 		}	
	
      FileBody imgFileBody = new FileBody(new File(imgPath));
      
      HttpPost httpPost = new HttpPost(imgUrl);
      MultipartEntity reqEntity = new MultipartEntity();
      // The server receives the file under the form field name "imgFile".
      reqEntity.addPart("imgFile",imgFileBody);
      httpPost.setEntity(reqEntity);	

      HttpResponse response = httpClient.execute(httpPost);

      int statusCode = response.getStatusLine().getStatusCode();

      // Any status other than 200, or a missing entity, falls through to the empty string, the
      // same value as an empty body.
      if (HttpStatus.SC_OK == statusCode) {
          HttpEntity entity = response.getEntity();
          if (entity != null) {
              String result = EntityUtils.toString(entity);

              // Releases the entity's stream once the body has been read into the string.
              entity.consumeContent();

              return result;
          }
      }
      return "";       	
}

/**下载结果回调*/
	public abstract static class DownloadSuccessCallback{
		
		public abstract void onFailed();
		public abstract void onSuccess(long lastModified);
		
	}
	/**下载文件*/
	public static void downFile(String urlStr, String filepath, String fileName, DownloadSuccessCallback downloadSuccessCallback) throws IOException {
		
		if (fileName!=null && fileName!="") {
			FileName = fileName;
		}else {
			int lastindex = urlStr.lastIndexOf("/");
			FileName = urlStr.substring(lastindex+1);
		}
		
		File dirfile = new File(filepath);
		if(!dirfile.exists()){
			try{
				dirfile.mkdirs();//建立目录
			}catch(Exception e){	
			}
		}
		
		URL url = new URL(urlStr);
		URLConnection conn = url.openConnection();//得到连接
	    
	    long lastUpdate = YaopaiApp.getInstance().getLastModified();
	    if (lastUpdate>0) {
	    	// Sent only when the app has a stored time above 0, so the first download is
	    	// unconditional.
	    	conn.setIfModifiedSince(lastUpdate);
		}
	    
	    
	    conn.connect();
	    
	    InputStream input = conn.getInputStream();
	    
	    long lastModify = conn.getLastModified();	    
	    
	    
	     // A length of 0 or below, including an unknown length, is treated as failure before
	     // anything is written.
	     fileLegth = conn.getContentLength(); // 根据响应获取文件大小
	   
	     if (fileLegth <= 0) {//错误信息
	    	 input.close();
	    	 downloadSuccessCallback.onFailed();
	    	
		}else {
			 if (input != null) {
		         // The path is plain concatenation, so filepath must end with a separator, e.g.
		         // "/sdcard/app/" plus "b.zip".
		         FileOutputStream outputStream = new FileOutputStream(filepath + FileName);//输出流
		         byte[] buffer = new byte[1024];//定义缓冲区
		         int len;
		         try {
		        	 while ((len = input.read(buffer)) != -1) {
		        	        outputStream.write(buffer, 0, len);
		        	        
		        	        // This running total is what getPercentage divides by fileLegth.
		        	        prossDone = prossDone + len;
		        	    }
		        	    if (outputStream != null) {
		        	        outputStream.flush();
		        	        outputStream.close();
		        	    }
				} catch (Exception e) {
					// A read or write error leaves a partial file, reported as failure.
					downloadSuccessCallback.onFailed();
					// Returning here keeps onSuccess from running after onFailed.
					return;
				} finally {
					outputStream.close();
					input.close();
				}

		    }
			 // Reports the server's Last-Modified value read before the copy.
			 downloadSuccessCallback.onSuccess(lastModify);
		}
	   
	}
	    
	/**下载zip*/
	void downFile(final String url){
	   // Runs on its own thread, so errors are only printed; no callback is made and the progress
	   // fields are not touched.
	   new Thread() {
	        public void run() {
	            HttpClient client = new DefaultHttpClient();
	            HttpGet get = new HttpGet(url);
	            HttpResponse response;
	            try {
	                response = client.execute(get);
	                HttpEntity entity = response.getEntity();
	                entity.getContentLength();
	                InputStream is = entity.getContent();
	                FileOutputStream fileOutputStream = null;
	                if (is != null) {
	                    // Each call overwrites yaopai.zip in the root of external storage.
	                    File file = new File(
	                            Environment.getExternalStorageDirectory(),
	                            "yaopai.zip");
	                    fileOutputStream = new FileOutputStream(file);
	                    byte[] buf = new byte[1024];
	                    int ch = -1;
	                    while ((ch = is.read(buf)) != -1) {
	                        fileOutputStream.write(buf, 0, ch);
	                    }

	                }
	                if (fileOutputStream!=null) {
	                	fileOutputStream.flush();
						fileOutputStream.close();
					}

	            } catch (Exception e) {
	            	e.printStackTrace();
				}

	        }
	    }.start();
	  }

/**进度条的百分比*/
   public static int getPercentage(){
	   // Returns -1 when the length is unknown or the download has finished; e.g. 512 of 2048
	   // bytes gives 512*100/2048 = 25.
	   if (fileLegth == 0 || fileLegth == -1 || prossDone == fileLegth) {
			return -1;
		}
 
		return (int)(prossDone*100/fileLegth);
	
   }
   
  public static void init(){
	  // Setting the length to 0 makes getPercentage return -1 until downFile reads a new length.
	  fileLegth =0;
	  prossDone =0;
  }
}
