/*
 * Renders a list of custom notices, one row per entity in the list passed in. Each row shows the
 * date, the content in a link-aware text view, the sender name or a "view details" hint, and an
 * optional strip of thumbnails built from the entity's pipe-separated image ids. getView recycles
 * rows through a ViewHolder stored in the view tag and re-binds every listener on each call. The
 * listeners open the web activity or the image viewer, or show a copy/delete menu. Binding an
 * unread row also marks it read in memory, in the database and on the server, so simply displaying
 * a row has side effects.
 */
package com.branolor.woxiao.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.squareup.picasso.Picasso;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.Custom_NoticeEntity;
import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.ui.ViewPegerZomeImageActivity;
import com.branolor.woxiao.ui.WebAppActivity;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.TimeUtils;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.LinkTextView;
import com.branolor.woxiao.view.NoUnderlineSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomNoticeDetailForListAdapter extends BaseAdapter {
	private MyApp myApp;
	private List<Custom_NoticeEntity> datas;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * View type codes returned by getItemViewType: 0 for rows without image ids, 1 for rows with
	 * them.
	 */
	private final int NOTICE_DEFAULT = 0;
	private final int NOTICE_IMAGE = 1;

	public CustomNoticeDetailForListAdapter(Context mContext,
			List<Custom_NoticeEntity> datas) {
		this.mContext = mContext;
		// The cast requires the application context to be MyApp; it is used later to read the
		// current user id from shared preferences.
		this.myApp = (MyApp) mContext.getApplicationContext();
		// The caller's list is kept as-is, so a delete from the menu removes the entry from that
		// same list.
		this.datas = datas;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids of later rows shift after a delete.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A null or an empty image id string both count as no images; for example "" gives
		// NOTICE_DEFAULT and "a|b" gives NOTICE_IMAGE.
		if (datas.get(position).getImageIDs() == null
				|| StringUtil.isEmpty(this.datas.get(position).getImageIDs()))
			return NOTICE_DEFAULT;
		else
			return NOTICE_IMAGE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		// Both view types inflate the same layout; only the thumbnail container differs, so any
		// recycled row can serve either type.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_noticedetail2, null);
			holder = new ViewHolder();
			holder.txt_sdate = (TextView) convertView
					.findViewById(R.id.id_txt_sdate);
			holder.txt_content = (LinkTextView) convertView
					.findViewById(R.id.id_txt_content);
			holder.txt_TeacherName = (TextView) convertView
					.findViewById(R.id.id_txt_teachername);
			holder.linear = (LinearLayout) convertView
					.findViewById(R.id.id_linear_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The entity captured here is used by the listeners below; because they are replaced on
		// every bind, a recycled row never keeps the previous row's entity.
		final Custom_NoticeEntity noticeEntity = datas.get(position);
		// Tapping the row opens the entity's toUrl in the web activity only when it is non-empty;
		// otherwise the tap does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(noticeEntity.getToUrl())) {
					Intent intent = new Intent(mContext, WebAppActivity.class);
					intent.putExtra("OPEN_URL", noticeEntity.getToUrl());
					intent.putExtra("TITLE", "学优");
					intent.putExtra("ISZOME", true);
					mContext.startActivity(intent);
				}
			}
		});
		// Returning true consumes the view's plain long-click event; the copy/delete menu is
		// driven by LinkTextView's own callback instead.
		holder.txt_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		holder.txt_content
				.setLinkClickListener(new LinkTextView.OnLinkClickListener() {
					@Override
					public void onLongClick(int pos) {
						// Menu index 0 copies the content to the clipboard, and index 1 opens a
						// confirmation dialog before deleting.
						final Custom_NoticeEntity entity = noticeEntity;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						// 指定下拉列表的显示数据
						final String[] items = { "复制", "删除" };
						// 设置一个下拉的列表选择项
						builder.setItems(items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											ToolUtils.copy(entity.getContent(),
													mContext);
											DialogUitls.showToast(mContext,
													"已复制到粘贴板");
										} else if (which == 1) {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													mContext);
											builder.setMessage("是否要删除该条信息内容？");
											builder.setPositiveButton(
													"删除",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Deletion order is: remove the database row, drop
															// the entity from the shared list and refresh, then
															// count the user's remaining notices of the same
															// type; when that count reaches 0, the list entry
															// for that type is deleted too.
															WoXiaoDbHelper dbHelper = WoXiaoDbHelper
																	.getInstance(mContext);
															dbHelper.deleteCustomNotice(entity
																	.getId());
															datas.remove(entity);
															notifyDataSetChanged();

															int cnt = dbHelper
																	.checkCustomNotice(
																			myApp.getMySharedPreference()
																					.getUserID(),
																			noticeEntity
																					.getType());
															if (cnt <= 0) {
																dbHelper.deleteCustomNoticeList(
																		myApp.getMySharedPreference()
																				.getUserID(),
																		noticeEntity
																				.getType());
															}

														}
													});
											builder.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													});
											builder.show();
										}
									}
								});
						builder.show();
					}

					@Override
					public void onDoubleClick(int pos) {
						// pos comes from the text view's stored item position set by setItemPos,
						// so the popup looks up the entity by index rather than using the captured
						// one.
						Custom_NoticeEntity entity = datas.get(pos);
						DialogUitls
								.popDialog2(mContext, entity.getContent());
					}

					@Override
					public void onClick(int linkType, String url) {
						// A URL link opens the tapped address; a default-type tap falls back to
						// the entity's toUrl, matching the row click.
						if (linkType == LinkTextView.LINKTYPE_URL)// 网址
						{
							Intent intent = new Intent(mContext,
									WebAppActivity.class);
							intent.putExtra("OPEN_URL", url);
							intent.putExtra("TITLE", "学优");
							intent.putExtra("ISZOME", true);
							mContext.startActivity(intent);
						} else if (linkType == LinkTextView.LINKTYPE_DEFAULT) {
							if (!TextUtils.isEmpty(noticeEntity.getToUrl())) {
								Intent intent = new Intent(mContext,
										WebAppActivity.class);
								intent.putExtra("OPEN_URL",
										noticeEntity.getToUrl());
								intent.putExtra("TITLE", "学优");
								intent.putExtra("ISZOME", true);
								mContext.startActivity(intent);
							}
						}
					}
				});
		if (type == NOTICE_IMAGE) {
			holder.linear.setVisibility(View.VISIBLE);
			// The container is cleared first because a recycled row may still hold thumbnails from
			// another entity.
			holder.linear.removeAllViews();
			// split takes a regex, so the pipe is escaped; for example "12|34" yields two ids, and
			// so two URLs and two thumbnails.
			String[] imgIds = this.datas.get(position).getImageIDs()
					.split("\\|");
			// The full URL list is shared by every thumbnail's click, which passes the list plus
			// its own index so the viewer opens at the tapped image.
			final List<String> imageUrls = new ArrayList<String>();
			String constUrl = "https://webapi.app-service.example/Woxiao_WebService/NIMG?t=2&i=";
			for (int i = 0; i < imgIds.length; i++) {
				imageUrls.add(constUrl + imgIds[i]);
			}
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			for (int j = 0; j < imgIds.length; j++) {
				final int index = j;
				final String uri = "https://webapi.app-service.example/Woxiao_WebService/NIMG?t=2&i=" + imgIds[j];
				View v = layoutInflater.inflate(R.layout.view_gridview_image,
						null);
				LinearViewHolder imageHolder = new LinearViewHolder();
				imageHolder.img = (ImageView) v
						.findViewById(R.id.id_view_gridview_image);

				imageHolder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ViewPegerZomeImageActivity.class);
						intent.putExtra("IMAGES_URI",
								(Serializable) imageUrls);
						intent.putExtra("IMAGE_INDEX", index);
						mContext.startActivity(intent);
					}
				});

				// Each thumbnail is loaded, resized to 50dp square and center-cropped; a
				// placeholder image is shown if loading fails.
				Picasso.with(mContext).load(uri)
						.resize(ToolUtils.dip2px(mContext, 50f),
								ToolUtils.dip2px(mContext, 50f))
						.centerCrop().error(R.mipmap.no_image)
						.into(imageHolder.img);
				holder.linear.addView(v);
			}
		} else {
			holder.linear.setVisibility(View.GONE);
			holder.linear.removeAllViews();
		}
		// This runs only for unread entries. It sets the flag on the list item, which is the same
		// object as noticeEntity, updates the database row, updates the user's have-new flag for
		// this type, and reports the message id to the server with 1.
		if (noticeEntity.getReaded() == 0) {
			datas.get(position).setReaded(1);
			noticeEntity.setReaded(1);
			WoXiaoDbHelper.getInstance(mContext).updateCustomNotice(
					noticeEntity.getId());
			WoXiaoDbHelper.getInstance(mContext).update_Custom_Notice_HaveNew(
					myApp.getMySharedPreference().getUserID(),
					noticeEntity.getType());
			MyServerHandler.getInstance(mContext).send_Message_Readed(
					noticeEntity.getMsg_ID(), 1);
		}
		holder.txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils
				.getString2Date(noticeEntity.getsDate())));
		// Without toUrl the content is shown trimmed. With toUrl, content of 100 or more
		// characters is cut to its first 100 plus "...", so 150 characters display as 100 plus the
		// ellipsis.
		if (TextUtils.isEmpty(noticeEntity.getToUrl()))
			holder.txt_content.setText(noticeEntity.getContent().trim());
		else {
			if (noticeEntity.getContent().length() >= 100)
				holder.txt_content.setText(noticeEntity.getContent().substring(
						0, 100)
						+ "...");
			else
				holder.txt_content.setText(noticeEntity.getContent().trim());
		}
		holder.txt_content.setMovementMethod(LinkTextView.LinkTextViewMovementMethod
				.getInstance());
		// The stored position is what LinkTextView later passes back as pos in onDoubleClick.
		holder.txt_content.setItemPos(position);
		NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
		// When the text is spannable, a NoUnderlineSpan is applied across its whole length.
		if (holder.txt_content.getText() instanceof Spannable) {
			Spannable spannable = (Spannable) holder.txt_content.getText();
			spannable.setSpan(noUnderlineSpan, 0, spannable.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// The footer shows the details hint when toUrl is set; otherwise it shows the sender's
		// name.
		if (!TextUtils.isEmpty(noticeEntity.getToUrl()))
			holder.txt_TeacherName.setText("点击查看详情>>");
		else
			holder.txt_TeacherName.setText(noticeEntity.getSend_UserName());
		return convertView;
	}

	static class ViewHolder {
		TextView txt_sdate;
		LinkTextView txt_content;
		TextView txt_TeacherName;
		LinearLayout linear;
	}

	/**
	 * Holds one thumbnail's view; a new one is created for each image and is never stored in a
	 * tag.
	 */
	static class LinearViewHolder {
		ImageView img;
	}
}
