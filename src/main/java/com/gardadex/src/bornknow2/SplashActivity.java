/*
 * Plays a timed splash and then opens the game screen. onCreate records startTime, decodes the
 * frames and posts one message delayed by REPEAT_INTERVAL. Each handled message calls updateSplash
 * and posts the next one while isRepeat is true. updateSplash picks a frame from the elapsed time,
 * and the loop stops once isRepeat is cleared by updateSplash, onDestroy or the back key.
 */
package com.gardadex.src.bornknow2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

/**
 * アプリ開始時に表示するスプラッシュ画面をコントロールする。
 */
public class SplashActivity extends Activity
{
	// アニメーション用のイメージ
	private ImageView splash;
	// アニメーション用のsrcビットマップ
	private Bitmap[] bmps;
	// アニメーション繰り返しインターバル時間
	private final int REPEAT_INTERVAL = 1000;
	// メッセージid
	private final int MESSAGE_WHAT = 100;
	
	private long startTime;
	private boolean isRepeat = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
		
		startTime = System.currentTimeMillis();
		
		splash = (ImageView)findViewById(R.id.splash);
        Resources r = getResources();
        
        bmps = new Bitmap[3];
        bmps[0] = BitmapFactory.decodeResource(r, R.drawable.splash1);
        bmps[1] = BitmapFactory.decodeResource(r, R.drawable.splash2);
        bmps[2] = BitmapFactory.decodeResource(r, R.drawable.splash3);
        
        // スプラッシュアニメーション用のハンドラ
        Message message = new Message();
        message.what = MESSAGE_WHAT;
        handler.sendMessageDelayed(message, REPEAT_INTERVAL);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRepeat = false;
	}
	
	/**
	 * スプラッシュ中のキーコントロール
	 */
	public boolean dispatchKeyEvent(KeyEvent event){
		
		boolean result = false;
		
		// The back key clears isRepeat and returns true so the event is consumed; other keys take
		// the default dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			isRepeat = false;
			System.exit(-1);
			// トップ画面へ遷移する
			Intent intent = new Intent(this, TopActivity.class);
			startActivityForResult(intent, 0);
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		
		return result;
		
	}
	
	/**
	 * スプラッシュアニメーション用のハンドラ
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message message){
			if(isRepeat){
	            // アニメーションの実処理実施
	            updateSplash();
	            handler.sendMessageDelayed(obtainMessage(), REPEAT_INTERVAL);
			}
        }
    };

	/**
	 * スプラッシュアニメーション用の実処理
	 */
    private void updateSplash()
    {
        // This is the elapsed time in ms since onCreate. The checks below are cumulative, not
        // exclusive, so at 2500 ms both the first and second branch run and bmps[0] ends up shown.
        long endTime = System.currentTimeMillis();
        long value = endTime - startTime;
        
        // スプラッシュ画面の表示を実施する
        if(value >= 1000){
        	splash.setImageBitmap(bmps[1]);
        }
        if(value >= 2000){
        	splash.setImageBitmap(bmps[0]);
        }
        // From 3000 ms on, isRepeat is cleared before GameActivity starts. handleMessage still
        // posts one more message after this call, and that message finds isRepeat false and ends
        // the loop.
        if(value >= 3000){
        	isRepeat = false;
        	// ゲーム画面へ遷移する
        	Intent intent = new Intent(this, GameActivity.class);
			startActivityForResult(intent, 0);
        }

    }
}
