/*
 * Serializable record of a user's ranking entry: the server-assigned sequence number, nickname,
 * time and score. It travels between activities as an intent extra and is stored as a serialized
 * file under the app's files directory, which the two static helpers check for and read back.
 */
package com.gardadex.src.bornknow2;

import java.io.File;
import java.io.Serializable;

/**
 * ユーザーのランキング登録情報を保持するエンティティ
 */
@SuppressWarnings("serial")
public class UserEntity implements Serializable {

	private String score_seqno;
	private String nickname;
	private long   time;
	private long   score;
	
	public UserEntity (){
		
	}
	
	public UserEntity (String seqno, String nickname, long time, long score){
		this.score_seqno = seqno;
		this.nickname = nickname;
		this.time = time;
		this.score = score;
	}

	public String getUserSeqno(){
		return this.score_seqno;
	}
	
	public String getNickName(){
		return this.nickname;
	}
	
	public void setTime(long time){
		this.time = time;
	}
	
	public void setScore(long score){
		this.score = score;
	}
	
	public long getTime(){
		return this.time;
	}
	
	public long getScore(){
		return this.score;
	}
	
	/**
	 * ユーザー情報の存在確認を行う。
	 */
	public static boolean isUserEntity(String packageName, String mapfile){
		
		boolean ret = false;
		
		// Only the file's existence is checked here; its content is not read.
		String dst = ("/data/data/"+packageName+"/files/"+mapfile);
		
		File dstfile = new File(dst);
		if(dstfile.exists()){
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * ユーザー情報を読み込み、UserEntityで返す。
	 * @return UserEntity
	 */
	public static UserEntity loadUserEntity(String packageName){

		UserEntity user = null;
		
		String dst = ("/data/data/"+packageName+"/files/");
		
		File datadir = new File(dst);
		File [] files = datadir.listFiles();
		
		// Every file ending in .obj is read, not just user.obj. If several hold a UserEntity, the
		// last one in listing order wins, and null is returned when none does.
		for(int i=0; i<files.length; i++){
			File file = files[i];
			
			String name = file.getName();
			if(name.endsWith(".obj")){
				Object obj = ObjectUtils.deserialize(file.getAbsolutePath());
		        if(obj instanceof UserEntity){
		        	user = (UserEntity)obj;
		        }
			}
		}
		
		return user;
	}
}
