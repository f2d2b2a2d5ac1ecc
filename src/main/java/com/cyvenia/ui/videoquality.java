/*
 * Lets the user pick one of three video qualities by tapping a layout. Each tap saves a code as a
 * string under "video_quality" in private SharedPreferences, returns the same string in the
 * RESULT_OK intent and closes the screen. The codes are 1 for large, 2 for normal and 0 for small.
 * A static reference to the running instance is set in onCreate and cleared in onDestroy.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenia.R;

public class videoquality extends Activity {
    /**
     * Cleared in onDestroy only if it still points to this activity, so destroying an older
     * instance does not clear a newer one.
     */
    static videoquality instance;
    
    /**
     * Only changed by a tap. It is never loaded back from preferences when the screen is created.
     */
    int video_quality=0;//第一次安装后，该值为0
    
    public static videoquality getInstance() {
		return instance;
	}
	public static void setInstance(videoquality instance) {
		videoquality.instance = instance;
	}
    
   
	
	public int getvideo_quality() {
		return video_quality;
	}
	
	public void setvideo_quality(int value) {
		this.video_quality = value;
	}
    
    	@Override
    	protected void onDestroy() {
    		if (instance == this)
    			instance = null;
    		super.onDestroy();
    	}

    	/** Called when the activity is first created. */
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    	    instance=this;
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.videoquality);

    		 ViewGroup videoquality_large_layout=(ViewGroup) findViewById(R.id.videoquality_large_layout);
    		 videoquality_large_layout.setOnClickListener(new View.OnClickListener() {
     		   
     		   @Override
     		   public void onClick(View arg0) {
     			   Context ctx = videoquality.this;
  		              //内只有从preferences xml资源文件中取得name内容   
     			   String getsharename= getResources().getString(R.string.pres_chat_setting);
   					   // Falls back to a fixed preferences name if the resource lookup returns
   					   // null.
   					   if(getsharename==null)
   					   {
   						getsharename="pres_chat_setting";
   					   }
			   	 	SharedPreferences sp = ctx.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
					SharedPreferences.Editor ed=sp.edit();
					// Large maps to 1.
					videoquality.this.video_quality=1;
					ed.putString("video_quality",String.valueOf(videoquality.this.video_quality));
				    // commit() writes synchronously, so the value is stored before the result is
				    // returned.
				    ed.commit();
					
					Intent i = new Intent();
	                Bundle b = new Bundle();//获取Bundle对象
	                // The caller gets the same string in the result extras under "video_quality".
	                b.putString("video_quality",String.valueOf(videoquality.this.video_quality));//向Bundle对象中添加传递的数据参数
	                i.putExtras(b);//添加Bundle对象至i参数
	                videoquality.this.setResult(RESULT_OK, i);
	                videoquality.this.finish();
     		   }
     		  });
    		 
    		 ViewGroup videoquality_normal_layout=(ViewGroup) findViewById(R.id.videoquality_normal_layout);
    		 videoquality_normal_layout.setOnClickListener(new View.OnClickListener() {
     		   
     		   @Override
     		   public void onClick(View arg0) {
     			   
     			   Context ctx = videoquality.this;
		              //内只有从preferences xml资源文件中取得name内容   
      			   String getsharename= getResources().getString(R.string.pres_chat_setting);
    					   if(getsharename==null)
    					   {
    						getsharename="pres_chat_setting";
    					   }
 			   	 	SharedPreferences sp = ctx.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
 					SharedPreferences.Editor ed=sp.edit();
 					// Normal maps to 2.
 					videoquality.this.video_quality=2;
 					ed.putString("video_quality",String.valueOf(videoquality.this.video_quality));
 				    ed.commit();
 					
 					Intent i = new Intent();
 	                Bundle b = new Bundle();//获取Bundle对象
 	                b.putString("video_quality",String.valueOf(videoquality.this.video_quality));//向Bundle对象中添加传递的数据参数
 	                i.putExtras(b);//添加Bundle对象至i参数
 	                videoquality.this.setResult(RESULT_OK, i);
     		       videoquality.this.finish();  
     		   }
     		  });
    		 ViewGroup videoquality_small_layout=(ViewGroup) findViewById(R.id.videoquality_small_layout);
    		 videoquality_small_layout.setOnClickListener(new View.OnClickListener() {
     		   
     		   @Override
     		   public void onClick(View arg0) {
     			  Context ctx = videoquality.this;
		              //内只有从preferences xml资源文件中取得name内容   
      			   String getsharename= getResources().getString(R.string.pres_chat_setting);
    					   if(getsharename==null)
    					   {
    						getsharename="pres_chat_setting";
    					   }
 			   	 	SharedPreferences sp = ctx.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
 					SharedPreferences.Editor ed=sp.edit();
 					// Small maps to 0, which is also the field's starting value.
 					videoquality.this.video_quality=0;
 					ed.putString("video_quality",String.valueOf(videoquality.this.video_quality));
 				    ed.commit();
 					
 					Intent i = new Intent();
 	                Bundle b = new Bundle();//获取Bundle对象
 	                b.putString("video_quality",String.valueOf(videoquality.this.video_quality));//向Bundle对象中添加传递的数据参数
 	                i.putExtras(b);//添加Bundle对象至i参数
 	                videoquality.this.setResult(RESULT_OK, i);
     		      videoquality.this.finish();  
     		   }
     		  });
    	 
    	}
}
