/*
 * Renders a chat conversation in a ListView, picking one of six row layouts from each message's
 * direction (incoming or outgoing) and kind (text, image, audio). getItemViewType maps each entry
 * to a type code, and getView inflates or recycles the matching row, fills in avatar, timestamp
 * and text or picture, and wires click handlers. Long presses call showAlertDialog, which copies
 * text or deletes the message from the database, its cached image file and the shared list, then
 * refreshes. A timestamp is shown only when a message comes more than five minutes after the one
 * above it.
 */
package com.branolor.woxiao.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.emoji.FaceConversionUtil;
import com.branolor.woxiao.entity.ChatMsgEntity;
import com.branolor.woxiao.ui.ChatActivity;
import com.branolor.woxiao.ui.WebAppActivity;
import com.branolor.woxiao.ui.ZoomImageActivity;
import com.branolor.woxiao.util.DateUtils;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.TimeUtils;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.ChatImageView;
import com.branolor.woxiao.view.LinkTextView;
import com.branolor.woxiao.view.NoUnderlineSpan;
import com.branolor.woxiao.view.RoundImageView;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * Message kind codes compared against getChat_Msg_Type; MSG_TYPE_IMAGE also decides whether a
	 * tap opens the zoom view and whether delete removes a cached file.
	 */
	public static final int MSG_TYPE_TEXT = 0;
	public static final int MSG_TYPE_IMAGE = 1;
	public static final int MSG_TYPE_AUDIO = 2;

	/**
	 * Direction codes compared against getChat_Msg_InOrOut: incoming rows use the left layouts and
	 * the peer's avatar, outgoing rows use the right layouts and the user's own avatar.
	 */
	public static final int MSG_ITEMS_OUT = 0;
	public static final int MSG_ITEMS_IN = 1;

	/**
	 * Row view-type codes returned by getItemViewType run from 1 to 6, so getViewTypeCount must
	 * report 7 for every code to fall inside the 0 to count-minus-one range ListView requires.
	 */
	private static final int MSG_TYPE_IN_TEXT = 1;
	private static final int MSG_TYPE_IN_IMAGE = 2;
	private static final int MSG_TYPE_IN_AUDIO = 3;
	private static final int MSG_TYPE_OUT_TEXT = 4;
	private static final int MSG_TYPE_OUT_IMAGE = 5;
	private static final int MSG_TYPE_OUT_AUDIO = 6;

	private static final int SEND_TYPE_COMPLETE = 0;
	private static final int SEND_TYPE_FAILURE = 1;
	private static final int SEND_TYPE_WAIT = 2;
	private Context mContext;
	/**
	 * The caller's list, held by reference, so deletions in showAlertDialog remove entries from
	 * that same list object.
	 */
	private List<ChatMsgEntity> data;
	private LayoutInflater inflater;
	private MyApp myApp;
	/**
	 * Root folder of cached chat pictures for the current user, ending in a slash; a picture's
	 * path appends target type, target ID, a slash, the image ID and .jpg.
	 */
	private String imagePath;

	private long onDoubleClickTime = 0;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data) {
		this.mContext = context;
		this.data = data;
		this.inflater = LayoutInflater.from(mContext);
		this.myApp = MyApp.getInstance();
		this.imagePath = this.myApp.getMySharedPreference().getAppSDCardPath()
				+ "/" + this.myApp.getMySharedPreference().getUserID()
				+ "/ChatImg/";
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = data.get(position);
		// 到底是收进来的消息还是 送出去的消息
		if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_IN
				&& entity.getChat_Msg_Type() == MSG_TYPE_TEXT) {
			return MSG_TYPE_IN_TEXT;
		}
		if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_IN
				&& entity.getChat_Msg_Type() == MSG_TYPE_IMAGE) {
			return MSG_TYPE_IN_IMAGE;
		}
		if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_IN
				&& entity.getChat_Msg_Type() == MSG_TYPE_AUDIO) {
			return MSG_TYPE_IN_AUDIO;
		}

		if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_OUT
				&& entity.getChat_Msg_Type() == MSG_TYPE_TEXT) {
			return MSG_TYPE_OUT_TEXT;
		}
		if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_OUT
				&& entity.getChat_Msg_Type() == MSG_TYPE_IMAGE) {
			return MSG_TYPE_OUT_IMAGE;
		}
		if (entity.getChat_Msg_InOrOut() == MSG_ITEMS_OUT
				&& entity.getChat_Msg_Type() == MSG_TYPE_AUDIO) {
			return MSG_TYPE_OUT_AUDIO;
		}
		// Any direction and kind pair outside the six known ones is drawn as incoming text.
		return MSG_TYPE_IN_TEXT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity msgEntity = data.get(position);
		int viewType = getItemViewType(position);
		TextViewHolder textHolder = null;
		ImageViewHolder imageHolder = null;
		// New rows are inflated from the left or right layout and their child views are looked up
		// once and kept in a holder set as the row's tag.
		if (convertView == null) {
			switch (viewType) {
			case MSG_TYPE_IN_TEXT:
				textHolder = new TextViewHolder();
				convertView = inflater.inflate(R.layout.item_chat_msg_left,
						null);
				textHolder.icon = (RoundImageView) convertView
						.findViewById(R.id.id_chat_item_msg_left_icon);
				textHolder.msg = (LinkTextView) convertView
						.findViewById(R.id.id_chat_item_msg_left_tv_content);
				textHolder.sdate = (TextView) convertView
						.findViewById(R.id.id_chat_item_msg_left_tv_sdate);
				textHolder.probar = (ProgressBar) convertView
						.findViewById(R.id.id_chat_item_msg_left_probar);
				convertView.setTag(textHolder);
				break;
			case MSG_TYPE_IN_IMAGE:
				imageHolder = new ImageViewHolder();
				convertView = inflater.inflate(R.layout.item_chat_image_left,
						null);
				imageHolder.icon = (RoundImageView) convertView
						.findViewById(R.id.id_chat_item_image_left_icon);
				imageHolder.imgMsg = (ChatImageView) convertView
						.findViewById(R.id.id_chat_item_image_left_tv_content);
				imageHolder.sdate = (TextView) convertView
						.findViewById(R.id.id_chat_item_image_left_tv_sdate);
				imageHolder.probar = (ProgressBar) convertView
						.findViewById(R.id.id_chat_item_image_left_probar);
				convertView.setTag(imageHolder);

				break;
			case MSG_TYPE_IN_AUDIO:

				break;

			case MSG_TYPE_OUT_TEXT:
				textHolder = new TextViewHolder();
				convertView = inflater.inflate(R.layout.item_chat_msg_right,
						null);
				textHolder.icon = (RoundImageView) convertView
						.findViewById(R.id.id_chat_item_msg_right_icon);
				textHolder.msg = (LinkTextView) convertView
						.findViewById(R.id.id_chat_item_msg_right_tv_content);
				textHolder.sdate = (TextView) convertView
						.findViewById(R.id.id_chat_item_msg_right_tv_sdate);
				textHolder.probar = (ProgressBar) convertView
						.findViewById(R.id.id_chat_item_msg_right_probar);
				convertView.setTag(textHolder);
				break;
			case MSG_TYPE_OUT_IMAGE:
				imageHolder = new ImageViewHolder();
				convertView = inflater.inflate(R.layout.item_chat_image_right,
						null);
				imageHolder.icon = (RoundImageView) convertView
						.findViewById(R.id.id_chat_item_image_right_icon);
				imageHolder.imgMsg = (ChatImageView) convertView
						.findViewById(R.id.id_chat_item_image_right_tv_content);
				imageHolder.sdate = (TextView) convertView
						.findViewById(R.id.id_chat_item_image_right_tv_sdate);
				imageHolder.probar = (ProgressBar) convertView
						.findViewById(R.id.id_chat_item_image_right_probar);
				convertView.setTag(imageHolder);
				break;

			case MSG_TYPE_OUT_AUDIO:

				break;
			default:
				break;
			}

		} else {
			// ListView only hands back a recycled view of the same view type, so the tag holds the
			// holder class that matches viewType.
			switch (viewType) {
			case MSG_TYPE_IN_TEXT:
				textHolder = (TextViewHolder) convertView.getTag();
				break;
			case MSG_TYPE_IN_IMAGE:
				imageHolder = (ImageViewHolder) convertView.getTag();
				break;
			case MSG_TYPE_IN_AUDIO:

				break;

			case MSG_TYPE_OUT_TEXT:
				textHolder = (TextViewHolder) convertView.getTag();
				break;
			case MSG_TYPE_OUT_IMAGE:
				imageHolder = (ImageViewHolder) convertView.getTag();
				break;

			case MSG_TYPE_OUT_AUDIO:

				break;
			default:
				break;
			}
		}

		switch (viewType) {
		case MSG_TYPE_IN_TEXT:
		// Text rows: URL links open WebAppActivity with the link as OPEN_URL, a long press offers
		// copy and delete, and a double tap shows the whole message in a popup; both gestures look
		// the entity up by the position given to setItemPos below, not by the captured msgEntity.
		case MSG_TYPE_OUT_TEXT:
			// 处理文本点击事件的接口函数
			textHolder.msg
					.setLinkClickListener(new LinkTextView.OnLinkClickListener() {
						@Override
						public void onClick(int linkType, String linkUrl) {
							if (linkType == LinkTextView.LINKTYPE_URL) {
								Intent intent = new Intent(mContext,
										WebAppActivity.class);
								intent.putExtra("OPEN_URL", linkUrl);
								intent.putExtra("TITLE", "学优");
								intent.putExtra("ISZOME", true);
								mContext.startActivity(intent);
							}
						}

						@Override
						public void onLongClick(int viewPos) {
							ChatMsgEntity entity = data.get(viewPos);
							showAlertDialog(new String[] { "复制", "删除" },
									entity);
						}

						@Override
						public void onDoubleClick(int viewPos) {
							// Only text-kind entries get the popup, which receives the raw
							// content.
							if (data.get(viewPos).getChat_Msg_Type() == MSG_TYPE_TEXT) {
								DialogUitls.popDialog2(mContext,
										data.get(viewPos).getContent());
							}
						}
					});

			// Incoming rows show the peer's avatar keyed by target type and ID; outgoing rows use
			// type 0 with the logged-in user's ID.
			if (msgEntity.getChat_Msg_InOrOut() == MSG_ITEMS_IN) {
				setPicassoICONView(mContext,
						ToolUtils.getIconToFile(mContext, myApp
								.getMySharedPreference().getAppIconPath(),
								msgEntity.getTarget_Type(),
								msgEntity.getTarget_ID()), textHolder.icon);
			} else {
				setPicassoICONView(mContext,
						ToolUtils.getIconToFile(mContext, myApp
								.getMySharedPreference().getAppIconPath(), 0,
								myApp.getMySharedPreference().getUserID()),
						textHolder.icon);
			}
			// Stores the row position so LinkTextView can report it back to onLongClick and
			// onDoubleClick.
			textHolder.msg.setItemPos(position);
			textHolder.sdate.setText(TimeUtils.getMessageTime(TimeUtils
					.getString2Date(msgEntity.getsDate())));
			// Decides whether the time label just filled in is shown at all.
			setDateTimeVisibility(position, msgEntity.getsDate(),
					textHolder.sdate);

			textHolder.probar.setVisibility(View.GONE);

			// Emoji codes in the content are turned into images by FaceConversionUtil before
			// display.
			textHolder.msg.setText(FaceConversionUtil.getInstace()
					.getExpressionString(mContext, msgEntity.getContent()));
			// This movement method routes touches on link spans to the listener set above.
			textHolder.msg
					.setMovementMethod(LinkTextView.LinkTextViewMovementMethod.getInstance());
			NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
			// The span is added only when the shown text is Spannable, and it covers the whole
			// text from 0 to its length so no link is underlined.
			if (textHolder.msg.getText() instanceof Spannable) {
				Spannable s = (Spannable) textHolder.msg.getText();
				s.setSpan(noUnderlineSpan, 0, s.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			break;

		case MSG_TYPE_IN_IMAGE:
		// Image rows: a long press offers only delete, and a tap opens ZoomImageActivity for
		// image-kind entries.
		case MSG_TYPE_OUT_IMAGE:
			// 处理图片的数据点击事件
			imageHolder.imgMsg.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ChatMsgViewAdapter.this.showAlertDialog(
							new String[] { "删除" }, msgEntity);
					return true;
				}
			});

			// 点击图片可放大浏览
			imageHolder.imgMsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// startActivityForResult goes through a cast, so a tap needs mContext to be
					// the ChatActivity, which then receives RESULT_ZOOMIMAGEVIEW.
					if (msgEntity.getChat_Msg_Type() == MSG_TYPE_IMAGE) {
						Intent intent = new Intent(mContext,
								ZoomImageActivity.class);
						intent.setAction("CHATIMG");
						intent.putExtra("ImageID", msgEntity.getContent());
						intent.putExtra("targetType",
								msgEntity.getTarget_Type());
						intent.putExtra("targetID", msgEntity.getTarget_ID());
						((ChatActivity) mContext).startActivityForResult(
								intent, ChatActivity.RESULT_ZOOMIMAGEVIEW);
					}
				}
			});
			// Direction sets both the ChatImageView bubble style and which avatar is loaded, as
			// for text rows.
			if (msgEntity.getChat_Msg_InOrOut() == MSG_ITEMS_IN) {
				imageHolder.imgMsg.setImageView_Type(ChatImageView.IMAGEVIEW_IN);
				setPicassoICONView(mContext,
						ToolUtils.getIconToFile(mContext, myApp
								.getMySharedPreference().getAppIconPath(),
								msgEntity.getTarget_Type(),
								msgEntity.getTarget_ID()), imageHolder.icon);
			} else {
				setPicassoICONView(mContext,
						ToolUtils.getIconToFile(mContext, myApp
								.getMySharedPreference().getAppIconPath(), 0,
								myApp.getMySharedPreference().getUserID()),
						imageHolder.icon);
				imageHolder.imgMsg.setImageView_Type(ChatImageView.IMAGEVIEW_OUT);
			}
			imageHolder.sdate.setText(TimeUtils.getMessageTime(TimeUtils
					.getString2Date(msgEntity.getsDate())));
			setDateTimeVisibility(position, msgEntity.getsDate(),
					imageHolder.sdate);
			imageHolder.probar.setVisibility(View.GONE);
			// Read from the local cache: for target type 1, ID 23 and content abc the path is
			// imagePath plus 123/abc.jpg; if the file cannot be decoded, decodeFile returns null
			// and that null is passed to setImageBitmap.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath
					+ msgEntity.getTarget_Type()
					+ msgEntity.getTarget_ID() + "/"
					+ msgEntity.getContent() + ".jpg");
			imageHolder.imgMsg.setImageBitmap(bitmap);
			break;
		case MSG_TYPE_IN_AUDIO:

			break;

		case MSG_TYPE_OUT_AUDIO:

			break;
		default:

			break;
		}
		return convertView;
	}

	// 点击或长按弹出框
	public void showAlertDialog(final String[] items,
			final ChatMsgEntity msgEntity) {

		// Builds a list dialog from the given labels; the chosen label, trimmed, is matched
		// against the copy and delete strings, so callers must pass exactly those labels for an
		// action to run.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (items[which].trim().equals("复制")) {
					// Copies the trimmed content to the clipboard via ToolUtils and confirms with
					// a toast.
					ToolUtils.copy(msgEntity.getContent().trim(), mContext);
					DialogUitls.showToast(mContext, "复制成功");
				} else if (items[which].trim().equals("删除")) {

					// Delete order: the database row by row ID first, then the cached picture for
					// image messages, then the in-memory entry, and only then notifyDataSetChanged
					// so the list redraws without the removed row.
					WoXiaoDbHelper.getInstance(mContext)
							.deleteChat_History(msgEntity.getRowID());

					// 如果删除的是聊天消息中的图片时，则需要删除本地发送或接收到的图片缓存文件。
					if (msgEntity.getChat_Msg_Type() == MSG_TYPE_IMAGE) {

						// Uses the same folder and file naming as the decode in getView, so the
						// file removed is the one the row showed.
						ToolUtils.deletePhotoAtPathAndName(imagePath
								+ msgEntity.getTarget_Type()
								+ msgEntity.getTarget_ID() + "/", msgEntity
								.getContent() + ".jpg");
					}

					// 删除在聊天界面上显示的这条消息。
					data.remove(msgEntity);
					ChatMsgViewAdapter.this.notifyDataSetChanged();

				}
			}
		});
		builder.show();
	}

	/**
	 * Cached child views of a text row, stored as the row's tag.
	 */
	class TextViewHolder {
		RoundImageView icon;
		LinkTextView msg;
		TextView sdate;
		ProgressBar probar;
	}

	/**
	 * Cached child views of an image row; imgMsg shows the picture.
	 */
	class ImageViewHolder {
		RoundImageView icon;
		ChatImageView imgMsg;
		TextView sdate;
		ProgressBar probar;
	}

	class AudioViewHolder {
		RoundImageView icon;
		TextView audioTime;
		TextView audioMsg;
		TextView sdate;
		ProgressBar probar;
	}

	/**
	 * 显示聊天的头像
	 * 
	 * @param mContext
	 * @param iconPath
	 * @param imageView
	 */
	private void setPicassoICONView(Context mContext, File iconPath,
			ImageView imageView) {
		// Loads the avatar file asynchronously with Picasso, showing no_body_icon while loading
		// and when the file is missing or fails to load.
		Picasso.with(mContext).load(iconPath).placeholder(R.mipmap.no_body_icon)
				.error(R.mipmap.no_body_icon).into(imageView);
	}

	/**
	 * 判断两条详细的聊天消息是否同在一个时间段里
	 * 
	 * @param postion
	 * @param sDate
	 * @param timeDate
	 */
	private void setDateTimeVisibility(final int postion, final String sDate,
			final TextView timeDate) {
		// Both timestamps are parsed with the same pattern; the comparison is against the row
		// directly above, data[position - 1].
		Date nSDate = DateUtils.getStringToDate(sDate, "yyyy-MM-dd HH:mm:ss");
		int up = postion - 1;
		if (up >= 0) {
			Date cSDate = DateUtils.getStringToDate(data.get(up).getsDate(),
					"yyyy-MM-dd HH:mm:ss");
			// Difference in whole minutes, truncated toward zero: previous 10:00:00 and current
			// 10:06:30 give 390000 ms, that is 6 minutes, so the label shows, while 10:05:59 gives
			// 5 and hides it; an earlier time below a later one gives a negative value and also
			// hides it.
			long dTime = nSDate.getTime() - cSDate.getTime();
			dTime = dTime / 60000;
			int dTimeVal = (int) dTime;
			if (dTimeVal > 5) {
				timeDate.setVisibility(View.VISIBLE);
			} else {
				timeDate.setVisibility(View.GONE);
			}
		} else {
			// The first row always shows its time.
			timeDate.setVisibility(View.VISIBLE);
		}
	}

}
