/*
 * Builds web-service URLs and runs asynchronous HTTP calls through OkHttpClientManager, then
 * either stores the parsed results through WoXiaoDbHelper or passes raw responses to a caller's
 * Handler. The sync chain works through mInitDataHandler: initData fetches one command and posts
 * the trimmed body to that handler, which parses it and starts the next fetch. Started with
 * HTTP_JSON_COURSE, the chain runs course, then user info, then teacher contacts, then icon
 * downloads. The generic helpers return results as Messages. In each one, what is the caller's
 * code and the Bundle holds the text under "JSON" or "Result".
 */
package com.branolor.woxiao.module;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.Contacts_FamilyEntity;
import com.branolor.woxiao.entity.Contacts_TeacherEntity;
import com.branolor.woxiao.entity.CourseEntity;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.util.okhttp.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpHandler {
	/**
	 * Used for the screen width in icon URLs and to obtain the database helper.
	 */
	private Context mContext;

	private MyApp myApp;
	private WoXiaoDbHelper db;

	/**
	 * Zero-length arrays used only as monitors for synchronized blocks. downloadIcon takes
	 * HttpLock and then getIcon takes HttpFileLock, always in that order.
	 */
	private byte[] HttpFileLock = new byte[0];
	private byte[] HttpLock = new byte[0];
	
	private Gson gson;

	/**
	 * Each value is a CommandID that only means something to the URL builder it is passed to, so
	 * numbers repeat across groups: 1 appears as a verify code, the course JSON, the icon download
	 * and the icon upload. The mInitDataHandler switch depends only on the HTTP_JSON_ values being
	 * distinct from each other.
	 */
	public static final int HTTP_VALIDDATEACCOUNT = 1;// 验证是否已注册过的账号
	public static final int HTTP_GET_VERIFYCODE = 1;// 获取验证码
	public static final int HTTP_PUT_VERIFYCODE = 2;// 提交验证码
	public static final int HTTP_GET_CHANGEMOBILE_VERIFYCODE = 3;// 获取修改手机号的验证码
	public static final int HTTP_PUT_CHANGEMOBILE_VERIFYCODE = 4;// 提交修改手机号的验证码
	public static final int HTTP_JSON_COURSE = 1;// 课表
	public static final int HTTP_JSON_CONTACTS_TEACHER = 2;// 教师通讯录
	public static final int HTTP_JSON_CONTACTS_FAMILY = 3;// 家长通讯录
	public static final int HTTP_JSON_CONTACTS_SINGLE_TEACHER = 4;// 根据老师ID获得老师详细信息
	public static final int HTTP_JSON_CONTACTS_SINGLE_FAMILY = 5;// 根据家长ID获得家长详细信息
	public static final int HTTP_JSON_MYUSER_INFO = 6;// 获取自己的用户信息
	public static final int HTTP_JSON_MYCHILDS = 17;// 获取我的孩子信息
	public static final int HTTP_UPDATEMYCHILDSINFO = 18;// 修改我的孩子信息
	public static final int HTTP_UPDATEINFO = 13;
	public static final int HTTP_IMAGE_ICON = 1;//下载头像
	public static final int HTTP_PUT_ICON = 1;//上传
	public static final int HTTP_IMAGE_CHATIMAGE = 2;//下载聊天图
	public static final int HTTP_PUT_CHATIMAGE = 2;//上传聊天图
	public static final int HTTP_IMAGE_STUDICON = 3;//下载头像
	public static final int HTTP_PUT_STUDICON = 3;//上传头像
	public static final int HTTP_CHANGEPASSWORD = 12;//修改密码
	public static final int HTTP_STUD_ICCARD = 19;

	/**
	 * Appends CommandID and Session_Key to the query as they are, with UserType fixed at 0. For
	 * example, CommandID 1 and key abc produce
	 * "...GetJSON?CommandID=1&UserType=0&Session_Key=abc". The key must already be safe to place
	 * in a URL.
	 */
	public static String getJSONUrl(int CommandID, String Session_Key) {
		String Url = "https://webapi.campus-service.example/Woxiao_WebService/GetJSON?CommandID="
				+ CommandID + "&UserType=0&Session_Key=" + Session_Key;
		return Url;
	}

	/**
	 * Same query layout as getJSONUrl, aimed at the GetImage endpoint. getIcon and getStudIcon
	 * append Size and target parameters to it.
	 */
	public static String getImageUrl(int CommandID, String Session_Key) {
		String Url = "https://webapi.campus-service.example/Woxiao_WebService/GetImage?CommandID="
				+ CommandID + "&UserType=0&Session_Key=" + Session_Key;
		return Url;
	}

	public static String getPutImageUrl(int CommandID, String Session_Key) {
		String Url = "https://webapi.campus-service.example/Woxiao_WebService/PutImage?CommandID="
				+ CommandID + "&UserType=0&Session_Key=" + Session_Key;
		return Url;
	}

	/**
	 * TargetType is fixed at 0 and Mobile is appended without encoding.
	 */
	public static String getVerifyCodeUrl(int CommandID, String Mobile) {
		String Url = "https://webapi.campus-service.example/Woxiao_WebService/VerifyCode?CommandID="
				+ CommandID + "&TargetType=0&Mobile=" + Mobile;
		return Url;
	}
	
	/**
	 * Bound to the main looper, so JSON parsing and database writes in each step run on the UI
	 * thread. Each case stores one result and then starts the next request, which is what makes
	 * the sync sequential.
	 */
	Handler mInitDataHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Second step: store the user's own record, then fetch teacher contacts.
			case HTTP_JSON_MYUSER_INFO:
				initUserInfo(msg.getData().getString("JSON"));
				initData(myApp.getMySharedPreference().getSessionKey(),
						HTTP_JSON_CONTACTS_TEACHER);
				break;
			// Last step: it sends the terminal-ready notice to MyServerHandler before the contacts
			// are stored. initContacts_Teacher must run before downloadIcon, because downloadIcon
			// reads the teacher list back from the database.
			case HTTP_JSON_CONTACTS_TEACHER:
				LogUtil.e("MYHTTPHANDLER", "下载完通知登录成功");
				MyServerHandler.getInstance(myApp.getApplicationContext())
						.send_TerminalReadied();
				initContacts_Teacher(msg.getData().getString("JSON"));
				downloadIcon(myApp.getMySharedPreference().getSessionKey());
				break;
			// First step: the course table, followed by user info.
			case HTTP_JSON_COURSE:
				initCourse(msg.getData().getString("JSON"));
				initData(myApp.getMySharedPreference().getSessionKey(),
						HTTP_JSON_MYUSER_INFO);
				break;
			// Any other CommandID passed to initData reaches this point and ends the chain with
			// nothing stored.
			default:
				break;
			}
		};
	};

	public static String getValidateActivityUrl(int TargetType,
			String MobileNumber, String PWD) {
		String Url = "https://webapi.campus-service.example/Woxiao_WebService/ValidateAccount?TargetType="
				+ TargetType + "&Mobile=" + MobileNumber + "&PWD=" + Uri.encode(PWD);
		return Url;
	}

	/**
	 * Takes the MyApp and WoXiaoDbHelper singletons once, so every method shares the same
	 * preferences and database.
	 */
	public MyHttpHandler(Context mContext) {
		this.mContext = mContext;
		myApp = MyApp.getInstance();
		db = WoXiaoDbHelper.getInstance(mContext);
		gson = new Gson();
	}

	/**
	 * 初始化数据
	 * 
	 * @param Session_Key
	 * @param CommandID
	 */
	public void initData(String Session_Key, final int CommandID) {
		String Url = getJSONUrl(CommandID, Session_Key);
		OkHttpClientManager.getAsyn(Url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						// Turns a network failure into an empty body, so the handler still runs
						// and starts the next step. The init methods skip empty input, so nothing
						// is stored for the failed step.
						onResponse(""); // 按无数据处理，继续后面的步骤
					}

					@Override
					public void onResponse(String response) {
						Message message = new Message();
						message.what = CommandID;
						Bundle bd = new Bundle();
						bd.putString("JSON", response.trim());
						message.setData(bd);
						mInitDataHandler.sendMessage(message);
					}
				});
	}

	/**
	 * 同步该用户的课表
	 */
	public void getCourse(String Session_Key) {
		String Url = getJSONUrl(HTTP_JSON_COURSE, Session_Key);
		OkHttpClientManager.getAsyn(Url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						if (response.trim().length() > 0) {
							LogUtil.e("HTTP", response);
							// Treats a body of "null", in any case, as no data.
							if (!"null".equals(response.trim().toLowerCase())) {
								List<CourseEntity> courseList = gson
										.fromJson(
												response.trim(),
												new TypeToken<List<CourseEntity>>() {
												}.getType());
								// Clears every stored course before inserting, so the table
								// becomes exactly the received list. A body of "[]" leaves it
								// empty.
								db.deleteCourse();
								for (int i = 0; i < courseList.size(); i++) {
									db.addCourse(courseList.get(i));
								}
							}
						}
					}
				});
	}

	/**
	 * 同步该用户的课表
	 */
	public void initCourse(String response) {
		if (response.length() > 0) {
			LogUtil.e("HTTP", response);
			if (!"null".equals(response.toLowerCase())) {
				List<CourseEntity> courseList = gson
						.fromJson(
								response,
								new TypeToken<List<CourseEntity>>() {
								}.getType());
				db.deleteCourse();
				for (int i = 0; i < courseList.size(); i++) {
					db.addCourse(courseList.get(i));
				}
			}
		}
	}
	/**
	 * 初始化该用户信息
	 * 
	 * @param response
	 */
	public void initUserInfo(String response) {
		if (response.length() > 0) {
			LogUtil.e("HTTP", response);
			if (!"null".equals(response.toLowerCase())) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					db.setUserInfo(jsonObject.optInt("userID"), jsonObject
							.optString("mobile").trim(), jsonObject
							.optString("nickName"), jsonObject
							.optString("sex"), jsonObject
							.optString("personal_MSG"));
					myApp.getMySharedPreference().setLoginName(
							jsonObject.optString("mobile").trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param Session_Key
	 */
	public void getUserInfo(String Session_Key) {
		String Url = getJSONUrl(HTTP_JSON_MYUSER_INFO, Session_Key);
		OkHttpClientManager.getAsyn(Url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						if (response.trim().length() > 0) {
							LogUtil.e("HTTP", response);
							if (!"null".equals(response.trim().toLowerCase())) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(response.trim());
									db.setUserInfo(jsonObject
											.optInt("userID"), jsonObject
											.optString("userName"),
											jsonObject.optString("sex"),
											jsonObject.optString("personal_msg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	/**
	 * 初始化老师通讯录
	 * 
	 * @param response
	 */
	public void initContacts_Teacher(String response) {
		if (response.length() > 0) {
			LogUtil.e("HTTP", response);
			if (!"null".equals(response.toLowerCase())) {
				List<Contacts_TeacherEntity> teacherList = gson
						.fromJson(
								response,
								new TypeToken<List<Contacts_TeacherEntity>>() {
								}.getType());
				db.deleteConteacts_Teacher(myApp.getMySharedPreference()
						.getUserID());
				for (int i = 0; i < teacherList.size(); i++) {
					teacherList.get(i).setOwn_User_ID(
							myApp.getMySharedPreference().getUserID());
					db.addContacts_Teacher(teacherList.get(i));
				}
			}
		}
	}

	/**
	 * 添加离线成员列表
	 * 
	 * @param response
	 */
	public void addContacts_Family(String response) {
		if (response.length() > 0) {
			if (!"null".equals(response.toLowerCase())) {
				List<Contacts_FamilyEntity> familyList = gson
						.fromJson(
								response,
								new TypeToken<List<Contacts_FamilyEntity>>() {
								}.getType());
				for (int i = 0; i < familyList.size(); i++) {
					familyList.get(i).setOwn_User_ID(
							myApp.getMySharedPreference().getUserID());
					Contacts_FamilyEntity contacts_FamilyEntity = db
							.getContacts_Family(myApp.getMySharedPreference()
									.getUserID(), familyList.get(i).getUserID());
					if (contacts_FamilyEntity == null) {
						db.addContacts_Family(familyList.get(i));
					}
				}
			}
		}
	}

	/**
	 * 添加离线成员列表
	 * 
	 * @param response
	 */
	public void addContacts_Teacher(String response) {
		if (response.length() > 0) {
			if (!"null".equals(response.toLowerCase())) {
				List<Contacts_TeacherEntity> teacherList = gson
						.fromJson(
								response,
								new TypeToken<List<Contacts_TeacherEntity>>() {
								}.getType());
				for (int i = 0; i < teacherList.size(); i++) {
					teacherList.get(i).setOwn_User_ID(
							myApp.getMySharedPreference().getUserID());
					Contacts_TeacherEntity contacts_TeacherEntity = db
							.getContacts_Teacher(myApp.getMySharedPreference()
									.getUserID(), teacherList.get(i)
									.getTeacherID());
					if (contacts_TeacherEntity == null) {
						db.addContacts_Teacher(teacherList.get(i));
					}
				}
			}
		}
	}

	/**
	 * 下载头像
	 * 
	 * @param Session_Key
	 */
	public void downloadIcon(String Session_Key) {
		synchronized (HttpLock) {
			int own_User_ID = myApp.getMySharedPreference().getUserID();
			// 目标类型 0: 自己
			getIcon(Session_Key, 0, own_User_ID);
		}
		// 老师头像 (目标类型 1)
		List<Contacts_TeacherEntity> teacherEntitys = db
				.getContacts_TeacherList(myApp.getMySharedPreference()
						.getUserID());
		for (int i = 0; i < teacherEntitys.size(); i++) {
			synchronized (HttpLock) {
				getIcon(Session_Key, 1,
						teacherEntitys.get(i).getTeacherID());
			}
		}
	}

	/**
	 * 请求头像图片
	 * 
	 * @param Session_Key_Mobile
	 * @param TargetType
	 * @param TargetID
	 */
	public void getIcon(String Session_Key_Mobile, int TargetType,
			int TargetID) {
		synchronized (HttpFileLock) {
			String url = getImageUrl(HTTP_IMAGE_ICON,
					Session_Key_Mobile)
					+ "&Size="
					+ ToolUtils.getScreenWidth(mContext)
					+ "&Target_ID=" + TargetType + "_" + TargetID;
			String fileName = "icon_" + TargetType + "_" + TargetID + ".jpg";
			OkHttpClientManager
					.getDownloadDelegate()
					.downloadAsyn(
							url,
							myApp.getMySharedPreference().getAppIconPath(),
							fileName,
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									e.printStackTrace();
								}

								@Override
								public void onResponse(String response) {
									LogUtil.e("MyHttpHandler2", "getIcon:"
											+ response);
								}
							});
		}
	}
	/**
	 * 获得孩子头像的地址
	 */
	public static String getStudIconURL(String Session_Key, int StudID,
			int Radio) {
		return getImageUrl(
				HTTP_IMAGE_STUDICON,
				Session_Key) + "&Size=" + Radio + "&StudID="
				+ StudID;
	}
	/**
	 * 请求孩子头像图片
	 * 
	 * @param Session_Key_Mobile
	 * @param StudID
	 */
	public void getStudIcon(String Session_Key_Mobile, int StudID) {
		synchronized (HttpFileLock) {
			String url = getImageUrl(HTTP_IMAGE_STUDICON,
					Session_Key_Mobile)
					+ "&Size="
					+ ToolUtils.getScreenWidth(mContext)
					+ "&StudID=" + StudID;
			String fileName = "stud_icon_" + StudID + ".jpg";
			OkHttpClientManager
					.getDownloadDelegate()
					.downloadAsyn(
							url,
							myApp.getMySharedPreference().getAppStudIconPath(),
							fileName,
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									e.printStackTrace();
								}

								@Override
								public void onResponse(String response) {
									LogUtil.e("MyHttpHandler2", "getStudIcon:"
											+ response);
								}
							});
		}
	}
	
	/**
	 * 获取HttpJson
	 * @param url
	 * @param handler
	 * @param what
	 */
	public void getHttpJson(String url, final Handler handler, final int what) {
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						Message message = new Message();
						message.what = what;
						Bundle bd = new Bundle();
						bd.putString("JSON", response.trim());
						message.setData(bd);
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * Success sends an empty message with only what set. Failure is only logged.
	 */
	public void downloadFile(String url, String dirPath, String fileName,
			final Handler handler, final int what) {
		OkHttpClientManager.getDownloadDelegate().downloadAsyn(url, dirPath,
				fileName, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						handler.sendEmptyMessage(what);
					}
				}, null);
	}

	/**
	 * 上传文件
	 */
	public void postFile(String url, File file, String fileType,
			final Handler handler, final int what) {
		try {
			OkHttpClientManager.getUploadDelegate().postAsyn(url, fileType,
					file, new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							Message message = new Message();
							message.what = what;
							Bundle bd = new Bundle();
							bd.putString("Result", "-1");
							message.setData(bd);
							handler.sendMessage(message);
						}

						@Override
						public void onResponse(String response) {
							Message message = new Message();
							message.what = what;
							Bundle bd = new Bundle();
							bd.putString("Result", response.trim());
							message.setData(bd);
							handler.sendMessage(message);
						}
					}, null);
		} catch (IOException e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = what;
			Bundle bd = new Bundle();
			bd.putString("Result", "-1");
			message.setData(bd);
			handler.sendMessage(message);
		}
	}

	/**
	 * Same reply contract as postFile: "Result" holds the trimmed body on success and "-1" on
	 * error.
	 */
	public void postHttp(String Url, OkHttpClientManager.Param[] params, final Handler handler,
			final int what) {
		OkHttpClientManager
				.postAsyn(Url, params,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								e.printStackTrace();
								Message message = new Message();
								message.what = what;
								Bundle bd = new Bundle();
								bd.putString("Result", "-1");
								message.setData(bd);
								handler.sendMessage(message);
							}

							@Override
							public void onResponse(String response) {
								Message message = new Message();
								message.what = what;
								Bundle bd = new Bundle();
								bd.putString("Result", response.trim());
								message.setData(bd);
								handler.sendMessage(message);
							}
						});
	}
}
