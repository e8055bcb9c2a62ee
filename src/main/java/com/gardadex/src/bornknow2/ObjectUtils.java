/*
 * Writes one object to a file with Java serialization and reads it back. Failures are printed and
 * reported as false or null rather than thrown.
 */
package com.gardadex.src.bornknow2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * オブジェクトのシリアライズ/デシリアライズを行うユーティリティクラス。
 */
public class ObjectUtils {
	/**
	 * オブジェクトを指定パスのファイルへ書き出す。
	 * @return 書き出せた場合true
	 */
	public static boolean serialize(Object obj, String path){
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(obj);
			} finally {
				// Closing in finally releases the stream even if writeObject throws; a failing
				// close also yields false.
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 指定パスのファイルからオブジェクトを読み込む。
	 * @return 読み込めない場合null
	 */
	public static Object deserialize(String path){
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A missing file is a FileNotFoundException, so it also gives null.
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
