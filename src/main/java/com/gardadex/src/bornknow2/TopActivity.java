/*
 * Top menu screen. All four views share this activity as their click listener, and onClick
 * compares the clicked view by identity to pick one action: start the splash-then-game flow, open
 * the ranking, exit the process, or open the site in a browser. Destroying this activity ends the
 * process with System.exit(0).
 */
package com.gardadex.src.bornknow2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * アプリ開始時のトップ画面をコントロールする。
 */
public class TopActivity extends Activity implements View.OnClickListener {

	private TextView	titleTextView;
	private Button		startButton;
	private Button		rankingButton;
	private Button		exitButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
		
        titleTextView = (TextView) findViewById(R.id.title);
        startButton = (Button) findViewById(R.id.start);
        rankingButton = (Button) findViewById(R.id.ranking);
        exitButton = (Button) findViewById(R.id.exit);
        
        titleTextView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        rankingButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.exit(0);
	}
	
	public void onClick(View v) {
		
		// These are separate ifs rather than else-if. Since v can equal at most one of the four
		// fields, only one branch runs per click.
		if(v == startButton){
			// スプラッシュ画面へ遷移
			Intent intent = new Intent(this, SplashActivity.class);
			startActivityForResult(intent, 0);
		}
		
		if(v == rankingButton){
			// This checks only whether user.obj exists under the app's files directory. With no
			// file, the ranking opens without an extra, so no particular user is shown.
			boolean ret = UserEntity.isUserEntity(getPackageName(), "user.obj");
			
			if(ret == false){
		        Intent intent = new Intent(this, RankingActivity.class);
		        startActivity(intent);
			} else {
				// 保存状態のユーザー情報取得
				UserEntity user = UserEntity.loadUserEntity(getPackageName());
				// ランキング指定ページへ遷移
		        Intent intent = new Intent(this, RankingActivity.class);
		        intent.putExtra("com.gardadex.src.bornknow2.UserEntity", user);
				startActivityForResult(intent, 0);
			}
		}

		if(v == exitButton){
			System.exit(-1);
		}
		
		if(v == titleTextView){
			// URL
			String url = "http://www.gamesite.example/";
			// Intent generation
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			
			// Web browser startup
			startActivity(intent);
		}
		
	}
}
