/*
 * Fetches a user's subscription article packages from a remote JSON endpoint and stores them
 * locally. onHandleIntent reads the userId extra and starts an asynchronous GET. Its callback
 * parses the list, requests base info for each subscription missing from the database, saves or
 * updates each package, sends one further request, then adds or updates a chat-list row previewing
 * the newest article and posts SERVER_SUBSCRIPTION on the UI bus. Package and subscription rows
 * take their owner id from preferences, while the chat-list row uses the intent's userId.
 */
package com.branolor.woxiao;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.Chat_ListEntity;
import com.branolor.woxiao.entity.subscription.ArticleEntity;
import com.branolor.woxiao.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.util.DateUtils;
import com.branolor.woxiao.util.okhttp.OkHttpClientManager;

import java.util.Date;
import java.util.List;

public class TaskService extends IntentService {
	/**
	 * Created per intent in onHandleIntent and read later by the response callbacks.
	 */
	private Gson gson;

	public TaskService() {
		super("TaskService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		gson = new Gson();
		// Defaults to 0 when the extra is missing, and getMpInfo then sends no request.
		int uid = intent.getIntExtra("userId", 0);
		Log.i("LoginMan", uid + "");
		getMpInfo(uid);
	}

	private void getMpInfo(final int userId) {
		if (userId <= 0) {
			return;
		}
		// The request is asynchronous, so the response is handled after onHandleIntent has
		// returned.
		OkHttpClientManager
				.getAsyn("https://mp.campus-portal.example/GetJSON?t=3&uid=" + userId
						+ "&ut=0", new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						// A body that is empty or is the text null in any letter case is ignored.
						if (response == null || "".equals(response)
								|| TextUtils.isEmpty(response)
								|| "null".equals(response.toLowerCase())) {
							return;
						}
						formateEntity(response, userId);
					}
				});
	}

	private void formateEntity(String str, final int userId) {
		try {
			List<SubscriptionPackageEntity> list = gson.fromJson(str,
					new TypeToken<List<SubscriptionPackageEntity>>() {
					}.getType());
			for (SubscriptionPackageEntity subEntity : list) {
				// The base info fetch is itself asynchronous, so a new subscription may still be
				// missing when addChatList runs; the preview then has no name prefix.
				if (WoXiaoDbHelper.
						getInstance(MyApp.getInstance())
						.getSubscription(userId,
								0,
								subEntity.getSubscriptionID()) == null) {
					getBaseSubInfo(subEntity.getSubscriptionID());
				}
				// Runs for every package, whether or not the subscription already existed.
				saveSubMessages(subEntity);
			}
			// Sent after all packages are saved; its response is ignored.
			delSubInfo();
			// The chat row is built from the first package in the list; an empty list throws here
			// and is caught below, so no row is written.
			addChatList(userId,list.get(0));
		} catch (Exception e) {
			// Any parse or database failure skips the remaining packages and the chat-list step.
			e.printStackTrace();
		}
		Log.i("LoginMan", str);
	}

	private void addChatList(int userId,SubscriptionPackageEntity SPE) {
		Chat_ListEntity cle = new Chat_ListEntity();
		cle.setHaveNew(1);
		cle.setOwn_User_ID(userId);
		cle.setTarget_User_ID(userId);
		// The row has target type 5 and the user as both owner and target; CheckChat_List with the
		// same three values decides update versus add.
		cle.setTargetType(5);
		SubScriptionEntity sbe = WoXiaoDbHelper
				.getInstance(MyApp.getInstance())
				.getSubscription(userId, 0, SPE.getSubscriptionID());
		if (sbe != null) {
			// The last entry in getPackages is used, with its first article's title; for name
			// "News" and title " Term starts " the preview is "News:Term starts".
			cle.setPreviewMSG(sbe.getName() + ":" + SPE.getPackages().get(SPE.getPackages().size() - 1).getArticles().get(0).getTitle().trim());
		} else {
			cle.setPreviewMSG(SPE.getPackages().get(SPE.getPackages().size() - 1).getArticles().get(0).getTitle().trim());
		}
		cle.setLastDateTime(SPE.getPackages().get(SPE.getPackages().size() - 1).getPublishTime());
		// sDate2 holds the same publish time as epoch milliseconds, parsed with yyyy-MM-dd
		// HH:mm:ss.
		cle.setsDate2(DateUtils.getStringToDate(SPE.getPackages().get(SPE.getPackages().size() - 1).getPublishTime(), "yyyy-MM-dd HH:mm:ss").getTime());
		if (WoXiaoDbHelper
				.getInstance(MyApp.getInstance())
				.CheckChat_List(userId, userId, 5) > 0) {
			WoXiaoDbHelper
					.getInstance(MyApp.getInstance())
					.updateChat_List(cle);
		} else {
			WoXiaoDbHelper
					.getInstance(MyApp.getInstance())
					.addChat_List(cle);
		}
		// Posted only after the row is written, with a null payload.
		MyApp.getInstance().getUiEventBus().
				post(new ServerEvent(ServerEvent.SERVER_SUBSCRIPTION, null));

	}

	private void saveSubMessages(SubscriptionPackageEntity SPE) {
		if (SPE == null) {
			return;
		}
		int userId = MyApp.getInstance().getMySharedPreference().getUserID();
		SPE.setOwn_User_ID(userId);
		SPE.setTarget_User_ID(0);
		// The package's publish time becomes the epoch milliseconds of its last package's publish
		// time string.
		SPE.setPublishTime(DateUtils.getStringToDate(SPE.getPackages().get(SPE.getPackages().size()-1).getPublishTime(), "yyyy-MM-dd HH:mm:ss").getTime());
		// A row keyed by user id, target 0 and subscription id decides between insert and update.
		if (WoXiaoDbHelper
				.getInstance(MyApp.getInstance())
				.getSubscriptionNewPackage(userId,
						0,SPE.getSubscriptionID()) == null) {
			WoXiaoDbHelper
					.getInstance(MyApp.getInstance())
					.addSubscriptionNewPackage(SPE);
		} else {
			WoXiaoDbHelper
					.getInstance(MyApp.getInstance())
					.setSubscriptionNewPackage(SPE);
		}

	}

	private void getBaseSubInfo(final String subscriptionId) {
		if (subscriptionId == null) {
			return;
		}
		OkHttpClientManager
				.getAsyn("https://mp.campus-portal.example/GetJSON?t=2&sid=" + subscriptionId,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
							}

							@Override
							public void onResponse(String response) {
								if (response == null
										|| TextUtils.isEmpty(response)
										|| "null".equals(response.toLowerCase())) {
									return;
								}
								Log.i("LoginMan", "    ddd  " + subscriptionId);
								Log.i("LoginMan", "    ddd  " + response);
								formateBaseEntity(response);
							}
						});
	}

	/**
	 * A JSON syntax error or a null result returns without touching the database.
	 */
	private void formateBaseEntity(String str) {
		SubScriptionEntity sub;
		try {
			sub = gson.fromJson(str,
					new TypeToken<SubScriptionEntity>() {
					}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}
		if (sub == null) {
			return;
		}
		if (WoXiaoDbHelper.getInstance(MyApp.getInstance())
				.getSubscription(MyApp.getInstance().getMySharedPreference().getUserID(),
						0,
						sub.getSubscriptionID()) == null) {
			addSubScription(sub);
		} else {
			updateSubScription(sub);
		}
		Log.i("LoginMan", "size  " + sub.getName());

	}

	private void addSubScription(SubScriptionEntity SSE) {
		if (SSE == null) {
			return;
		}
		SSE.setOwn_User_ID(MyApp.getInstance().getMySharedPreference().getUserID());
		SSE.setTarget_User_ID(0);
		// The last update time is set to the current time in milliseconds.
		SSE.setLastUpdateInfo(new Date().getTime());
		WoXiaoDbHelper
				.getInstance(MyApp.getInstance()).addSubscription(SSE);
	}

	private void updateSubScription(SubScriptionEntity SSE) {
		if (SSE == null) {
			return;
		}
		// Only the update path catches database exceptions; the add path lets them propagate.
		try {
			SSE.setOwn_User_ID(MyApp.getInstance().getMySharedPreference().getUserID());
			SSE.setTarget_User_ID(0);
			SSE.setLastUpdateInfo(new Date().getTime());
			WoXiaoDbHelper
					.getInstance(MyApp.getInstance()).setSubscription(SSE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void delSubInfo() {
		// The session key and user id are read from preferences here, not taken from the intent.
		OkHttpClientManager.getAsyn("https://mp.campus-portal.example/GetJSON?t=5&sek="
				+ MyApp.getInstance().getMySharedPreference().getSessionKey() + "&uid="
				+ MyApp.getInstance().getMySharedPreference().getUserID() + "&ut=0", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {

			}
		});
	}
}
