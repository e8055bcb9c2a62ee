/*
 * Runs a swipe game over 108 page images. Each finished touch is classified as up, right, down or
 * left, compared with the arrow on screen, and scored plus or minus 10 before the next page and a
 * new random arrow are drawn. onCreate must run first, because it decodes the page and arrow
 * bitmaps, records the start time and registers the activity as the flipper's touch listener.
 * After the last page, onTouch stamps the end time, adds the perfect-run bonus and calls
 * showDialog, which compares the result with the saved UserEntity and offers replay, score entry
 * or exit. The score, page counter and lock flag are shared by these methods.
 */
package com.gardadex.src.bornknow2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Random;

public class GameActivity extends Activity implements View.OnTouchListener{
	private ViewFlipper viewflipper;
	private ImageView page;
	private ImageView arrow;
	/**
	 * Indexed by PageCnt and holds 108 decoded images, one per round.
	 */
	private Bitmap[] pageBmps;
	/**
	 * Index k pairs with motion code k+1 in onTouch, so 0 is up, 1 right, 2 down and 3 left.
	 */
	private Bitmap[] arrowBmps;
	/**
	 * Number of swipes scored so far, from 0 to 108; reaching 108 ends the game and makes onTouch
	 * ignore any further touch.
	 */
	private int PageCnt = 0;
	/**
	 * Index of the arrow on screen, 0 to 3; it stays 0 until the first swipe has been scored.
	 */
	private int ArrowNo = 0;
	
	/**
	 * Position of the last ACTION_DOWN, kept so that the matching ACTION_UP can work out the swipe
	 * direction.
	 */
	private float lastTouchX;
	private float lastTouchY;
	
	/**
	 * Static, so they are built once when the class loads and shared by every instance; each
	 * in/out pair is set on the flipper just before showNext or showPrevious.
	 */
	private static final Animation inFromLeft = AnimationHelper.inFromLeftAnimation();
	private static final Animation outToRight = AnimationHelper.outToRightAnimation();
	private static final Animation inFromRight = AnimationHelper.inFromRightAnimation();
	private static final Animation outToLeft = AnimationHelper.outToLeftAnimation();
	
	private static final Animation inFromTop = AnimationHelper.inFromTopAnimation();
	private static final Animation outToDown = AnimationHelper.outToDownAnimation();
	private static final Animation inFromDown = AnimationHelper.inFromDownAnimation();
	private static final Animation outToTop = AnimationHelper.outToTopAnimation();
	
	/**
	 * Set by waitLock and cleared by Unlock around the handling of each touch event.
	 */
	private boolean locking = false;		//同時に2つ以上のメソッドが実行されないようにするためのロックフラグ
	/**
	 * Built on the first showDialog call and reused afterwards, so its title, texts and button
	 * handlers are filled in only that once.
	 */
	private Dialog mDialog;
	
	
	/**
	 * Moves by 10 per swipe and can go below zero; a perfect run of 108 swipes ends at 1080 + 1000
	 * = 2080.
	 */
	private int scoreValue = 0;
	/**
	 * Milliseconds from System.currentTimeMillis; startTime is set in onCreate and endTime after
	 * the 108th swipe, and their difference is the play time.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Added once at the end, and only if bPerfect is still true.
	 */
	private int bonusValue = 1000;
	/**
	 * Cleared by the first wrong swipe and not set back to true during the same game.
	 */
	private boolean bPerfect = true;
	
	/**
	 * Resets the score, page counter and perfect flag, then decodes every bitmap before taking
	 * startTime, so decoding time is not counted as play time.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game);

		//生成
		page = (ImageView) findViewById(R.id.page);
		arrow = (ImageView) findViewById(R.id.arrow);
		
		scoreValue = 0;
		PageCnt = 0;
		bPerfect = true;
		
		//絵の読み込み
		Resources r = getResources();
		// Slot k receives the drawable numbered k+1, e.g. slot 0 is img001 and slot 107 is img108;
		// the array length must match the 108 limit checked in onTouch.
		pageBmps = new Bitmap[108];
		pageBmps[0] = BitmapFactory.decodeResource(r, R.drawable.img001);
		pageBmps[1] = BitmapFactory.decodeResource(r, R.drawable.img002);;
		pageBmps[2] = BitmapFactory.decodeResource(r, R.drawable.img003);;
		pageBmps[3] = BitmapFactory.decodeResource(r, R.drawable.img004);;
		pageBmps[4] = BitmapFactory.decodeResource(r, R.drawable.img005);;
		pageBmps[5] = BitmapFactory.decodeResource(r, R.drawable.img006);;
		pageBmps[6] = BitmapFactory.decodeResource(r, R.drawable.img007);;
		pageBmps[7] = BitmapFactory.decodeResource(r, R.drawable.img008);;
		pageBmps[8] = BitmapFactory.decodeResource(r, R.drawable.img009);;
		pageBmps[9] = BitmapFactory.decodeResource(r, R.drawable.img010);;
		pageBmps[10] = BitmapFactory.decodeResource(r, R.drawable.img011);;
		pageBmps[11] = BitmapFactory.decodeResource(r, R.drawable.img012);;
		pageBmps[12] = BitmapFactory.decodeResource(r, R.drawable.img013);;
		pageBmps[13] = BitmapFactory.decodeResource(r, R.drawable.img014);;
		pageBmps[14] = BitmapFactory.decodeResource(r, R.drawable.img015);;
		pageBmps[15] = BitmapFactory.decodeResource(r, R.drawable.img016);;
		pageBmps[16] = BitmapFactory.decodeResource(r, R.drawable.img017);;
		pageBmps[17] = BitmapFactory.decodeResource(r, R.drawable.img018);;
		pageBmps[18] = BitmapFactory.decodeResource(r, R.drawable.img019);;
		pageBmps[19] = BitmapFactory.decodeResource(r, R.drawable.img020);;
		pageBmps[20] = BitmapFactory.decodeResource(r, R.drawable.img021);;
		pageBmps[21] = BitmapFactory.decodeResource(r, R.drawable.img022);;
		pageBmps[22] = BitmapFactory.decodeResource(r, R.drawable.img023);;
		pageBmps[23] = BitmapFactory.decodeResource(r, R.drawable.img024);;
		pageBmps[24] = BitmapFactory.decodeResource(r, R.drawable.img025);;
		pageBmps[25] = BitmapFactory.decodeResource(r, R.drawable.img026);;
		pageBmps[26] = BitmapFactory.decodeResource(r, R.drawable.img027);;
		pageBmps[27] = BitmapFactory.decodeResource(r, R.drawable.img028);;
		pageBmps[28] = BitmapFactory.decodeResource(r, R.drawable.img029);;
		pageBmps[29] = BitmapFactory.decodeResource(r, R.drawable.img030);;
		pageBmps[30] = BitmapFactory.decodeResource(r, R.drawable.img031);;
		pageBmps[31] = BitmapFactory.decodeResource(r, R.drawable.img032);;
		pageBmps[32] = BitmapFactory.decodeResource(r, R.drawable.img033);;
		pageBmps[33] = BitmapFactory.decodeResource(r, R.drawable.img034);;
		pageBmps[34] = BitmapFactory.decodeResource(r, R.drawable.img035);;
		pageBmps[35] = BitmapFactory.decodeResource(r, R.drawable.img036);;
		pageBmps[36] = BitmapFactory.decodeResource(r, R.drawable.img037);;
		pageBmps[37] = BitmapFactory.decodeResource(r, R.drawable.img038);;
		pageBmps[38] = BitmapFactory.decodeResource(r, R.drawable.img039);;
		pageBmps[39] = BitmapFactory.decodeResource(r, R.drawable.img040);;
		pageBmps[40] = BitmapFactory.decodeResource(r, R.drawable.img041);;
		pageBmps[41] = BitmapFactory.decodeResource(r, R.drawable.img042);;
		pageBmps[42] = BitmapFactory.decodeResource(r, R.drawable.img043);;
		pageBmps[43] = BitmapFactory.decodeResource(r, R.drawable.img044);;
		pageBmps[44] = BitmapFactory.decodeResource(r, R.drawable.img045);;
		pageBmps[45] = BitmapFactory.decodeResource(r, R.drawable.img046);;
		pageBmps[46] = BitmapFactory.decodeResource(r, R.drawable.img047);;
		pageBmps[47] = BitmapFactory.decodeResource(r, R.drawable.img048);;
		pageBmps[48] = BitmapFactory.decodeResource(r, R.drawable.img049);;
		pageBmps[49] = BitmapFactory.decodeResource(r, R.drawable.img050);;
		pageBmps[50] = BitmapFactory.decodeResource(r, R.drawable.img051);;
		pageBmps[51] = BitmapFactory.decodeResource(r, R.drawable.img052);;
		pageBmps[52] = BitmapFactory.decodeResource(r, R.drawable.img053);;
		pageBmps[53] = BitmapFactory.decodeResource(r, R.drawable.img054);;
		pageBmps[54] = BitmapFactory.decodeResource(r, R.drawable.img055);;
		pageBmps[55] = BitmapFactory.decodeResource(r, R.drawable.img056);;
		pageBmps[56] = BitmapFactory.decodeResource(r, R.drawable.img057);;		
		pageBmps[57] = BitmapFactory.decodeResource(r, R.drawable.img058);;
		pageBmps[58] = BitmapFactory.decodeResource(r, R.drawable.img059);;
		pageBmps[59] = BitmapFactory.decodeResource(r, R.drawable.img060);;
		pageBmps[60] = BitmapFactory.decodeResource(r, R.drawable.img061);;
		pageBmps[61] = BitmapFactory.decodeResource(r, R.drawable.img062);;
		pageBmps[62] = BitmapFactory.decodeResource(r, R.drawable.img063);;
		pageBmps[63] = BitmapFactory.decodeResource(r, R.drawable.img064);;
		pageBmps[64] = BitmapFactory.decodeResource(r, R.drawable.img065);;
		pageBmps[65] = BitmapFactory.decodeResource(r, R.drawable.img066);;
		pageBmps[66] = BitmapFactory.decodeResource(r, R.drawable.img067);;
		pageBmps[67] = BitmapFactory.decodeResource(r, R.drawable.img068);;
		pageBmps[68] = BitmapFactory.decodeResource(r, R.drawable.img069);;
		pageBmps[69] = BitmapFactory.decodeResource(r, R.drawable.img070);;		
		pageBmps[70] = BitmapFactory.decodeResource(r, R.drawable.img071);;
		pageBmps[71] = BitmapFactory.decodeResource(r, R.drawable.img072);;
		pageBmps[72] = BitmapFactory.decodeResource(r, R.drawable.img073);;
		pageBmps[73] = BitmapFactory.decodeResource(r, R.drawable.img074);;
		pageBmps[74] = BitmapFactory.decodeResource(r, R.drawable.img075);;
		pageBmps[75] = BitmapFactory.decodeResource(r, R.drawable.img076);;
		pageBmps[76] = BitmapFactory.decodeResource(r, R.drawable.img077);;
		pageBmps[77] = BitmapFactory.decodeResource(r, R.drawable.img078);;
		pageBmps[78] = BitmapFactory.decodeResource(r, R.drawable.img079);;
		pageBmps[79] = BitmapFactory.decodeResource(r, R.drawable.img080);;		
		pageBmps[80] = BitmapFactory.decodeResource(r, R.drawable.img081);;
		pageBmps[81] = BitmapFactory.decodeResource(r, R.drawable.img082);;
		pageBmps[82] = BitmapFactory.decodeResource(r, R.drawable.img083);;
		pageBmps[83] = BitmapFactory.decodeResource(r, R.drawable.img084);;
		pageBmps[84] = BitmapFactory.decodeResource(r, R.drawable.img085);;
		pageBmps[85] = BitmapFactory.decodeResource(r, R.drawable.img086);;
		pageBmps[86] = BitmapFactory.decodeResource(r, R.drawable.img087);;
		pageBmps[87] = BitmapFactory.decodeResource(r, R.drawable.img088);;
		pageBmps[88] = BitmapFactory.decodeResource(r, R.drawable.img089);;
		pageBmps[89] = BitmapFactory.decodeResource(r, R.drawable.img090);;		
		pageBmps[90] = BitmapFactory.decodeResource(r, R.drawable.img091);;
		pageBmps[91] = BitmapFactory.decodeResource(r, R.drawable.img092);;
		pageBmps[92] = BitmapFactory.decodeResource(r, R.drawable.img093);;
		pageBmps[93] = BitmapFactory.decodeResource(r, R.drawable.img094);;
		pageBmps[94] = BitmapFactory.decodeResource(r, R.drawable.img095);;
		pageBmps[95] = BitmapFactory.decodeResource(r, R.drawable.img096);;
		pageBmps[96] = BitmapFactory.decodeResource(r, R.drawable.img097);;
		pageBmps[97] = BitmapFactory.decodeResource(r, R.drawable.img098);;
		pageBmps[98] = BitmapFactory.decodeResource(r, R.drawable.img099);;
		pageBmps[99] = BitmapFactory.decodeResource(r, R.drawable.img100);;		
		pageBmps[100] = BitmapFactory.decodeResource(r, R.drawable.img101);;
		pageBmps[101] = BitmapFactory.decodeResource(r, R.drawable.img102);;
		pageBmps[102] = BitmapFactory.decodeResource(r, R.drawable.img103);;
		pageBmps[103] = BitmapFactory.decodeResource(r, R.drawable.img104);;
		pageBmps[104] = BitmapFactory.decodeResource(r, R.drawable.img105);;
		pageBmps[105] = BitmapFactory.decodeResource(r, R.drawable.img106);;
		pageBmps[106] = BitmapFactory.decodeResource(r, R.drawable.img107);;
		pageBmps[107] = BitmapFactory.decodeResource(r, R.drawable.img108);;
		
		// Four arrow images whose order defines which swipe each arrow asks for.
		arrowBmps = new Bitmap[4];
		arrowBmps[0] = BitmapFactory.decodeResource(r, R.drawable.arrow1);
		arrowBmps[1] = BitmapFactory.decodeResource(r, R.drawable.arrow2);
		arrowBmps[2] = BitmapFactory.decodeResource(r, R.drawable.arrow3);
		arrowBmps[3] = BitmapFactory.decodeResource(r, R.drawable.arrow4);
		
		
		startTime = System.currentTimeMillis();
		
		viewflipper = (ViewFlipper) this.findViewById(R.id.layoutswitcher);
		// From here on, touches on the flipper drive the whole game through onTouch.
		viewflipper.setOnTouchListener(this);

	}

	public void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * 戻るキーが押された場合はアプリを終了します。
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;
		// The back key ends the whole process with exit status -1.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			System.exit(-1);
			//戻るキーを押された場合は、次画面へ遷移
			Intent i = new Intent( this, TopActivity.class);
	        startActivityForResult(i, 0);
	        
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * ダイアログを表示します。
	 */
	private void showDialog(){
		// Only the first call builds and fills the dialog; later calls go straight to show() and
		// display the same texts and title as before.
		if(mDialog == null){		
			mDialog = new CustomDialog(this);
		 
		//レイアウトの設定
		mDialog.setContentView(R.layout.dialog);
		
		
		// A saved record exists only if user.obj is present; without it, or when loading yields
		// null, the title stays a plain "Result".
		boolean ret = UserEntity.isUserEntity(this.getPackageName(), "user.obj");
		if(ret){
			UserEntity user = UserEntity.loadUserEntity(this.getPackageName());

			if (user != null) {
				// A higher score beats the record outright, while an equal score needs a strictly
				// shorter time: saved 2080 in 50000 ms against 2080 in 45000 ms gives a new
				// record, but 45000 against 45000 does not.
				if(user.getScore() < scoreValue){
					mDialog.setTitle("Result New Record");
				}else if(user.getScore() == scoreValue){
					if(user.getTime() > (endTime - startTime)){
						mDialog.setTitle("Result New Record");
					}else{
						mDialog.setTitle("Result");
					}
				}else{
					mDialog.setTitle("Result");
				}	
			} else {
				mDialog.setTitle("Result");
			}
		}else{
			mDialog.setTitle("Result");
		}
		
		TextView timeTV = (TextView)mDialog.findViewById(R.id.time_tv);
		TextView scoreTV = (TextView)mDialog.findViewById(R.id.score_tv);
		// Shows the play time in raw milliseconds and the final score with any bonus already
		// added.
		timeTV.setText(String.valueOf(endTime - startTime));
		scoreTV.setText(String.valueOf(scoreValue));
		
		Button replayBtn = (Button)mDialog.findViewById(R.id.replay_btn);
		replayBtn.setOnClickListener(new View.OnClickListener() {
			
			
			// Closes the result dialog and opens SplashActivity for another round.
			public void onClick(View v) {
				mDialog.dismiss();
					
				Intent i = new Intent( GameActivity.this, SplashActivity.class);
		        startActivityForResult(i, 0);
			}
		});
		
		Button entryBtn = (Button)mDialog.findViewById(R.id.entry_btn);
		entryBtn.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				mDialog.dismiss();
					
				// Carries the result to UserEntryActivity: a saved user keeps its stored fields
				// but takes this game's time and score, otherwise a new entity is made with two
				// empty strings.
				Intent i = new Intent(GameActivity.this, UserEntryActivity.class);
				boolean ret = UserEntity.isUserEntity(GameActivity.this.getPackageName(), "user.obj");
				UserEntity user = null;
				if(ret){
					user = UserEntity.loadUserEntity(GameActivity.this.getPackageName());
					if(user != null){
						user.setTime(getTime());
						user.setScore(getScore());
					}
				}
				else{
					user = new UserEntity("", "", getTime(), getScore());
				}
				// Reached only when user.obj exists but cannot be loaded; the alert is shown
				// instead of moving to the entry screen.
				if(user == null){
					ActivityUtils.showAlertDialog(
							GameActivity.this, 
							"SystemMessage", 
							"UserEntity Not Instance");
				}
				else{
					i.putExtra("com.gardadex.test.bornknow.UserEntity", user);
					startActivityForResult(i, 0);
				}
			}
		});
		
		Button exitBtn = (Button)mDialog.findViewById(R.id.exit_btn);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			
			
			// Closes the result dialog and returns to TopActivity.
			public void onClick(View v) {
				mDialog.dismiss();
					
				Intent i = new Intent( GameActivity.this, TopActivity.class);
		        startActivityForResult(i, 0);
			}
		});
		}

		mDialog.show();
	}
	
	
	/**
	 * 現在のスコアを返します。
	 * 
	 * @return 現在のスコア
	 */
	public long getScore(){
		return scoreValue;
	}

	/**
	 * クリア時間を返します。
	 * 
	 * @return クリア時間
	 */
	public long getTime(){
		return (endTime - startTime);
	}
	
	/**
	 * バイブレーション起動
	 *
	 */
	private void vibrate(){
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); 

		// Android reads the pattern as alternating off and on times: 0 ms wait, 200 ms of
		// vibration, then 500 ms off; repeat index -1 plays it once.
		long[] pattern= { 0, 200, 500};

        vibrator.vibrate(pattern, -1);		
	}
	
	/**
	 * ロックが解除されるのを待ってからロックする
	 * 
	 */
	private void waitLock(){
		// Polls every 600 ms until the flag is clear and then claims it; an interrupt simply leads
		// to another check.
		while (locking) {
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
			}
		}
		locking = true;
	}

	/**
	 * ロック解除
	 * 
	 */
	private void Unlock(){ 
		locking = false;
	}
	
	/**
	 * 次の矢印をランダムに出力する。
	 * 
	 */
	private int getRandomArrowNo(){
		// nextInt(4) yields 0 to 3, which indexes arrowBmps and, plus one, gives the motion code
		// that scores.
		Random rnd = new Random();
		int ran = rnd.nextInt(4);
		return ran;
	}
	
	/**
	 * Takes the lock for every event, records the start point on ACTION_DOWN, and on ACTION_UP
	 * classifies the swipe, scores it and moves to the next page; other actions only take and
	 * release the lock.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		//108枚以上はダメ
		if(PageCnt >= 108) return true;
		
		//同時に2つ以上のメソッドが実行されないようにするためのロック
		waitLock();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//tab pushed
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			//タッチが離れた時の座標
			float currentX = event.getX();
			float currentY = event.getY();
			
			//移動距離を取得
			double deltaX = lastTouchX - currentX;
			double deltaY = lastTouchY - currentY;
			
			// Stays -1 only when the finger lifts where it went down; such a tap counts as a wrong
			// swipe and costs 10 points.
			int motion = -1;
			
			//横方向の移動かchk
			if (Math.abs(deltaX) >= Math.abs(deltaY)) {
				// 右へスライド
				if (lastTouchX < currentX) {
					viewflipper.setInAnimation(inFromLeft);
					viewflipper.setOutAnimation(outToRight);
					viewflipper.showNext();
					// Codes are 1 up, 2 right, 3 down and 4 left, with equal horizontal and
					// vertical distances treated as horizontal: deltaX = deltaY = 30 means the
					// finger moved left and up, which is scored as 4.
					motion = 2;
				}
				// 左へスライド
				if (lastTouchX > currentX) {
					viewflipper.setInAnimation(inFromRight);
					viewflipper.setOutAnimation(outToLeft);
					viewflipper.showPrevious();
					motion = 4;
				}
			} else if (Math.abs(deltaX) < Math.abs(deltaY)) {
				// 下にスライド
				if (lastTouchY < currentY) {
					viewflipper.setInAnimation(inFromDown);
					viewflipper.setOutAnimation(outToTop);
					viewflipper.showNext();
					motion = 3;
				}
				// 上にスライド
				if (lastTouchY > currentY) {
					viewflipper.setInAnimation(inFromTop);
					viewflipper.setOutAnimation(outToDown);
					viewflipper.showPrevious();
					motion = 1;
				}
			}else{
				return false;
			}
			
			// ArrowNo starts at 0, so the first expected swipe is code 1 (up).
			if(motion == (ArrowNo+1)){
				//点数
				scoreValue = scoreValue + 10;
			}else{
				//点数
				scoreValue = scoreValue - 10;
				//全問正解かどうか
				bPerfect = false;
				//バイブ
				vibrate();
			}
				
			//ページ繰る
			PageCnt++;

			//ここで終了判定
			if(PageCnt >= 108){
				//時間
				endTime = System.currentTimeMillis();
				
				//追加分のスコア設定(全問正解していたら、ボーナスポイントを入れる)
				if(bPerfect)
					scoreValue = scoreValue + bonusValue;
				
				// onTouch returns here without calling Unlock, and the PageCnt check at the top
				// then turns away later touches before they reach waitLock.
				showDialog();
				return true;

			}
			
			// PageCnt is between 1 and 107 at this point, so the index stays inside pageBmps.
			page.setImageBitmap(pageBmps[PageCnt]);

			//矢印変えとく
			ArrowNo = getRandomArrowNo();
			arrow.setImageBitmap(arrowBmps[ArrowNo]);
			break;
		default:
		}
		
		//ロック解除
		Unlock();
		
		// Touch events that reach this point are reported as consumed.
		return true;
	
	}	

}
