/*
 * Shows a help page from bundled assets in a WebView, choosing the page by the current locale. The
 * left button in the title bar closes the screen.
 */
package com.calmenix.supercooler.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.utils.AnalyticsTracker;

public class HelpWeb extends Activity{

	
	private WebView webView;
	private MainTitle mainTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		
		AnalyticsTracker.trackScreen("help_screen_visit");
		
		webView = (WebView)findViewById(R.id.help_web);
		mainTitle = (MainTitle)findViewById(R.id.main_title);
		mainTitle.setLeftButtonOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpWeb.this.finish();
			}
		});
		// The page is chosen once in onCreate, so a later locale change only takes effect if the
		// activity is created again.
		Configuration config = getResources().getConfiguration();
		String url;
		// Each test is a substring match on the locale string, such as "zh_CN", tried in this
		// order, and the first hit wins. Only the cn and tw checks accept both cases. For example,
		// "pt_BR" loads the pt page, while "fr_FR" matches nothing and falls through to the en
		// page.
		if (config.locale.toString().contains("cn") || config.locale.toString().contains("CN")) {
			url = "file:///android_asset/web_cn.html";
		}else if(config.locale.toString().contains("tw") || config.locale.toString().contains("TW")){
			url = "file:///android_asset/web_tw.html";
		}else if(config.locale.toString().contains("es")){
			url = "file:///android_asset/web_es.html";
		}else if(config.locale.toString().contains("pt")){
			url = "file:///android_asset/web_pt.html";
		}else if(config.locale.toString().contains("ru")){
			url = "file:///android_asset/web_ru.html";
		}else if(config.locale.toString().contains("in")){
			url = "file:///android_asset/web_in.html";
		}else if(config.locale.toString().contains("ja")){
			url = "file:///android_asset/web_ja.html";
		}else if(config.locale.toString().contains("ko")){
			url = "file:///android_asset/web_ko.html";
		}else if(config.locale.toString().contains("de")){
			url = "file:///android_asset/web_de.html";
		}else if(config.locale.toString().contains("tr")){
			url = "file:///android_asset/web_tr.html";
		}else if(config.locale.toString().contains("it")){
			url = "file:///android_asset/web_it.html";
		}else{
			url = "file:///android_asset/web_en.html";
		}
		webView.loadUrl(url);
	}
}
