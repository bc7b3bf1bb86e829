/*
 * Runs a web authorization step for the cloud sync. If the process was restarted, the activity
 * closes and a low-memory message follows. With a url, it either loads the page in an embedded
 * WebView or, for "external", opens it in a browser when a button is tapped. Without a url it
 * shows a wait caption. When the web sync reports that its connect has ended, a main-thread task
 * closes the activity. On resume, an instance without a url returns to the activity stored in
 * mLastActivity and finishes.
 */
package com.norsarex.passwordmanagerxp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import pas.classes;
import pas.pwdbase;
import pas.pwdbasewebsync;
import pas.system;

public class WebAuthActivity extends BaseActivity {

    private ProgressBar pbar;
    /**
     * This static field lets a later instance without a url return to the activity that was
     * current when authorization began.
     */
    private static Class<?> mLastActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppService.hideNotification();

        final Intent intent = getIntent();

        final String drive = intent.getStringExtra("drive");

        // After a restart, super.onCreate(null) drops the saved state and the activity finishes.
        // The message is posted 100 ms later on the UI handler rather than shown at once.
        if(isAppRestarted(savedInstanceState)){
            super.onCreate(null);
            finish();
            g.uiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    g.msgBox(g.T(R.string.low_memory, drive), pwdbase.MB_ICONERROR);
                }
            }, 100);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_auth);
        mMainMenuResId = 0;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The subtitle is the current database name, or the app name when there is none.
        if (g.app.getWebSync().getCurDb() != null) {
            actionBar.setSubtitle(g.app.getWebSync().getCurDb().getName());
        } else {
            actionBar.setSubtitle(g.appName);
        }

        final TextView txCaption = (TextView) findViewById(R.id.txCaption);

        pbar = (ProgressBar) findViewById(R.id.pbWebView);

        WebView webView = (WebView) findViewById(R.id.webView);
        Button bt = (Button) findViewById(R.id.btStartAuth);
        final String url = intent.getStringExtra("url");

        // Without a url only the wait caption appears. No connect handler, button or web view is
        // set up.
        if(url == null || url.length() == 0){
            txCaption.setText(R.string.web_auth_wait);
            bt.setVisibility(View.GONE);
            return;
        }

        mLastActivity = g.curActivity.getClass();

        // The handler passes its work to a UiTask. Its runInMainThread hides the notification,
        // finishes this activity and calls done().
        g.app.getWebSync().setOnEndConnectAsync(new classes.TNotifyEvent() {
            @Override
            protected void Execute(system.TObject sender) {
                class _Task extends g.UiTask<Void, Void>{
                    @Override
                    protected void runInMainThread(Void param) {
                        AppService.hideNotification();
                        WebAuthActivity.this.finish();
                        done();
                    }
                }
                new _Task().execute();
            }
        });

        txCaption.setText(g.T(R.string.web_auth_caption, g.appName, drive));

		// In external mode the web view is hidden. The button opens the url with ACTION_VIEW, and
		// NO_HISTORY with EXCLUDE_FROM_RECENTS keeps that activity out of the back stack and the
		// recents list.
		if(intent.getBooleanExtra("external", false)){
			webView.setVisibility(View.GONE);
			pbar.setVisibility(View.INVISIBLE);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    pbar.setVisibility(View.VISIBLE);
					txCaption.setText(R.string.web_auth_wait);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					g.curActivity.startActivity(i);
				}
			});
		} else {
            bt.setVisibility(View.GONE);
            // JavaScript is on and the cache is bypassed, and onPageFinished also clears the
            // cache.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    pbar.setProgress(newProgress);
                    pbar.setIndeterminate(false);
                }
            });

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    pbar.setVisibility(View.VISIBLE);
                    pbar.setIndeterminate(true);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    view.clearCache(true);
                    pbar.setVisibility(View.INVISIBLE);
                }
            });

            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler stops a later connect end from finishing this destroyed activity.
        g.app.getWebSync().setOnEndConnectAsync(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AppService.hideNotification();
        // Back cancels the cloud sync connect before the activity closes.
        g.cancelCloudSyncConnect();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // g.curActivity is read before super.onResume and written back before the next activity
        // starts.
        Activity wac = g.curActivity;
        super.onResume();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if(url == null || url.length() == 0) {
            if(wac != null && WebAuthActivity.mLastActivity != null) {
                g.curActivity = wac;
                Intent nextIntent = new Intent(g.appContext, WebAuthActivity.mLastActivity);
                // CLEAR_TOP with SINGLE_TOP brings the existing instance of that activity to the
                // front and removes those above it, instead of starting a new copy.
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                g.curActivity.startActivity(nextIntent);
            }
            AppService.hideNotification();
            finish();
        } else {
            // While the user is in the external browser and the sync is not yet in the wsSync
            // state, a wait notification is shown.
            if(intent.getBooleanExtra("external", false) &&
                    !g.app.getWebSync().getStatus().equals(pwdbasewebsync.TWebSyncStatus.wsSync())) {
                AppService.showNotification(g.T(R.string.web_auth_wait));
            }
        }
    }
}
