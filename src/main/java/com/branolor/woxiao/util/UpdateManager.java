/*
 * Checks a remote JSON version file and then either offers a download or records a one-time system
 * notice. checkUpdateInfo fetches the file asynchronously, reads the WoXiao object and compares
 * its VersionCode with the installed version. A newer code stores the apk URL and shows
 * showNoticeDialog. Otherwise the check may store a notice and a chat-list row and post a server
 * event. Every path reports -1 to the UpdateEventHandler except the download button.
 */
package com.branolor.woxiao.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.squareup.okhttp.Request;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.MySharedPreference;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.Chat_ListEntity;
import com.branolor.woxiao.entity.NoticeEntity;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.util.okhttp.OkHttpClientManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private Context mContext;
	private MySharedPreference sp;
	
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;

	/* 下载结束 */
	private static final int DOWN_OVER = 2;

	private Dialog noticeDialog;
	
	private UpdateEventHandler upEventHandler;
	/**
	 * Must be called before checkUpdateInfo, because every completion path calls the handler
	 * without a null check.
	 */
	public void setUpEventHandler(UpdateEventHandler upEventHandler){
		this.upEventHandler = upEventHandler;
	}
	
	private String newVersion = "";
	private String updateMsg = "有最新的软件包哦，亲快下载吧~";
	private String apkUrl = "";

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Reports -1 once per back press by ignoring key-up and repeated events. Returning
				// false still lets the dialog handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					upEventHandler.onUpdateHandler(-1);
				}
				return false;
			}
		});
		// 更新
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			// Opens apkUrl with ACTION_VIEW, leaving the download to whatever app handles the URL.
			// This path does not call the update handler.
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(apkUrl));
				mContext.startActivity(i);
				
			}
		});
		// 稍后更新
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				upEventHandler.onUpdateHandler(-1);
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}


	/**
	 * 从服务器获取版本信息
	 */
	public void checkUpdateInfo() {
		OkHttpClientManager.getAsyn("https://updates.example/app/version.txt", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				upEventHandler.onUpdateHandler(-1);
			}

			@Override
			public void onResponse(String response) {

				// An empty body counts as no update and completes with -1.
				if (response.length() > 0) {
					JSONObject obs=null;
					try {
						obs = new JSONObject(response);
						JSONObject obj = obs.getJSONObject("WoXiao");
						newVersion = obj.optString("VersionCode");
						// Prefixes the current message with VersionName. When VersionMemo is
						// non-empty, the next line replaces the whole message with the name and
						// the memo instead.
						updateMsg ="最新版本："+obj.getString("VersionName")+"\r\n"+updateMsg;
						if(!obj.optString("VersionMemo").equals(""))
							updateMsg = "最新版本："+obj.getString("VersionName")+"\r\n"+obj.optString("VersionMemo");
						
						int version = ToolUtils.getAPPVersion(mContext);
						// A non-numeric VersionCode throws NumberFormatException, which the catch
						// below turns into a -1 completion.
						int newver = Integer.valueOf(newVersion).intValue();
						// Example: installed 11 and remote 12 shows the dialog; installed 12 or
						// higher falls through to the notice check.
						if (version < newver){
							apkUrl = obj.optString("apk");
							showNoticeDialog();
						}
						else {
							// The stored last version makes the notice one-shot: after
							// setLastAppVersion(12), a later check that sees 12 again skips this
							// block.
							if(MyApp.getInstance().getMySharedPreference().getLastAppVersion() < newver) {   //通知过的以历史记录表为准
								NoticeEntity notice = new NoticeEntity();
								notice.setMsg_ID(0L);//这里就不用了
								Date date = new Date();
								notice.setsDate2(date.getTime());
								notice.setsDate(DateUtils.getDateToString(date, "yyyy-MM-dd HH:mm:ss"));
								notice.setOwn_User_ID(MyApp.getInstance().getMySharedPreference().getUserID());
								notice.setSend_UserName("系统通知");
								notice.setContent("软件版本更新\r\n"+updateMsg);
								notice.setReaded(0);
								WoXiaoDbHelper.getInstance(mContext).addNotice(notice);
								
								Chat_ListEntity c_ListEntity = new Chat_ListEntity();
								c_ListEntity.setOwn_User_ID(notice.getOwn_User_ID());
								c_ListEntity.setTarget_User_ID(notice.getOwn_User_ID());
								c_ListEntity.setTargetType(2);
								c_ListEntity.setHaveNew(1);
								c_ListEntity.setPreviewMSG(notice.getContent());
								c_ListEntity.setLastDateTime(DateUtils.getDateToString(notice.getsDate(), "yyyy-MM-dd HH:mm:ss"));
								c_ListEntity.setsDate2(notice.getsDate2());
								// The chat-list row uses the user as both owner and target, with
								// type 2. A count above zero means the row exists, so it is
								// updated instead of added.
								boolean isExsit = WoXiaoDbHelper.getInstance(mContext).CheckChat_List(notice.getOwn_User_ID(), notice.getOwn_User_ID(), 2)>0 ;
								if(isExsit){
									WoXiaoDbHelper.getInstance(mContext).updateChat_List(c_ListEntity);//如果不存在则添加，存在则更新
								}else{
									WoXiaoDbHelper.getInstance(mContext).addChat_List(c_ListEntity);
								}
								MyApp.getInstance().getMySharedPreference().setLastAppVersion(Integer.valueOf(newVersion));
								// Posts the notice as a SERVER_NOTICE event only after the
								// database writes and the version record have been done.
								MyServerHandler.getInstance(mContext).onEventBusHelper(new ServerEvent(ServerEvent.SERVER_NOTICE, notice));
							}
							upEventHandler.onUpdateHandler(-1);
						}
						
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
						upEventHandler.onUpdateHandler(-1);
					}
					
				} else {
					upEventHandler.onUpdateHandler(-1);
				}
			}

		});
	}


	/**
	 * Callback for update completion. The only value sent from this class is -1, meaning the check
	 * or the dialog has finished without the download button.
	 */
	public interface UpdateEventHandler{ 
		public void onUpdateHandler(int type);	//-1 完成
	}

}
