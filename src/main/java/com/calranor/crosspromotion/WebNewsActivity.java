/*
 * Shows the page named by the "URL" intent extra in a WebView, below a header row that holds a
 * caption and a Close button. Pressing Close finishes the activity, and onDestroy sets
 * WebNews.b_webNewsDismissed. Links followed inside the page load in the same WebView through the
 * custom client, instead of being handed to another app.
 */
package com.calranor.crosspromotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebNewsActivity extends Activity implements android.view.View.OnClickListener {

   private static final String TAG = "WebNewsActivity";

   @Override
   public void onClick(View v) {
	   finish(); 
   }

   @SuppressLint("SetJavaScriptEnabled")
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

       String urlString = getIntent().getStringExtra("URL");

       RelativeLayout.LayoutParams lLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       // The Close button is pinned to the right edge of the header row.
       lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
       Button lButtonCloseWebview = new Button(this);
       lButtonCloseWebview.setLayoutParams(lLayoutParams);
       lButtonCloseWebview.setText("Close");
       lButtonCloseWebview.setOnClickListener(this);
       
       lLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       // CENTER_IN_PARENT already centres the caption on both axes within the header.
       lLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
       lLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
       TextView lTextView = new TextView(this);
       lTextView.setLayoutParams(lLayoutParams);
       lTextView.setText("Get More Games !");

       
       LinearLayout.LayoutParams lLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
       RelativeLayout lRelativeLayout = new RelativeLayout(this);
	   lRelativeLayout.setLayoutParams(lLinearLayoutParams);
	   
	   lRelativeLayout.addView(lButtonCloseWebview);
	   lRelativeLayout.addView(lTextView);
	   
	   // With MATCH_PARENT height in a vertical LinearLayout, the WebView fills the space left
	   // under the header.
	   lLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	   WebView lWebView = new WebView(this);
	   lWebView.setLayoutParams(lLinearLayoutParams);
       
	   lLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	   LinearLayout lLinearLayout = new LinearLayout(this);
       lLinearLayout.setLayoutParams(lLinearLayoutParams);
       lLinearLayout.setOrientation(LinearLayout.VERTICAL);
       
       lLinearLayout.addView(lRelativeLayout);
       lLinearLayout.addView(lWebView);
       
       // addContentView adds the layout to the window's content instead of replacing it.
       this.addContentView(lLinearLayout, lLinearLayoutParams);
       
       try{
           lWebView.getSettings().setJavaScriptEnabled(true);
           lWebView.loadUrl(urlString);
           // Returning true after view.loadUrl tells the WebView the load has been handled, which
           // keeps navigation in this view.
           lWebView.setWebViewClient(new WebViewClient() {
               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) 
               {
                   view.loadUrl(url);

                   return true;
               }
           });
       }
       catch(Exception e)
       {
           // Exceptions from setup or loading are only logged; the activity stays open with its
           // Close button.
           Log.e(TAG,e.getMessage());
       }
       
   }

   @Override
   protected void onDestroy() {
	   // The flag is set however the activity ends, whether by Close, by Back or by the system.
	   WebNews.b_webNewsDismissed = true;
	   super.onDestroy();
   }

}
