/*
 * Shows the online ranking page in a WebView with JavaScript enabled. When the launching intent
 * carries a UserEntity extra, that user's sequence number is appended as a score_seqno query
 * parameter so the page can show that user's entry.
 */
package com.gardadex.src.bornknow2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import java.io.Serializable;

/**
 * ウェブビューによるランキング表示を行う。
 */
public class RankingActivity extends Activity {

	private WebView web1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ranking);

		// ランキング表示先URL
		String url1 = "http://www.gamesite.example/bornknow/ranking.php";
		
        Bundle extras = getIntent().getExtras();

        // getExtras() is null when nothing was attached to the intent, so the extra is only looked
        // up when something was attached.
        if(extras != null){
	        Serializable obj = getIntent().getSerializableExtra("com.gardadex.src.bornknow2.UserEntity");
	        
	        if(obj instanceof UserEntity){
	        	UserEntity user = (UserEntity)obj;
	        	// 登録ユーザーの場合、ランキングページへ該当ユーザー情報を表示する
	        	String param = "?score_seqno="+user.getUserSeqno();
	        	url1 = url1 + param;
	        }
        }
		
        // ウェブビューの表示
		web1 = (WebView)findViewById(R.id.web1);
		web1.getSettings().setJavaScriptEnabled(true);
		web1.loadUrl(url1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
}
