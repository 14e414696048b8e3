/*
 * Lists teacher contacts with name, the getSectName text and an avatar, grouped under headers
 * taken from each entry's pinyin index. A row shows its header only when it is the first row whose
 * index starts with the same character, found by a linear scan in getPositionForSection, so
 * entries sharing an initial need to sit together for one header per group. Avatars are read from
 * the icon folder as files named icon_1_ plus the teacher ID plus .jpg.
 */
package com.branolor.woxiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.entity.Contacts_TeacherEntity;
import com.branolor.woxiao.view.RoundImageView;

import java.io.File;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<Contacts_TeacherEntity> data = null;
	private MyApp myApp;
	private LayoutInflater layoutInflater;

	public ContactsAdapter(Context context, List<Contacts_TeacherEntity> data) {
		this.mContext = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(mContext);
		myApp = MyApp.getInstance();
	}

	/**
	 * Swaps in a new list reference and redraws; the old list is no longer read.
	 */
	public void updateListView(List<Contacts_TeacherEntity> list) {
		this.data = list;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final Contacts_TeacherEntity entity = data.get(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_contacts, null);

			holder = new ViewHolder();
			holder.icon = (RoundImageView) convertView
					.findViewById(R.id.id_item_contacts_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.id_item_contacts_tv_name);
			holder.sectname = (TextView) convertView
					.findViewById(R.id.id_item_contacts_tv_sectname);
			holder.rl = (RelativeLayout) convertView
					.findViewById(R.id.id_item_contacts_rl);
			holder.catalog = (TextView) convertView
					.findViewById(R.id.id_item_contacts_tv_catalog);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Equal section start and row position means this row opens its group and gets the header.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(entity.getTeacherName_PinYin_Index());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}

		holder.name.setText(entity.getTeacherName());
		holder.sectname.setText(entity.getSectName());

		// Path is the icon folder plus /icon_1_, the teacher ID and .jpg; Picasso shows
		// no_body_icon while loading or when the file is absent.
		Picasso.with(mContext)
				.load(new File(myApp.getMySharedPreference()
						.getAppIconPath()
						+ "/"
						+ "icon"
						+ "_"
						+ "1"
						+ "_" + entity.getTeacherID() + ".jpg"))
				.placeholder(R.mipmap.no_body_icon)
				.error(R.mipmap.no_body_icon).into(holder.icon);
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout rl;
		RoundImageView icon;
		TextView name;
		TextView sectname;
		TextView catalog;
	}

	@Override
	public int getPositionForSection(int section) {

		// Scans from the top on every call, so cost grows with the list; section is a character
		// code compared with the upper-cased first character, and -1 means no entry starts with
		// it.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).getTeacherName_PinYin_Index()
					.toUpperCase();
			char firstChar = sortStr.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the code of the index's first character, for example 'Z' gives 90; an empty
		// index string throws.
		return data.get(position).getTeacherName_PinYin_Index().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private String getAlpha(String str) {

		// Example: "zhang" gives "Z" and "3a" gives "#"; a string that is empty after trimming
		// throws from substring.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
}
