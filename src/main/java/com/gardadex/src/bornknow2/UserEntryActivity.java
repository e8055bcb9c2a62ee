/*
 * Entry screen that registers a finished game's time and score on the ranking server. onCreate
 * fills the fields from a UserEntity extra and switches mode to update for an already named user.
 * On create, userEntryProcess posts the form on a worker thread while the UI thread waits. A
 * positive integer reply becomes the user's sequence number and is saved as user.obj through
 * setupDataDir and saveUserEntity before the top screen opens. Any other reply is shown as an
 * error code.
 */
package com.gardadex.src.bornknow2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * ゲーム結果からランキング登録を行うためのエントリ画面
 */
public class UserEntryActivity extends Activity implements View.OnClickListener {

	private EditText nicknameText;
	private TextView timeTextView;
	private TextView scoreTextView;

	private Button	 createButton;
	private Button	 cancelButton;
	
	/**
	 * This is the target of the form POST; mode and score_seqno decide whether the server creates
	 * a new entry or updates an existing one.
	 */
	private String urlString = "http://www.gamesite.example/bornknow/scorepost.php";
	/**
	 * Defaults to "entry". onCreate sets it to "update" only for a user with a non-empty nickname,
	 * and score_seqno then holds that user's sequence number for userEntryProcess to send.
	 */
	private String mode = "entry";
	private String score_seqno = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entry);
		
        nicknameText = (EditText) findViewById(R.id.nickname);
        timeTextView = (TextView) findViewById(R.id.time);
        scoreTextView = (TextView) findViewById(R.id.score);
        createButton = (Button) findViewById(R.id.create);
        cancelButton = (Button) findViewById(R.id.cancel);
               
        Bundle extras = getIntent().getExtras();

        if(extras != null){
	        // If this key holds nothing or a non-UserEntity value, the fields stay empty and mode
	        // stays "entry".
	        Serializable obj = getIntent().getSerializableExtra("com.gardadex.test.bornknow.UserEntity");
	        
	        if(obj instanceof UserEntity){
	        	UserEntity user = (UserEntity)obj;
	
	        	Log.d("UserEntity->", "" + user.getTime());
	        	Log.d("UserEntity->", "" + user.getScore());

	        	// An empty nickname marks a first registration; any non-empty one means the user
	        	// was registered before.
	        	if(user.getNickName().length() > 0){
	        		mode = "update";
	        		score_seqno = user.getUserSeqno();
	        	}
	        	
	        	nicknameText.setText(user.getNickName());
	        	timeTextView.setText(String.valueOf(user.getTime()));
	        	scoreTextView.setText(String.valueOf(user.getScore()));
	        }
        } else {
        	Log.d("UserEntity->", "Not UserEntity Instance");
        	ActivityUtils.showAlertDialog(this, "SystemMessage", "Init2");
        	// トップ画面へ遷移
			Intent intent2 = new Intent(this, TopActivity.class);
			startActivityForResult(intent2, 0);
        }
        
        createButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * エントリ中のキーコントロール
	 */
	public boolean dispatchKeyEvent(KeyEvent event){
		
		boolean result = false;
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			System.exit(-1);
			// トップ画面へ遷移
			Intent intent = new Intent(this, TopActivity.class);
			startActivityForResult(intent, 0);
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		
		return result;
		
	}
	
	public void onClick(View v) {
		
		if(v == createButton){
			// Trimming is used only for this empty check; the UserEntity below and
			// userEntryProcess both read the field again untrimmed.
			String nickname = nicknameText.getText().toString().trim();
			
			int len = nickname.length();
			
			if(len == 0){
				Toast toast = Toast.makeText(this, "Not Entered Nickname", Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			
			// 通信はUIスレッド外で行い、その結果を待つ
			final String[] entryResult = new String[1];
			// join() blocks the UI thread until userEntryProcess returns, so entryResult[0] is
			// filled by the next line. The one-element array is how the anonymous thread hands its
			// value back.
			Thread entryThread = new Thread(){
				public void run(){
					entryResult[0] = userEntryProcess();
				}
			};
			entryThread.start();
			try {
				entryThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String result = entryResult[0];
			// 通信失敗などで数値以外が返った場合はエラー扱い
			int result_i = 0;
			try {
				// For example, a reply of "42" parses to 42 and is used as the sequence number. An
				// empty string from a failed request, or any non-numeric text, throws and falls
				// back to 0, which leads to the error dialog.
				result_i = Integer.parseInt(result);
			} catch (NumberFormatException e) {
				result_i = 0;
			}
			
			if(result_i > 0){
				UserEntity user = new UserEntity(result,
											nicknameText.getText().toString(),
											Long.parseLong(timeTextView.getText().toString()),
											Long.parseLong(scoreTextView.getText().toString()));
				
				boolean ret = setupDataDir();

				// If the directory cannot be made, setupDataDir has already shown an alert and the
				// screen stays open. A failed save still moves on to the top screen after its
				// alert.
				if(ret){
					ret = saveUserEntity("user.obj", user);
					if(ret == false){
						ActivityUtils.showAlertDialog(this, "SystemMessage", "User Info Save Error");		
					}
		        	// トップ画面へ遷移
					Intent intent = new Intent(this, TopActivity.class);
					startActivityForResult(intent, 0);
					finish();
				}
			} else {
				ActivityUtils.showAlertDialog(this, "SystemMessage", "Code:"+result);		
			}
		}

		if(v == cancelButton){
			// トップ画面へ遷移
			Intent intent = new Intent(this, TopActivity.class);
			startActivityForResult(intent, 0);
		}
		
	}

	/**
	 * ユーザー情報の保存先ディレクトリの存在チェックを行う。
	 * @return boolean
	 */
	private boolean setupDataDir(){
		boolean ret = true;
		
		String dst = ("/data/data/"+this.getPackageName()+"/files/");
		File datadir = new File(dst);
		if(datadir.exists() == false){
			ret = datadir.mkdirs();
			if(ret == false){
				ActivityUtils.showAlertDialog(this, "SystemMessage", "setupDataDir Error");	
			}
		}
		return ret;
	}
	
	/**
	 * ユーザー情報の保存を行う。
	 * @param mapfile
	 * @param user
	 * @return boolean
	 */
	private boolean saveUserEntity(String mapfile, UserEntity user){
		boolean ret = false;
		
		String dst = ("/data/data/"+this.getPackageName()+"/files/"+mapfile);
		
		File dstfile = new File(dst);
		// Both branches make the same serialize call; only the alert text shows whether a file
		// already existed.
		if(dstfile.exists() == false){
			ret = ObjectUtils.serialize(user, dst);
			if(ret == false){
				ActivityUtils.showAlertDialog(this, "SystemMessage", "serialize Error1");	
			}
		} else {
			ret = ObjectUtils.serialize(user, dst);
			if(ret == false){
				ActivityUtils.showAlertDialog(this, "SystemMessage", "serialize Error2");	
			}			
		}
		
		return ret;
	}

	/**
	 * WebServerのランキングに対する登録を行う。
	 * @return String
	 */
	private String userEntryProcess(){
		
		String nickname = nicknameText.getText().toString();
		String time = timeTextView.getText().toString();
		String score = scoreTextView.getText().toString();
		
		StringBuffer result = new StringBuffer();
		
		try{
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			
			urlConnection.setRequestMethod("POST");
			
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("User-Agent", "Android URLConnection");
			urlConnection.setRequestProperty("Accept-Language", "ja");
			
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("mode=");
			strBuilder.append(URLEncoder.encode(mode,"UTF-8"));
			// The body is form-urlencoded, with each value encoded as UTF-8. For example, update,
			// 42, "A B", 30 and 100 give
			// mode=update&score_seqno=42&nickname=A+B&time=30&score=100.
			if(mode.equals("update")){
				strBuilder.append("&score_seqno=");
				strBuilder.append(URLEncoder.encode(score_seqno,"UTF-8"));
			}
			strBuilder.append("&nickname=");
			strBuilder.append(URLEncoder.encode(nickname,"UTF-8"));
			strBuilder.append("&time=");
			strBuilder.append(URLEncoder.encode(time,"UTF-8"));
			strBuilder.append("&score=");
			strBuilder.append(URLEncoder.encode(score,"UTF-8"));
			
			OutputStream outputStream = urlConnection.getOutputStream();
			outputStream.write(strBuilder.toString().getBytes("UTF-8"));
			outputStream.close();
			
			// getResponseCode sends the request and reads the status. Only a 200 reply has its
			// body read, with the lines joined without separators.
			int resultCode = urlConnection.getResponseCode();
			if (resultCode == HttpURLConnection.HTTP_OK) {
			    BufferedReader in = new BufferedReader( new InputStreamReader(urlConnection.getInputStream(),"UTF-8") );
			    String line = new String();
			    while ((line = in.readLine()) != null) {
			    	result.append(line);
			    }
			    in.close();
			} else {
			    // For any other status, or after an exception, the result stays empty, which
			    // onClick parses to 0 and reports as an error.
			    urlConnection.getErrorStream();
			}
			
		} catch (MalformedURLException err){
			err.printStackTrace();
		} catch (IOException err){
			err.printStackTrace();
		}
		
		return result.toString();
	}
}
