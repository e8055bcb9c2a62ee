package com.gardadex.src.bornknow2;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * アクティビティにおけるユーティリティクラスを定義します。
 * 
 */
public class ActivityUtils {
	/**
	 * ダイアログを表示します。
	 * 
	 * @param obj ダイアログを呼び出したアクティビティインスタンス
	 * @param title タイトルメッセージ
	 * @param message 本文メッセージ
	 */
	public static void showAlertDialog(Activity obj, String title, String message){
		// Shows a dialog with a single "ok" button whose listener is null, so tapping it only
		// closes the dialog.
		new AlertDialog.Builder(obj).setTitle(title).setMessage(message).setPositiveButton("ok",null).show();
	}
}
