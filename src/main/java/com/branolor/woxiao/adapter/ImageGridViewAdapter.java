/*
 * Shows one thumbnail per URL string in a grid. Each cell is inflated once and then reused through
 * the ViewHolder kept in its tag. Picasso loads the image into the cached view each time a cell is
 * bound.
 */
package com.branolor.woxiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao.R;
import com.branolor.woxiao.util.ToolUtils;

import java.util.List;

public class ImageGridViewAdapter extends BaseAdapter {

	private Context mContext;
	List<String> imageUrls;
	private LayoutInflater layoutInflater;
	public ImageGridViewAdapter(Context mContext,List<String> imageUrls)
	{
		this.mContext = mContext;
		// The list is kept by reference, so items the caller adds later appear after the adapter
		// is notified.
		this.imageUrls = imageUrls;
		this.layoutInflater = LayoutInflater.from(this.mContext);
	}
	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.view_gridview_image, null);
			holder   =  new ViewHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.id_view_gridview_image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		// Prints each bound URL to standard output.
		System.out.println(imageUrls.get(position));
		// Resizes to 60dp square without cropping and shows a placeholder image if loading fails.
		Picasso.with(mContext).load(imageUrls.get(position)).resize(ToolUtils.dip2px(mContext, 60f), ToolUtils.dip2px(mContext, 60f)).error(R.mipmap.no_image).into(holder.img);
		return convertView;
	}

	public class ViewHolder
	{
		ImageView img;
	}
}
