/*
 * Uploads a local file to a server as an HTTP multipart POST using Commons HttpClient, with digest
 * credentials, 30-second timeouts and one retry on a non-200 status. UpLoadPicToServer builds the
 * request itself and returns 0 or -1. UpLoadFileToServer hands the work to httpclient_upload.post
 * instead. retryHandler is a separate HttpComponents retry policy object held in a static field.
 */
package com.cyvenia.utils;

import android.content.Context;

import com.cyvenia.R;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class Http_upload {
    private static final String THIS_FILE = "Http_upload";

    
    /**
     * Posts to R.string.file_proxyaddress plus "/upload.php". Returns -1 when FileName is null or
     * the upload ends without HTTP 200, and 0 when the server answers 200 or the file does not
     * exist; network errors propagate as exceptions.
     */
    public static int UpLoadPicToServer(String FileName,Context context,String uploadaddr) throws Exception {
    	String file_proxyaddress = context.getResources().getString(R.string.file_proxyaddress);

    	Log.d(THIS_FILE,"FileName:"+FileName+" file_proxyaddress:"+file_proxyaddress+uploadaddr);

    	if (FileName == null)   return -1;
    
        File file = new File(FileName);
        
        if (!file.exists()) {
            return 0;     
        }
        
        // Each replace removes every occurrence anywhere in the path, not just the extension.
        // Example: "/sdcard/rec/voice.mp3" becomes "/sdcard/rec/voice", splits on "/" into "",
        // "sdcard", "rec", "voice", and "voice" is sent as the part's file name.
        String sendFileName=FileName.replace(".mp3", "");
        sendFileName=sendFileName.replace(".jpg", "");
        sendFileName=sendFileName.replace(".mp4", "");
        
        String[] array=sendFileName.split("\\/");  
      
        int len=array.length;  
        if(len>1)  {
        	sendFileName=array[len-1];  
        }
        
        Log.d(THIS_FILE,"UpLoadPicToServer************** sendFileName:"+sendFileName+" FileName:"+FileName);
        // The form carries the file as field ufile and the destination path uploadaddr as text
        // field ipath.
        Part[] parts = new Part[] {
                new FilePart("ufile", sendFileName, file) ,
                new StringPart("ipath", uploadaddr)
                               };

        PostMethod jsonPostMethod = new PostMethod(file_proxyaddress+"/upload.php");
        
        jsonPostMethod.setParameter("Connection", "Keep-Alive");
        MultipartRequestEntity     mre = new MultipartRequestEntity(parts, jsonPostMethod.getParams());
        jsonPostMethod.setRequestEntity(mre);
  
        
        HttpClient client = new HttpClient();
        // The credentials apply to any host and any realm, but only to the Digest scheme.
        client.getState().setCredentials(new AuthScope(AuthScope.ANY_HOST,-1,AuthScope.ANY_REALM,"Digest"), new UsernamePasswordCredentials("YOUR_UPLOAD_USERNAME", "YOUR_UPLOAD_PASSWORD"));  
        client.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
        client.getHttpConnectionManager().getParams().setSoTimeout(30000);
        // The send buffer is 1 MB (1024*1024 bytes), and TcpNoDelay turns off Nagle batching.
        client.getHttpConnectionManager().getParams().setSendBufferSize(1024*1024);
        client.getHttpConnectionManager().getParams().setTcpNoDelay(true);
        workAroundReverseDnsBugInHoneycombAndEarlier(client);
        client.getParams().setParameter(HttpMethodParams.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);  

        int status =client.executeMethod(jsonPostMethod);
        	Log.d(THIS_FILE,"status:"+status+" FileName:"+FileName);

        // Retry once if the first attempt did not succeed
    	if (status!=HttpStatus.SC_OK){
        	// The same PostMethod and entity are sent a second time; only this one retry happens,
        	// whatever the second status is.
        	status =client.executeMethod(jsonPostMethod);
        	Log.d(THIS_FILE,"status 2:"+status+" FileName:"+FileName);
       }
        
        if(status==HttpStatus.SC_OK)
        {
            
        	jsonPostMethod.releaseConnection();
            return 0;
        }else
        {
        	jsonPostMethod.releaseConnection();
            return -1;
        }
    }
    
      private static void workAroundReverseDnsBugInHoneycombAndEarlier(HttpClient client) {
      }
    static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {        
        
        // Allows at most two retries (executionCount below 3). It always retries on
        // NoHttpResponseException and never on SSLHandshakeException. Otherwise it retries only
        // when the request carries no body, since resending a request with an entity could repeat
        // its effect.
        public boolean retryRequest(IOException exception, int executionCount,        
                HttpContext context) {        
       
            boolean retry = false;        
       
            if (executionCount < 3) {        
       
                if (exception instanceof NoHttpResponseException) {        
                    retry = true;        
                                } 
                                else if (exception instanceof SSLHandshakeException) {        
                    retry = false;        
                   }
                                else {        
                    HttpRequest request = (HttpRequest) context        
                            .getAttribute(ExecutionContext.HTTP_REQUEST);        
                    boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);        
                    if (idempotent) {        
                        retry = true;        
                       }        

                }        
            }        

            return  retry;        
        }        
    };        
    
    public static int UpLoadFileToServer(String FileName,Context mContext) throws Exception {
    	 
    	// Returns whatever httpclient_upload.post returns for the same file name and context.
    	return httpclient_upload.post(FileName,mContext);
    	
    	
    }
    
    
}
