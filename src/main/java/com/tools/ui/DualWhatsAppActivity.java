/*
 * Sets up a toolbar whose up arrow acts as back, then configures a single WebView and loads the
 * WhatsApp Web page into it.
 */
package com.tools.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tools.wa.R;

/**
 * WhatsApp Web inside a WebView that presents itself as a desktop browser, so a second account
 * can be used on this device.
 */
public class DualWhatsAppActivity extends AppCompatActivity {

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dual_whatsapp);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.dual_whatsapp_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		// The page is script driven, and DOM storage lets it keep its local data inside this
		// WebView.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// WhatsApp Web turns mobile browsers away, so a desktop Chrome is claimed.
		settings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
		// Links open inside the WebView rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("https://web.whatsapp.com/");
	}
}
