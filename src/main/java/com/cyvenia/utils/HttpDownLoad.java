/*
 * Downloads files and fetches or sends text over HTTP with Apache HttpClient. Each public method
 * builds its own DefaultHttpClient with connect and read timeouts, Digest credentials for any
 * host, and the shared retryHandler, and shuts that client's connection manager down in finally.
 * The download methods take the last "/" segment of the URL through lastSegment and split it into
 * a base name and an extension. They stream a 200 response body into filePath plus that name and
 * return the saved name, or null. The text methods strip spaces with trimAll, send the GET again
 * once after a 401, and return the body string or null, while httpPut_Msg gzips its payload and
 * sends it with PUT.
 */
package com.cyvenia.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 通过http下载
 */
public class HttpDownLoad {
	/**
	 * Tag passed to every Log call in this class.
	 */
	private static final String THIS_FILE = "HttpDownLoad";
    /**
     * 下载普通图片
     */
	public static String GetHttp_Strickerimage_String(String srcUrl, String filePath, String Filename){
		// Returns the saved name (base, plus "." and the extension when there is one) without its
		// directory. Returns null when a guard fails, when the answer is not 200 with a body, or
		// when an IO error is caught. Filename is only checked for null and is not used to build
		// the name.
		DefaultHttpClient httpclient = null;
		FileOutputStream out                  = null;
		String outfilename          = null;
		
		Log.d(THIS_FILE, "srcUrl:"+srcUrl+" filePath:"+filePath+" Filename:"+Filename);
		if(srcUrl==null){
		    return outfilename;
		    
		}else if(srcUrl.equalsIgnoreCase("loccal")){
		    return   outfilename;
		    
		}if(srcUrl.length()<=8){
            return   outfilename;
        }
		// filePath is joined to the name by plain string concatenation, so it must end with a
		// separator. For example "/sdcard/img/" + "cat.png" lands inside the directory, but
		// "/sdcard/img" gives "/sdcard/imgcat.png".
		if((filePath==null)||(Filename==null)) return outfilename;
		   
		// Connect and socket timeouts are both 30 000 ms (30 s). The same values are used by every
		// other method except GetHttp_proxy_String.
		HttpParams httpParameters = new BasicHttpParams();
		final int ConnectionTimeout = 30000;
        final int SocketTimeout     = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);
        httpclient = new DefaultHttpClient(httpParameters);
        HttpUriRequest httpget = new HttpGet(srcUrl);
                   
            try{
                        // The result of mkdirs is not checked. If the directory cannot be made,
                        // opening the FileOutputStream throws an IOException, which the catch
                        // below turns into a null return.
                        File dirPath = new File(filePath);
                        if(!dirPath.exists()){
                        	dirPath.mkdirs();
                        }
                        
                        String[] array =srcUrl.split("\\/");
                        String fileName =lastSegment(array);
                        String extname = "";
                        String[] fname =fileName.split("\\.");
                        // Only a name with exactly one dot is split: "cat.png" becomes base "cat"
                        // and extension "png". Names such as "a.b.png" or "cat" keep the whole
                        // segment as the name and get no extension.
                        if((fname!=null)&&(fname.length==2)){
                            fileName = fname[0];
                            extname = fname[1];
                        }else{
                            fileName =lastSegment(array);
                        }
                        
                        File wdFile = null;
                        if(extname.length()>0){
                            wdFile = new File(filePath+ fileName + "." + extname);
                            
                        }else{
                            wdFile = new File(filePath+ fileName);
                        }       
                        // Digest credentials for any host, port and realm, so a Digest challenge
                        // from any server is answered with the same user.
                        httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"), new UsernamePasswordCredentials("YOUR_DOWNLOAD_USER", "YOUR_DOWNLOAD_PASSWORD"));
                        // Failed executions are retried according to retryHandler, up to three
                        // attempts in all.
                        httpclient.setHttpRequestRetryHandler(retryHandler);
                            // Only a 200 answer with a body is written to the file and its name
                            // returned; an error page is not.
                            HttpResponse response = httpclient.execute(httpget);
                            HttpEntity entity = response.getEntity();
                            if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                // The file is created only when there is such a body. With none,
                                // null is returned, and any old file at that path stays.
                                if (wdFile.exists()) {
                                    // The old file is removed before writing. The rebuilt File
                                    // names the very same path, so the stream below always writes
                                    // a fresh file.
                                    wdFile.delete();
                                    if(extname.length()>0){
                                        wdFile = new File(filePath+ fileName + "." + extname);
                                    }else{
                                        wdFile = new File(filePath+ fileName);
                                    }
                                }
                                // The stream is stored in the method-level variable so that the
                                // finally block can close it on every path.
                                out = new FileOutputStream(wdFile);
                                InputStream instream = entity.getContent();
                                int l = -1;
                                byte[] tmp = new byte[2048];
                                // The body is copied in 2048-byte chunks until read returns -1 at
                                // end of stream.
                                while ((l = instream.read(tmp)) != -1) {
                                    out.write(tmp, 0, l);
                                }
                                // outfilename is set only after the whole body has been copied. If
                                // the copy fails partway, the partly written file stays on disk
                                // and null is returned.
                                if(extname.length()>0){
                                    outfilename= fileName + "." + extname;
                                }else{
                                    outfilename= fileName;
                                }
                                
                            }
            }catch(ClientProtocolException e){
                // Errors are printed and swallowed, so callers see only a null return.
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(out!=null) {
                    try {
                        out.close();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The client is never reused, so its connections are released here on every path.
                if(httpclient!=null) httpclient.getConnectionManager().shutdown();
            }
      
		Log.d(THIS_FILE,"downloadFileByhttp: end outfilename:"+outfilename);
		return   outfilename;
		
	}
	/**
	 * 获取网址返回的字符串
	 */
	
	public static String GetHttp_proxy_String(String outurl)throws ClientProtocolException, IOException {   
        // Returns the body of a 200 answer as a string. Any other status, or any exception inside
        // the try, gives null.
        String httpurl=null; 
        
            outurl =   trimAll(outurl);
            if(outurl==null) return  "null";
            Log.d(THIS_FILE, "sendhttp      "+outurl);
            StringBuilder url = new StringBuilder(outurl);
            // The HttpGet is built outside the try, so a URL that is not a valid URI throws
            // straight to the caller instead of giving null.
            HttpGet get = new HttpGet(url.toString());
            HttpParams httpParameters = new BasicHttpParams();
            //    设置超时时间,单位:毫秒(ms)                
            HttpConnectionParams.setConnectionTimeout(httpParameters,2000000);        
            //    设置请求超时时间,单位:毫秒       
            HttpConnectionParams.setSoTimeout(httpParameters,3000000); 
            // The timeouts set above are 2 000 000 ms (about 33 minutes) to connect and 3 000 000
            // ms (50 minutes) between reads, far longer than the 30 s used by the other methods.
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"), new UsernamePasswordCredentials("YOUR_DOWNLOAD_USER", "YOUR_DOWNLOAD_PASSWORD"));
            httpClient.setHttpRequestRetryHandler(retryHandler);
            
            HttpResponse httpResponse = null;
            
            try {
                Log.d(THIS_FILE, ">>>>>>>>>>>>>>>httprequest1   "); 
            	
               httpResponse = httpClient.execute(get);
               
               Log.d(THIS_FILE, ">>>>>>>>>>>>>>>httprequest2    "); 
               
               int responseCode = httpResponse.getStatusLine().getStatusCode();
               
                // After a 401, the same GET is sent once more with the credentials already
                // installed. If the second answer is still not 200, the check below returns null.
                if (responseCode == HttpStatus.SC_UNAUTHORIZED)
                  {     
                	httpResponse = httpClient.execute(get);
                	responseCode = httpResponse.getStatusLine().getStatusCode();
                  }
               
                // Returning here still runs the finally block, which shuts the client down.
                if (responseCode != HttpStatus.SC_OK)  
                    return null; 
    
                HttpEntity httpEntity = httpResponse.getEntity();
               
                // Decoded once: in the charset the server declares, else as UTF-8.
                String charset = EntityUtils.getContentCharSet(httpEntity);
                String data = new String(EntityUtils.toByteArray(httpEntity), charset != null ? charset : "UTF-8");
                httpurl= data;     //转码  
                Log.e(THIS_FILE, "get data  " +  httpurl);  
               
                   
            } catch (ClientProtocolException e) {   
                Log.d(THIS_FILE, ">>>>>>>>>>>>>>>ClientProtocolException");
                e.printStackTrace();   
                
                httpurl=null;
                
            } catch (IOException e) {   
                Log.d(THIS_FILE, ">>>>>>>>>>>>>>>IOException");
                e.printStackTrace(); 
                httpurl=null;
            } catch(Exception e){   
                Log.d(THIS_FILE, ">>>>>>>>>>>>>>>Exception");
                e.printStackTrace(); 
                httpurl=null;
            }finally{
                
                 httpClient.getConnectionManager().shutdown();
            }  
              
        return  httpurl;
    }
	
	/**
	 * 下载图片文件
	 */
	public static String downloadPicByhttp(String srcUrl, String filePath, String Filename){
		// Works like GetHttp_Strickerimage_String except that filePath and Filename are not
		// checked for null. A null filePath makes new File throw NullPointerException, which
		// neither catch takes, although the finally still shuts the client down.
		DefaultHttpClient httpclient = null;
		FileOutputStream out                  = null;
		String outfilename          = null;
        
		// Only the URL is logged here, not the target directory.
		Log.d(THIS_FILE, "srcUrl:"+srcUrl);
		// Same guards: null, "loccal" in any case, or a URL of 8 characters or fewer gives null
		// with no request made.
		if(srcUrl==null){
		    return outfilename;
		    
		}else if(srcUrl.equalsIgnoreCase("loccal")){
		        
            return outfilename;
		}if(srcUrl.length()<=8){
            return   outfilename;
        }
		   
		HttpParams httpParameters = new BasicHttpParams();
		final int ConnectionTimeout = 30000;
        final int SocketTimeout     = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);
        httpclient = new DefaultHttpClient(httpParameters);
        HttpUriRequest httpget = new HttpGet(srcUrl);
            
            try{
                        File dirPath = new File(filePath);
                        if(!dirPath.exists()){
                        	dirPath.mkdirs();
                        }
                        
                        String[] array =srcUrl.split("\\/");
                        String fileName =lastSegment(array);
                        String extname = "";
                        String[] fname =fileName.split("\\.");
                        if((fname!=null)&&(fname.length==2)){
                            fileName = fname[0];
                            extname = fname[1];
                        }else{
                            fileName =lastSegment(array);
                        }
                        
                        File wdFile = null;
                        if(extname.length()>0){
                            wdFile = new File(filePath+ fileName + "." + extname);
                            
                        }else{
                            wdFile = new File(filePath+ fileName);
                        }       
                        
                        httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"), new UsernamePasswordCredentials("YOUR_DOWNLOAD_USER", "YOUR_DOWNLOAD_PASSWORD"));
                        httpclient.setHttpRequestRetryHandler(retryHandler);
                            HttpResponse response = httpclient.execute(httpget);
                            HttpEntity entity = response.getEntity();
                            // Nothing is written unless the status is 200 and there is a body; on
                            // a 404, for instance, null comes back and nothing on disk changes.
                            if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                if (wdFile.exists()) {
                                    wdFile.delete();
                                    if(extname.length()>0){
                                        wdFile = new File(filePath+ fileName + "." + extname);
                                    }else{
                                        wdFile = new File(filePath+ fileName);
                                    }
                                }
                                // Opened only after any old file is deleted, and closed in finally
                                // even if the copy throws.
                                out = new FileOutputStream(wdFile);
                                InputStream instream = entity.getContent();
                                int l = -1;
                                byte[] tmp = new byte[2048];
                                while ((l = instream.read(tmp)) != -1) {
                                    out.write(tmp, 0, l);
                                }
                                if(extname.length()>0){
                                    outfilename= fileName + "." + extname;
                                }else{
                                    outfilename= fileName;
                                }
                                
                            }
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(out!=null) {
                    try {
                        out.close();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(httpclient!=null) httpclient.getConnectionManager().shutdown();
            }
      
		Log.d(THIS_FILE,"downloadFileByhttp: end outfilename:"+outfilename);
		return   outfilename;
		
	}
	/**
     * 下载音乐文件和图片文件
     */
    public static String downloadFileByhttp(String srcUrl, String filePath, String Filename, String filetype){
        // Unlike the two methods above, srcUrl is not guarded and goes straight into HttpGet
        // outside the try. The filetype argument may replace the extension taken from the URL
        // before the file is named.
        DefaultHttpClient httpclient = null;
        FileOutputStream out                  = null;
        String outfilename          = null;
        Log.d(THIS_FILE, "downloadFileByhttp srcUrl:"+srcUrl);
           
        HttpParams httpParameters = new BasicHttpParams();
        final int ConnectionTimeout = 30000;
        final int SocketTimeout     = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);
        httpclient = new DefaultHttpClient(httpParameters);
        HttpUriRequest httpget = new HttpGet(srcUrl);
                  
            try{
                        File dirPath = new File(filePath);
                        if(!dirPath.exists()){
                            dirPath.mkdirs();
                        }
                        
                        // A name with exactly one dot is split as before. Any other name keeps the
                        // whole segment with an empty extension, unless filetype supplies one
                        // below.
                        String[] array =srcUrl.split("\\/");
                        String fileName =lastSegment(array);
                        String extname = "";
                        String[] fname =fileName.split("\\.");
                        if((fname!=null)&&(fname.length==2)){
                            fileName = fname[0];
                            extname = fname[1];
                        }else{
                            fileName =lastSegment(array);
                        }
                        // 按文件类型决定保存的扩展名
                        if((filetype!=null)&&(filetype.equalsIgnoreCase("jpg"))){
                            extname = "jpg";
                        }
                        if((filetype!=null)&&(filetype.equalsIgnoreCase("mov"))){
                            extname = "mp4";
                        }
                        if((filetype!=null)&&(filetype.equalsIgnoreCase("mp3"))){
                            extname = "mp3";
                        }
                        
                        // An empty extension means the file is saved under the bare name with no
                        // trailing dot.
                        File wdFile = null;
                        if(extname.length()>0){
                            wdFile = new File(filePath+ fileName + "." + extname);
                            
                        }else{
                            wdFile = new File(filePath+ fileName);
                        }       
                        httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"), new UsernamePasswordCredentials("YOUR_DOWNLOAD_USER", "YOUR_DOWNLOAD_PASSWORD"));
                        httpclient.setHttpRequestRetryHandler(retryHandler);
                            HttpResponse response = httpclient.execute(httpget);
                            HttpEntity entity = response.getEntity();
                            // Same rule as the other downloads: only a 200 answer with a body
                            // replaces the file and sets the returned name.
                            if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                if (wdFile.exists()) {
                                    wdFile.delete();
                                    if(extname.length()>0){
                                        wdFile = new File(filePath+ fileName + "." + extname);
                                    }else{
                                        wdFile = new File(filePath+ fileName);
                                    }
                                }
                                out = new FileOutputStream(wdFile);
                                InputStream instream = entity.getContent();
                                int l = -1;
                                byte[] tmp = new byte[2048];
                                while ((l = instream.read(tmp)) != -1) {
                                    out.write(tmp, 0, l);
                                }
                                if(extname.length()>0){
                                    outfilename= fileName + "." + extname;
                                }else{
                                    outfilename= fileName;
                                }
                                
                            }
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(out!=null) {
                    try {
                        out.close();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(httpclient!=null) httpclient.getConnectionManager().shutdown();
            }
      
        Log.d(THIS_FILE,"downloadFileByhttp: end outfilename:"+outfilename);
        return   outfilename;
        
    }
    /**
     * 下载音乐文件和图片文件,无扩展名时默认为 mp3
     */
    public static String downloadFileByhttp(String srcUrl, String filePath, String Filename){
        // The extension defaults to "mp3", so a name without exactly one dot still gets one. For
        // example, "track" is saved as "track.mp3", and "a.b.c" is saved as "a.b.c.mp3".
        DefaultHttpClient httpclient = null;
        FileOutputStream out                  = null;
        String outfilename          = null;
        Log.d(THIS_FILE,"srcUrl:"+srcUrl);
           
        HttpParams httpParameters = new BasicHttpParams();
        final int ConnectionTimeout = 30000;
        final int SocketTimeout     = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);
        httpclient = new DefaultHttpClient(httpParameters);
        HttpUriRequest httpget = new HttpGet(srcUrl);
                  
            try{
                        File dirPath = new File(filePath);
                        if(!dirPath.exists()){
                            dirPath.mkdirs();
                        }
                        
                        String[] array =srcUrl.split("\\/");
                        String fileName =lastSegment(array);
                        // The default is replaced only when the name splits into exactly two
                        // parts.
                        String extname = "mp3";
                        String[] fname =fileName.split("\\.");
                        if((fname!=null)&&(fname.length==2)){
                            fileName = fname[0];
                            extname = fname[1];
                        }else{
                            fileName =lastSegment(array);
                        }
                        
                        File wdFile = null;
                        if(extname.length()>0){
                            wdFile = new File(filePath+ fileName + "." + extname);
                            
                        }else{
                            wdFile = new File(filePath+ fileName);
                        }       
                        httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"), new UsernamePasswordCredentials("YOUR_DOWNLOAD_USER", "YOUR_DOWNLOAD_PASSWORD"));
                        httpclient.setHttpRequestRetryHandler(retryHandler);
                            HttpResponse response = httpclient.execute(httpget);
                            HttpEntity entity = response.getEntity();
                            if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                if (wdFile.exists()) {
                                    wdFile.delete();
                                    if(extname.length()>0){
                                        wdFile = new File(filePath+ fileName + "." + extname);
                                    }else{
                                        wdFile = new File(filePath+ fileName);
                                    }
                                }
                                out = new FileOutputStream(wdFile);
                                InputStream instream = entity.getContent();
                                int l = -1;
                                byte[] tmp = new byte[2048];
                                while ((l = instream.read(tmp)) != -1) {
                                    out.write(tmp, 0, l);
                                }
                                // extname can never be empty here. It is either "mp3", or the
                                // second part of a two-part split, and String.split drops trailing
                                // empty parts. So the name always has the form base + "." +
                                // extension.
                                outfilename= fileName + "." + extname;
                            }
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(out!=null) {
                    try {
                        out.close();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(httpclient!=null) httpclient.getConnectionManager().shutdown();
            }
      
        Log.d(THIS_FILE,"downloadFileByhttp: end outfilename:"+outfilename);
        return   outfilename;
        
    }
    /**
     * 下载文件,保存为 .james 扩展名
     */
    public synchronized static void downloadFileByUrl(String srcUrl, String filePath){
        // Synchronized on the class, so it also waits for httpPut_Msg and sendhttp_getdata. It
        // returns nothing, so a caller learns of success only by finding the file on disk. It
        // neither creates filePath nor deletes an old file; FileOutputStream overwrites the file
        // in place.
        DefaultHttpClient httpclient = null;
        FileOutputStream out                  = null;
        
        Log.d(THIS_FILE,"srcUrl:"+srcUrl);
           
        HttpParams httpParameters = new BasicHttpParams();
        final int ConnectionTimeout = 30000;
        final int SocketTimeout     = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);
        httpclient = new DefaultHttpClient(httpParameters);
        HttpUriRequest httpget = new HttpGet(srcUrl);
            try{
                        String[] array =srcUrl.split("\\/");
                        // The dot split is taken from the same last segment that gives fileName on
                        // the next line.
                        String[] fname =lastSegment(array).split("\\.");
                        String fileName = lastSegment(array);
                        // Only a name with exactly one dot loses its extension. For example,
                        // "song.mp3" is saved as "song.james", while "a.b.mp3" is saved as
                        // "a.b.mp3.james".
                        if((fname!=null)&&(fname.length==2)){
                            fileName = fname[0];
                        }
                        // The saved extension is always "james", whatever extension the URL has.
                        String extname = "james";
                        File wdFile = null;
                        wdFile = new File(filePath+ fileName + "." + extname);
                        httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"), new UsernamePasswordCredentials("YOUR_DOWNLOAD_USER", "YOUR_DOWNLOAD_PASSWORD"));
                        httpclient.setHttpRequestRetryHandler(retryHandler);
                        HttpResponse  response = httpclient.execute(httpget);
                        HttpEntity entity = response.getEntity();
                        if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            // The file is created only for a 200 answer with a body. On any other
                            // answer it is neither created nor changed.
                            out = new FileOutputStream(wdFile);
                            InputStream instream = entity.getContent();
                            int l = -1;
                            byte[] tmp = new byte[2048];
                            while ((l = instream.read(tmp)) != -1) {
                                out.write(tmp, 0, l);
                            }
                            
                            
                        }
                        
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(out!=null) {
                    try {
                        out.close();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(httpclient!=null) httpclient.getConnectionManager().shutdown();
            }
   
        
    }
    /**
     * 去掉空隔符
     */
    static String trimAll(String str){
         // Copies every character except the ASCII space (U+0020) into a new string, so "a b c"
         // becomes "abc". A null str throws NullPointerException at str.length().
         StringBuilder foo = new StringBuilder();
         for(int i = 0; i < str.length(); i++){
            char c = str.charAt(i);
            if(c!=' '){
                foo.append(c);
            }
        }
        return foo.toString();
    }
    /**
     * 取 URL 最后一段的文件名部分
     */
    private static String lastSegment(String[] array){
        // Reads the last element, so the array must not be empty. File.getName keeps only what
        // follows the last platform separator; on a system that uses "/", the segment comes back
        // unchanged.
        return new File(array[array.length-1]).getName();
    }
     
    
	/**
	 * 发送消息(gzip 压缩后 PUT)
	 */
	public synchronized static String httpPut_Msg(String sendval,
			String sendurl) {
		// Returns the body of a 200 answer as a string. It returns null for a null or empty
		// sendval, for any other status, and after a caught IllegalStateException or IOException.
		int http_statcode = 0;
		String getmessage = null;

		if ((sendval == null) || (sendval.length() <= 0)) {
			return getmessage;
		}

		// Uses the same 30 s timeouts as the downloads and the message credentials set below.
		HttpParams httpParameters = new BasicHttpParams();
		final int ConnectionTimeout = 30000;
		final int SocketTimeout = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				ConnectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeout);
		// These process-wide system properties set 10 s defaults for the JDK's own URL
		// connections. The HttpClient built here uses the 30 s values in httpParameters instead.
		String CONNECT_TIMEOUT = "sun.net.client.defaultConnectTimeout";
		String READ_TIMEOUT = "sun.net.client.defaultReadTimeout";
		System.setProperty(CONNECT_TIMEOUT, String.valueOf(10 * 1000));
		System.setProperty(READ_TIMEOUT, String.valueOf(10 * 1000));
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		Log.d(THIS_FILE, "put sendval:" + sendval);
		httpclient.getCredentialsProvider()
				.setCredentials(
						new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"),
						new UsernamePasswordCredentials("YOUR_MESSAGE_USER",
								"YOUR_MESSAGE_PASSWORD"));
		httpclient
				.setHttpRequestRetryHandler(retryHandler);
		try {
			// Building a URL first checks the address; a MalformedURLException is an IOException,
			// so a bad sendurl ends in a null return.
			URL temUrl = new URL(sendurl);
			HttpPut httpput = new HttpPut(temUrl.toString());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gop = new GZIPOutputStream(out);

			// getBytes uses the platform default charset to encode the text before it is
			// compressed.
			byte[] sendBytes = sendval.getBytes();
			gop.write(sendBytes, 0, sendBytes.length);
			// finish writes the gzip trailer, which must happen before toByteArray reads the
			// compressed bytes.
			gop.finish();
			gop.close();

			// A ByteArrayEntity can be sent again, which the single repeat after a 401 below
			// depends on.
			ByteArrayEntity bye = new ByteArrayEntity(out.toByteArray());
			httpput.setEntity(bye);
			Log.d(THIS_FILE,
					"put getURI:" + String.valueOf(httpput.getURI()));
			Log.d(THIS_FILE,
					"put:" + String.valueOf(httpput.getRequestLine()));
			HttpResponse httpResponse = httpclient.execute(httpput);
			http_statcode = httpResponse.getStatusLine().getStatusCode();
			// A 401 answer makes this method send the PUT once more with the credentials already
			// installed. A second failure falls through to the null return.
			if (http_statcode == HttpStatus.SC_UNAUTHORIZED) {
				httpResponse = httpclient.execute(httpput);
				http_statcode = httpResponse.getStatusLine().getStatusCode();
			}
			if (http_statcode != HttpStatus.SC_OK) {
				return null;
			}

			HttpEntity httpEntity = httpResponse.getEntity();
			// Decoded the same way as in sendhttp_getdata.
			String data = EntityUtils.toString(httpEntity);

			getmessage = data;

			httpclient.getConnectionManager().shutdown();
		} catch (IllegalStateException e) {
			Log.d(THIS_FILE, "", e);
			getmessage = null;
		} catch (IOException e) {
			Log.d(THIS_FILE, "", e);
			getmessage = null;
		} finally {
			// Runs on every path, including the early null return after a status other than 200.
			httpclient.getConnectionManager().shutdown();
		}
		return getmessage;
	}

	/**
	 * 发送数据并将返回数据
	 */
	public synchronized static String sendhttp_getdata(String outurl)
			throws ClientProtocolException, IOException {
		// Does the same as GetHttp_proxy_String, but with 30 s timeouts and the message
		// credentials. It is synchronized on the class together with downloadFileByUrl and
		// httpPut_Msg.
		String httpurl = null;

		// As above, a null outurl throws from trimAll before the try is reached.
		outurl = trimAll(outurl);
		if (outurl == null)
			return "null";
		Log.d(THIS_FILE, "sendhttp      " + outurl);
		StringBuilder url = new StringBuilder(outurl);
		HttpGet get = new HttpGet(url.toString());
		HttpParams httpParameters = new BasicHttpParams();
		// 设置超时时间,单位:毫秒
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		// 设置请求超时时间,单位:毫秒
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		httpClient.setHttpRequestRetryHandler(retryHandler);
		httpClient
				.getCredentialsProvider()
				.setCredentials(
						new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"),
						new UsernamePasswordCredentials("YOUR_MESSAGE_USER",
								"YOUR_MESSAGE_PASSWORD"));

		HttpResponse httpResponse = null;

		try {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>httprequest1   ");
			httpResponse = httpClient.execute(get);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>httprequest2    ");
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// A single repeat after a 401, as in the other text methods.
			if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
				httpResponse = httpClient.execute(get);
				responseCode = httpResponse.getStatusLine().getStatusCode();
			}
			// Any status other than 200 gives null, after the finally block has shut the client
			// down.
			if (responseCode != HttpStatus.SC_OK)
				return null;

			HttpEntity httpEntity = httpResponse.getEntity();

			// Unlike GetHttp_proxy_String, a body that names no charset is read as ISO-8859-1.
			httpurl = EntityUtils.toString(httpEntity);
			Log.d(THIS_FILE, "get data  " + httpurl);

		} catch (ClientProtocolException e) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>ClientProtocolException");
			e.printStackTrace();

			httpurl = null;

		} catch (IOException e) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>IOException");
			e.printStackTrace();
			httpurl = null;
		} catch (Exception e) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>Exception");
			e.printStackTrace();
			httpurl = null;
		} finally {
			// httpClient is always set before the try, so this check always passes.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return httpurl;
	}

	/**
	 * Shared by every method in this class. It keeps no state of its own, so one instance serves
	 * concurrent clients.
	 */
	static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			// executionCount counts the attempts made so far. After the third failed attempt the
			// answer is no, so a request is tried at most three times.
			if (executionCount >= 3) {
				// Do not retry if over max retry count
				return false;
			}
			if (exception instanceof NoHttpResponseException) {
				// Retry if the server dropped connection on us
				return true;
			}
			if (exception instanceof SSLHandshakeException) {
				// Do not retry on SSL handshake exception
				return false;
			}
			// The request being executed is read from the context that HttpClient fills for each
			// execution.
			HttpRequest request = (HttpRequest) context
					.getAttribute(ExecutionContext.HTTP_REQUEST);
			// A GET carries no entity, so any other IOException under the limit is retried. A PUT,
			// such as the one in httpPut_Msg, reaches the final false instead.
			boolean hasEntity = (request instanceof HttpEntityEnclosingRequest);
			if (!hasEntity) {
				// Retry requests that carry no entity
				return true;
			}
			return false;
		}
	};
}
