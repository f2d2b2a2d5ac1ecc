/*
 * Lets the user draw over an image and then send it into a chat. onCreate reads the folder, file
 * name, thumbnail name and recipient number from the starting Intent and loads the folder plus
 * file name into the HandWrite view at the display's size. It then wires every button and the
 * stroke-width seek bar to this Activity. The send click has the view return its bitmap, writes it
 * at a JPEG quality chosen by its in-memory size, and writes a 65x80 thumbnail under the thumbnail
 * name. It then broadcasts the three names and the recipient, and finishes.
 */
package com.cyvenia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cyvenia.R;
import com.cyvenia.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class edit_send_image extends Activity implements View.OnClickListener {

	private final static String THIS_FILE = "edit_send_image";

	/**
	 * Tool panel shown or hidden by the options button; its background alpha is set to 130 of 255
	 * in onCreate.
	 */
	LinearLayout LinerLayout_showdailpad ;

	 HandWrite cust_image_pic;
	
	 /**
	  * Folder from the "fileaddr" extra; both files are written here as folder plus name with no
	  * separator added, so the value must end with one.
	  */
	 String xmpp_chat_filepath="";
	 String PhotofileName="";
	 String PhotoThnumbname="";
	
	String sendNumber="";
	
	/**
	 * Tracks the tool panel's visibility for the options toggle; onCreate sets it true, so the
	 * first press of that button hides the panel.
	 */
	boolean openoptions=false;
	
	SeekBar edit_image_seek;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_send_image);
		
		Intent intent = this.getIntent();
		
		String filepath=intent.getStringExtra("fileaddr");
		sendNumber=intent.getStringExtra("Sendernumber");
		
		xmpp_chat_filepath=intent.getStringExtra("fileaddr");
		PhotofileName=intent.getStringExtra("Filename");
		PhotoThnumbname=intent.getStringExtra("Thnumbname");
		
		Log.d(THIS_FILE, " filepath:"+filepath+PhotofileName+"  Sendernumber:"+sendNumber);
		
		cust_image_pic = (HandWrite) findViewById(R.id.cust_image_pic);
		// The display rectangle's size is passed along with the image path, so the view gets the
		// screen's width and height, not its own laid-out size.
		Rect outSize=new Rect();
    	Display display= getWindowManager().getDefaultDisplay();
    	display.getRectSize(outSize);
		cust_image_pic.SetImage_src( filepath+PhotofileName,outSize.width(),outSize.height() );

	    LinerLayout_showdailpad = (LinearLayout) findViewById(R.id.LinerLayout_showdailpad);
		LinerLayout_showdailpad.getBackground().setAlpha(130);
		openoptions=true;
		cust_image_pic.setOnClickListener(this);
		// Returning false leaves the touch unconsumed, so the view still gets its own touch
		// handling and the click listener below can fire.
		cust_image_pic.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

		
		Button send_cust_pic_send=(Button) findViewById(R.id.send_cust_pic_send);
		send_cust_pic_send.setOnClickListener(this);
		Button send_cust_pic_option=(Button) findViewById(R.id.send_cust_pic_option);
		send_cust_pic_option.setOnClickListener(this);
		
		Button edit_image_clear=(Button) findViewById(R.id.edit_image_clear);
		edit_image_clear.setOnClickListener(this);
		
		Button color_btn1=(Button) findViewById(R.id.color_btn1);
		color_btn1.setOnClickListener(this);
		Button color_btn2=(Button) findViewById(R.id.color_btn2);
		color_btn2.setOnClickListener(this);
		Button color_btn3=(Button) findViewById(R.id.color_btn3);
		color_btn3.setOnClickListener(this);
		Button color_btn4=(Button) findViewById(R.id.color_btn4);
		color_btn4.setOnClickListener(this);
		Button color_btn5=(Button) findViewById(R.id.color_btn5);
		color_btn5.setOnClickListener(this);
		Button color_btn6=(Button) findViewById(R.id.color_btn6);
		color_btn6.setOnClickListener(this);
		Button color_btn7=(Button) findViewById(R.id.color_btn7);
		color_btn7.setOnClickListener(this);
		Button color_btn8=(Button) findViewById(R.id.color_btn8);
		color_btn8.setOnClickListener(this);
		
		
        edit_image_seek = (SeekBar) findViewById(R.id.edit_image_seek);
        // map the seek bar progress to a stroke width
	     edit_image_seek.setOnTouchListener(new View.OnTouchListener() { 
	         @SuppressLint("NewApi") 
			@Override 
	         public boolean onTouch(View v, MotionEvent event) { 
	             
	         	 // Down and move apply the same bands. Example: progress 35 falls in 30..39 and
	         	 // gives width 6; any progress of 90 or more gives 14. The listener runs before
	         	 // the SeekBar handles the event, so the progress read here is the value from
	         	 // before this touch.
	         	 if(event.getAction() == MotionEvent.ACTION_DOWN ){
	         		 if(edit_image_seek.getProgress()<5 )  {
	         			 cust_image_pic.strokeWidth((float) 0);
	         		 }else if(edit_image_seek.getProgress()>=5 && edit_image_seek.getProgress()<20){
	         			 cust_image_pic.strokeWidth((float) 1);
	         		 }else if(edit_image_seek.getProgress()>=20 && edit_image_seek.getProgress()<30){
	         			 cust_image_pic.strokeWidth((float) 4);
	         		 }else if(edit_image_seek.getProgress()>=30 && edit_image_seek.getProgress()<40){
	         			 cust_image_pic.strokeWidth((float) 6);
	         		 }else if(edit_image_seek.getProgress()>=40 && edit_image_seek.getProgress()<50){
	         			 cust_image_pic.strokeWidth((float) 8);
	         		 }else if(edit_image_seek.getProgress()>=50 && edit_image_seek.getProgress()<60){
	         			 cust_image_pic.strokeWidth((float) 10);
	         		 }else if(edit_image_seek.getProgress()>=60 && edit_image_seek.getProgress()<70){
	         			 cust_image_pic.strokeWidth((float) 11);
	         		 }else if(edit_image_seek.getProgress()>=70 && edit_image_seek.getProgress()<90){
	         			 cust_image_pic.strokeWidth((float) 12);
	         		 }
	         		 else{
	         			 cust_image_pic.strokeWidth((float) 14);
	         		 }
	         		
	        		 
	             }else if(event.getAction() == MotionEvent.ACTION_MOVE){
	            	
	            	 Log.d(THIS_FILE, " getWidth:"+v.getWidth()+"  x:"+edit_image_seek.getX()+"  getProgress:"+edit_image_seek.getProgress()+" event.getX():"+event.getX());
	            	 if(edit_image_seek.getProgress() < 5  ) {
	            		  cust_image_pic.strokeWidth((float) 0);  
	            	 }else if(edit_image_seek.getProgress()>=5 && edit_image_seek.getProgress()<20){
	        			 cust_image_pic.strokeWidth((float) 1);
	        		 }else if(edit_image_seek.getProgress()>=20 && edit_image_seek.getProgress()<30){
	        			 cust_image_pic.strokeWidth((float) 4);
	        		 }else if(edit_image_seek.getProgress()>=30 && edit_image_seek.getProgress()<40){
	        			 cust_image_pic.strokeWidth((float) 6);
	        		 }else if(edit_image_seek.getProgress()>=40 && edit_image_seek.getProgress()<50){
	        			 cust_image_pic.strokeWidth((float) 8);
	        		 }else if(edit_image_seek.getProgress()>=50 && edit_image_seek.getProgress()<60){
	        			 cust_image_pic.strokeWidth((float) 10);
	        		 }else if(edit_image_seek.getProgress()>=60 && edit_image_seek.getProgress()<70){
	        			 cust_image_pic.strokeWidth((float) 11);
	        		 }else if(edit_image_seek.getProgress()>=70 && edit_image_seek.getProgress()<90){
	        			 cust_image_pic.strokeWidth((float) 12);
	        		 }
	        		 else{
	        			 cust_image_pic.strokeWidth((float) 14);
	        		 }
	         		 
	             }
	         	
	             // Returning false lets the SeekBar process the touch and move its thumb as usual.
	             return false; 
	         } 
	     });

	}
	/**
	 * Writes the bitmap as a JPEG at folder plus name. Quality falls as the bitmap's in-memory
	 * size grows. It returns false at once if any argument is null, and false when compression
	 * fails. The stream is flushed and closed only when compression succeeds.
	 */
	private boolean SaveFile1(Bitmap bm, String FilePath, String FileName)
			throws IOException {
		boolean succ = false;
		if ( null == FilePath || null == FileName || null == bm ) {
			return succ;
		}
		File dirf = new File(FilePath);
		if ( !dirf.exists() ){
			// mkdir creates only the last folder level, so the parent folders must already exist.
			dirf.mkdir();
		}
		
		File isExistf = new File (FilePath+FileName);
		if ( dirf.exists() ) {
			// An existing file with this name is removed first, so the new file replaces it.
			isExistf.delete();
		}
		File capturefile = new File(FilePath + FileName);
		BufferedOutputStream bs = new BufferedOutputStream(new FileOutputStream(
				capturefile));
		
	    // Uncompressed size in bytes, rows times bytes per row, computed as an int product before
	    // it is widened to long.
	    long temp=bm.getRowBytes()*bm.getHeight();
		
	    Log.d(THIS_FILE, "SaveFile1 file size:"+temp);
	    // Example: a 1080x1920 ARGB_8888 bitmap has 4320 bytes per row, giving 8,294,400 bytes.
	    // That is above 2,097,152, so quality 75 is used. Over 1 MiB gives 85, over 200 KiB gives
	    // 90, and anything smaller gives 100.
	    if ( temp>2048*1024 ) {
	    	succ = bm.compress(Bitmap.CompressFormat.JPEG, 75, bs);
	    }else	    	if ( temp>1024*1024 ) {
	    		succ = bm.compress(Bitmap.CompressFormat.JPEG, 85, bs);
			    }else	    	if ( temp>200*1024 ) {
			    	succ = bm.compress(Bitmap.CompressFormat.JPEG, 90, bs);
					    }else{
					    	succ = bm.compress(Bitmap.CompressFormat.JPEG, 100, bs);
					    }
	    
		if (succ) {
			bs.flush();
			bs.close();
			return true;
		} else {
			return false;
		}

	}
	/**
	 * Same steps as SaveFile1 but always at JPEG quality 100; it is used for the small thumbnail.
	 */
	private boolean SaveFile(Bitmap bm, String FilePath, String FileName)
			throws IOException {
		boolean succ = false;
		if ( null == FilePath || null == FileName || null == bm ) {
			return succ;
		}
		File dirf = new File(FilePath);
		if ( !dirf.exists() ){
			dirf.mkdir();
		}
		
		File isExistf = new File (FilePath+FileName);
		if ( dirf.exists() ) {
			isExistf.delete();
		}
		File capturefile = new File(FilePath + FileName);
		BufferedOutputStream bs = new BufferedOutputStream(new FileOutputStream(
				capturefile));
		succ = bm.compress(Bitmap.CompressFormat.JPEG, 100, bs);
		if (succ) {
			bs.flush();
			bs.close();
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Time of the last accepted click, in milliseconds. It is shared by the send button's 800 ms
	 * debounce and the image's double-tap check, so a tap on the image can also block a send that
	 * follows within 800 ms.
	 */
	long click_time;
	public void onClick(View v) {
		
		
		
		int temp_btn=v.getId();
		
		switch( temp_btn ){
		case R.id.send_cust_pic_send:  //发送按钮
			
			
			// A second send within 800 ms is dropped, so a double tap cannot write and broadcast
			// twice.
			if ( System.currentTimeMillis()-click_time<800 ){
				return;
			}else {
				click_time=System.currentTimeMillis();
			}
			Log.d(THIS_FILE, " 1 xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhotofileName:"+PhotofileName);
			// The view is asked to produce the final bitmap from its new1Bitmap field. A null
			// result ends the screen without saving or broadcasting.
			Bitmap bitmap = cust_image_pic.HandWriting(cust_image_pic.new1Bitmap);
			if ( null == bitmap ) {
				Log.d(THIS_FILE, "bitmap is null  xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhotofileName:"+PhotofileName);
				finish();
				break;
			}
			
			// The thumbnail has the bitmap's own size, so its pixels are unchanged.
			// OPTIONS_RECYCLE_INPUT lets the library recycle the input bitmap, so bitmap must not
			// be used after this line.
			Bitmap temp = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(), bitmap.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			
			Log.d(THIS_FILE, " 2 xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhotofileName:"+PhotofileName);
			try {
				SaveFile1(temp, xmpp_chat_filepath, PhotofileName);		 //存原图
				Log.d(THIS_FILE, " xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhotofileName:"+PhotofileName);
			} catch (IOException e1) {
				
				finish();
				Log.d(THIS_FILE, "fail xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhotofileName:"+PhotofileName+" error:"+e1.getMessage());
				e1.printStackTrace();
				break;
			}
			// The thumbnail is made from temp with recycling, so temp must be saved before this
			// line, as it is above.
			Bitmap mimiThumb = ThumbnailUtils.extractThumbnail(temp, 65, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			try {
				
				
				SaveFile(mimiThumb, xmpp_chat_filepath, PhotoThnumbname);	//存缩略图
				Log.d(THIS_FILE, " xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhotoThnumbname:"+PhotoThnumbname);
			} catch (IOException e1) {
				
				finish();
				Log.d(THIS_FILE, "fail xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhotoThnumbname:"+PhotoThnumbname+" error:"+e1.getMessage());
				e1.printStackTrace();
				break;
			}
			
			// Broadcast carrying the folder, both file names and the recipient. It is sent only
			// after both files are written; an IOException in either save ends the screen without
			// it.
			Intent intent1 = new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
	     	intent1.putExtra("cmd", 11);
	     	intent1.putExtra("fileaddr",xmpp_chat_filepath);
	     	intent1.putExtra("Filename",PhotofileName);
	     	intent1.putExtra("Thnumbname",PhotoThnumbname);
	     	intent1.putExtra("SendMsg","ImageorVideo");
	     	intent1.putExtra("subject","6");
	     	intent1.putExtra("filetype","jpg");
	     	intent1.putExtra("Sendernumber", sendNumber);
	     	
	     	sendBroadcast(intent1);
			finish();
			
			break;
		case R.id.send_cust_pic_option:   //展开收起工具栏
			// Flips the flag and the panel's visibility together, so the two stay in step.
			if (openoptions==false)
			{
				openoptions=true;
				LinerLayout_showdailpad.setVisibility(View.VISIBLE);
			}else {
				
				openoptions=false;
				LinerLayout_showdailpad.setVisibility(View.GONE);
			}
			break;
		case R.id.cust_image_pic:
			// Two taps on the image within 800 ms enlarge it to 4/3 of its current size. Example:
			// 600x800 becomes 800x1066, using integer division.
			if ( System.currentTimeMillis()-click_time<800 ){
				int width_image=cust_image_pic.getWidth()*4/3;
				int height_image=cust_image_pic.getHeight()*4/3;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_image,height_image);
				cust_image_pic.setLayoutParams(params);
			}
			// Updated on every tap, so a third quick tap enlarges the image again.
			click_time=System.currentTimeMillis() ;
			break;
			
		case R.id.edit_image_clear:
			cust_image_pic.clear();
			break;
			
		case R.id.color_btn1:
			// Each color button passes a fixed red, green and blue triple, each value from 0 to
			// 255, to the drawing view.
			cust_image_pic.SetRGB(255, 245, 238);
			break;
		case R.id.color_btn2:
			cust_image_pic.SetRGB(255, 0, 0);
			break;
		case R.id.color_btn3:
			cust_image_pic.SetRGB(255, 140, 0);
			break;
		case R.id.color_btn4:
			cust_image_pic.SetRGB(255, 215, 0);
			break;
		case R.id.color_btn5:
			cust_image_pic.SetRGB(127, 255, 0);
			break;
		case R.id.color_btn6:
			cust_image_pic.SetRGB(0, 0, 205);
			break;
		case R.id.color_btn7:
			cust_image_pic.SetRGB(128, 0, 128);
			break;
		case R.id.color_btn8:
			cust_image_pic.SetRGB(0, 0, 0);
			break;
		}		
		
	}

	
}
