/*
 * Shows a full-screen promotional dialog built from a JSON file and images stored under the
 * external storage directory for the package name passed in the intent. onCreate reads the file
 * and hands its text to parseAndProcessJson, which loads the dialog image, scales it to the screen
 * and lays transparent buttons over it at positions given in the JSON. If reading or parsing
 * fails, the activity finishes. onClick either closes the dialog or opens the button's target URL,
 * and onDestroy sets UrgentNews.b_urgentNewsDismissed. The tracking listener comes from the
 * UrgentNews singleton and may be null, so every use of it is guarded.
 */
package com.calranor.crosspromotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrgentNewsActivity extends Activity implements android.view.View.OnClickListener{
	
	private static final String					TAG = "UrgentNewsActivity";
	ImageView 									mImageURLDlg;
	ImageView 									mImageURL;
	FrameLayout 								mFrameLayout;
	String 										mStrDirPath;
	String 										mStrFileName;
	protected DataTrackeringListener 			dataTrackingListener;
	    
	/**
	 * decodeFile returns null rather than throwing when the file is missing or can't be decoded,
	 * so the null check logs both that case and the caught-exception case; callers must handle a
	 * null result.
	 */
	private	Bitmap								LoadImage(String lStrFileName) {
		Bitmap	lBitmap = null;
    	
    	try	{
    		lBitmap = BitmapFactory.decodeFile(lStrFileName);
    	}
    	catch (Exception e)	{
    		Log.d(TAG,"LoadImage Could not load " + lStrFileName + "Execption: " + e.getMessage());
    	}

    	if( lBitmap == null) 	{
    		Log.e(TAG,"LoadImage NULL");
    	}

    	return lBitmap;
	}
	
	/**
	 * Buttons without a tag close the dialog; tagged buttons hold a target URL string, which is
	 * logged and opened with ACTION_VIEW before the activity finishes.
	 */
	public void onClick(View v) {
		Object tag = v.getTag();     

		if (tag == null){
			if( dataTrackingListener != null)
				dataTrackingListener.onLogEvent("CrossPromotion : UrgentNews Closed");
			this.finish();    
		}
		else
		{
			String lStrTag = (String) tag;
			if( dataTrackingListener != null){
				HashMap<String, String> lMap = new HashMap<String, String>();
				lMap.put("URL", lStrTag);
				dataTrackingListener.onLogEvent("CrossPromotion : UrgentNews continued to URL", lMap);				
			}
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(lStrTag));
			startActivity(browse);  
			this.finish();    
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);        
		// The listener is taken before any view exists, so every later click sees the same
		// listener, or null.
		setDataTrackingListener(UrgentNews.getInstance().getDataTrackingListener());
		
		//Setup the layout
		FrameLayout.LayoutParams lLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lLayoutParams.gravity = Gravity.CENTER;

		//Add the dialogue image
		mImageURLDlg = new ImageView(this);
		mImageURLDlg.setLayoutParams(lLayoutParams);

		//Image view for the link image
		mImageURL = new ImageView(this);
		mImageURL.setLayoutParams(lLayoutParams);

		//Set Layout Parameters
		lLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lLayoutParams.gravity = Gravity.CENTER;
		//Initialize FrameLayout
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(lLayoutParams);

		String	lStrPackageName = getIntent().getStringExtra("packageName");
		// If the "packageName" extra is absent, string concatenation yields a directory ending in
		// "null", and the file check below then fails.
		mStrDirPath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + lStrPackageName;
		mStrFileName = "urgentNews.json";
		File file = new File(mStrDirPath, mStrFileName);
		StringBuilder text = new StringBuilder();
		
        try {
        	if( file.exists() ) {
        		BufferedReader br = new BufferedReader(new FileReader(file));
        		String line;
        		// readLine drops line breaks, so the lines are joined with no separator before
        		// parsing.
        		while ((line = br.readLine()) != null) {
        			text.append(line);
        		}
        		String lStrJson = new String(text);
				Log.d(TAG, lStrJson);
				//Parse the JSON
				if( false == parseAndProcessJson(lStrJson) ) {
					Log.d(TAG, " !parseAndProcessJson");
					finish();
				} 
				br.close();
        	}
        	else {
        		Log.d(TAG, " !file.exists()");
				finish();
        	}
        }
        catch (IOException e) {
    		Log.d(TAG,"Exception " + e.getMessage());
    		finish();
    	}

        // lLayoutParams still holds the MATCH_PARENT params made for the frame, so the frame fills
        // the window.
        setContentView(mFrameLayout, lLayoutParams);
	}

    @Override
	protected void onDestroy() {
		// This runs on every exit path, including a finish after a failed parse.
		UrgentNews.b_urgentNewsDismissed = true;
		super.onDestroy();
	}
    
	/**
	 * Returns true only if the dialog image loads and scales and every button is built. Only the
	 * first array element is read. "imageUrlDlg" is required, while a missing "imageUrl" is only
	 * logged. Only the text after the last '/' is kept, so "a/b/dlg.png" becomes "dlg.png", which
	 * is looked up in mStrDirPath. If the bitmap is null, lBool stays false.
	 */
	boolean	parseAndProcessJson(String JsonString) {
		boolean lBool = false;
		JSONArray joJSONarray = null;
		JSONObject joJSONobject = null;
		String	lStrImageFileName = "";
		String	lStrDiaImgFileName = "";

		try {
			joJSONarray = new JSONArray(JsonString);
			joJSONobject = joJSONarray.getJSONObject(0);
		}
		catch (Exception e) {
			Log.d(TAG,"parseAndProcessJson "+e.getMessage());
			return false;
		}
		
		try {
			lStrImageFileName = joJSONobject.getString("imageUrl");
			lStrImageFileName = lStrImageFileName.substring(lStrImageFileName.lastIndexOf('/') + 1);
		}
		catch (Exception e) {
			Log.d(TAG,"parseAndProcessJson "+e.getMessage());
		}
		
		try {
			lStrDiaImgFileName = joJSONobject.getString("imageUrlDlg");
			lStrDiaImgFileName = lStrDiaImgFileName.substring(lStrDiaImgFileName.lastIndexOf('/') + 1);
		}
		catch (Exception e) {
			Log.d(TAG,"parseAndProcessJson "+e.getMessage());
			return false;
		}

		//Prepare the filePath
		String lStrImgFilePath = mStrDirPath + "/" + lStrImageFileName;
		String lStrDiaImgFilePath = mStrDirPath + "/" + lStrDiaImgFileName;
		//Load Image Bitmap
		Bitmap	lBitmapDiaImgURL = LoadImage(lStrDiaImgFilePath);
		if( lBitmapDiaImgURL != null ) {
			int		lTotalWidth = 0;
			int		lTotalHeight = 0;
			Display display = getWindowManager().getDefaultDisplay();
			lTotalWidth = display.getWidth();  // deprecated
			lTotalHeight = display.getHeight();  // deprecated

			// Scale the dialog image to 90% of the smaller screen dimension
			float ratio = lTotalWidth < lTotalHeight ? (lTotalWidth - lTotalWidth/10)/(float)lBitmapDiaImgURL.getWidth() : (lTotalHeight - lTotalHeight/10)/(float)lBitmapDiaImgURL.getHeight();
			int targetWidth = (int) (ratio*lBitmapDiaImgURL.getWidth());
			int targetHeight = (int) (ratio*lBitmapDiaImgURL.getHeight());

			Bitmap bmpScaled = null;
			try {
				bmpScaled = Bitmap.createScaledBitmap(lBitmapDiaImgURL, targetWidth, targetHeight, false);
			}catch (Exception e) {
				Log.d(TAG,"Bitmap not created "+e.getMessage());
				return false;
			}
			
			//Set the image on the dialog with proper scaling
			mImageURLDlg.setImageBitmap(bmpScaled);
			//add the views on the FrameLayout
			mFrameLayout.addView(mImageURLDlg);
			try {
				// lBool is set before the reads, so a zero "buttons" count still counts as
				// success. Any missing key throws, and the catch then returns false, but views
				// already added stay in the frame.
				lBool = true;
				int		lNoOfButtons = joJSONobject.getInt("buttons");

				int lBitmapScaledImageWidth = bmpScaled.getWidth();
				int lBitmapScaledImageHeight = bmpScaled.getHeight();

				// Button keys are numbered from 1 ("x1", "y1", "width1", "height1", "targetUrl1",
				// and so on), and the JSON coordinates are in unscaled image pixels.
				for (int lCount = 1; lCount <= lNoOfButtons; lCount++) {
					int lX = joJSONobject.getInt("x" + lCount); 
					int lY = joJSONobject.getInt("y" + lCount); 
					int lWidth = joJSONobject.getInt("width" + lCount); 
					int lHeight = joJSONobject.getInt("height" + lCount); 
					Button lButton = new Button(this);

					lButton.setBackgroundColor(Color.TRANSPARENT);

					lButton.setWidth((int) (lWidth * ratio));
					lButton.setHeight((int) (lHeight * ratio));

					/**
					 * Position the buttons relative to the scaled dialogue image,
					 * which is centred on the screen
					 */
					FrameLayout.LayoutParams lButtonLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					lButtonLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
					// The image is centred, so its left edge is at half the screen width minus
					// half the scaled width. With 1080 and 972 that is 54, and x = 100 at ratio
					// 1.215 gives 54 + 121.5, stored as 175.
					lButtonLayoutParam.leftMargin = (int) ((lTotalWidth/2 - lBitmapScaledImageWidth/2) + (lX * ratio));
					lButtonLayoutParam.topMargin = (int) ((lTotalHeight/2 - lBitmapScaledImageHeight/2) + (lY * ratio));

					// The last button has no target URL and closes the dialog
					if( lCount != lNoOfButtons)
						lButton.setTag(joJSONobject.getString("targetUrl" + lCount));                	
					mFrameLayout.addView(lButton, lButtonLayoutParam);
					Log.d(TAG,"Button Added "+ lCount+ "leftMargin "+lButtonLayoutParam.leftMargin + "topMargin "+ lButtonLayoutParam.topMargin );

					lButton.setOnClickListener(UrgentNewsActivity.this);
				}

			}
			catch(Exception e) {
				Log.d(TAG,"parseAndProcessJson "+e.getMessage());
				lBool = false;
			}
		}

		return lBool;
	}

	public void setDataTrackingListener(DataTrackeringListener dataTrackingListener) {
		this.dataTrackingListener = dataTrackingListener;
	}
}
