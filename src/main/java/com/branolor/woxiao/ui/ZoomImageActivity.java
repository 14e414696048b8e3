/*
 * Shows one image full-screen in a zoomable PhotoView and picks its source by the launching
 * intent's action: a head icon, a chat image or a stud icon. For a chat image it shows the cached
 * full-size file if present. Otherwise it shows the small file and may start a download, which
 * reports back through mHandler so the big image can be swapped in. A tap or back press goes
 * through closeActivity, which returns the ImageID to the caller only once a big image has
 * arrived. A long press offers to save what is shown to the gallery.
 */
package com.branolor.woxiao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.util.DateUtils;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.NetworkUtil;
import com.branolor.woxiao.util.ToolUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ZoomImageActivity extends Activity{
	private PhotoView imageView;
	private MyApp myApp;
	/**
	 * These are the same strings that onCreate compares against the intent action.
	 */
	public static final String ZOOMINAGE_TYPE_HEAD="HEAD";
	public static final String ZOOMINAGE_TYPE_CHATIMG="CHATIMG";
	public static final String ZOOMINAGE_TYPE_STUDICON="STUDICON";
	
	/**
	 * Both values come from intent extras and default to 0. In the chat-image folder name they are
	 * joined with no separator, so type 2 and ID 15 give "215".
	 */
	private int targetType,targetID;
	/**
	 * These are filled in only by the CHATIMG branch. mHandler and closeActivity read them, so for
	 * other actions they stay empty.
	 */
	private String path="",filename="";
	/**
	 * Set when the download-finished message arrives, even if the file then fails to decode.
	 */
	private boolean isBigPic=false;
	
	private MyHttpHandler httpHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoomimage);
		
		myApp=MyApp.getInstance();
		httpHandler=new MyHttpHandler(myApp.getApplicationContext());
		
		imageView=(PhotoView)findViewById(R.id.id_zoomimage);
		imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
        {
            public void onPhotoTap(View view, float x, float y)
            {
            	closeActivity();
            }
        });
		
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				AlertDialog.Builder builder=new AlertDialog.Builder(ZoomImageActivity.this);
				
				final String[] items={"保存"};
				builder.setItems(items, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int position) {
		            	if(items[position].trim().equals("保存")){
		            		ContentResolver contentResolver=myApp.getContentResolver();
		            		// Without the drawing cache, getDrawingCache has no bitmap. The saved
		            		// picture is the view as currently drawn, not the file on disk.
		            		imageView.setDrawingCacheEnabled(true);
		            		// insertImage returns the new entry's URI string, or null on failure;
		            		// the toast below shows one or the other. The title is a timestamp.
		            		String ImageUrl=MediaStore.Images.Media.insertImage(contentResolver, imageView.getDrawingCache(), DateUtils.getCurrentDateTime("yyyyMMddHHmmss")+".jpg", "");
		            		DialogUitls.showToast(myApp.getApplicationContext(),ImageUrl == null ? "保存失败" : "已保存到图库:"+ImageUrl);
		            		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		            			String[] paths = new String[] { Environment.getExternalStorageDirectory().toString() };  
		            			MediaScannerConnection.scanFile(ZoomImageActivity.this, paths, null, null);
		            		}else{
		               			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		             		}
		            	}
		            }
		        });
				builder.show();
				// Returning false leaves the long click unconsumed.
				return false;
			}
							
		});
	
		Intent intent=getIntent();
		// The action decides the image source. An action that matches none of the three leaves the
		// view empty.
		if(intent.getAction().toString().equals("HEAD")){
			targetType=intent.getIntExtra("targetType", 0);
			targetID=intent.getIntExtra("targetID", 0);
			imageView.setImageURI(ToolUtils.getIconToUri(getApplicationContext(),myApp.getMySharedPreference().getAppIconPath(),targetType,targetID));
		}else if(intent.getAction().toString().equals("CHATIMG")){
			targetType=intent.getIntExtra("targetType", 0);
			targetID=intent.getIntExtra("targetID", 0);
			// The layout is SD-card path / user ID / ChatImg / targetType+targetID. The small copy
			// is filename.jpg and the full-size copy is filename_big.jpg.
			path=myApp.getMySharedPreference().getAppSDCardPath().trim()+"/"+myApp.getMySharedPreference().getUserID()+"/ChatImg/"+targetType+targetID;
			filename=intent.getStringExtra("ImageID");
			if(ToolUtils.existFile(path,filename+"_big.jpg")){
				imageView.setImageURI(ToolUtils.getImageToUri(getApplicationContext(),path,filename+"_big.jpg"));
			}else{
				imageView.setImageURI(ToolUtils.getImageToUri(getApplicationContext(),path,filename+".jpg"));
				// download the full-size image only on network types 1 and 3
				if(NetworkUtil.getNetWorkType(myApp.getApplicationContext())==1 ||
						NetworkUtil.getNetWorkType(myApp.getApplicationContext())==3){
					String targeturl=MyHttpHandler.getImageUrl(MyHttpHandler.HTTP_IMAGE_CHATIMAGE,myApp.getMySharedPreference().getSessionKey())+
							"&Size=0&ImageID="+filename;
					LogUtil.e("ZoomImageActivity", targeturl);
					// When the download completes, mHandler receives a message whose what is
					// HTTP_IMAGE_CHATIMAGE.
					httpHandler.downloadFile(targeturl, path, filename+"_big.jpg", mHandler, MyHttpHandler.HTTP_IMAGE_CHATIMAGE);
				}
			}
		}else if(intent.getAction().toString().equals("STUDICON")){
			targetType=intent.getIntExtra("targetType", 0);
			targetID=intent.getIntExtra("targetID", 0);
			imageView.setImageBitmap(ToolUtils.getStudIconToBitmap(getApplicationContext(),myApp.getMySharedPreference().getAppStudIconPath().trim(), "stud_icon_"+targetID+".jpg"));
		}
	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
	private void closeActivity(){
		if(isBigPic){
			Intent intent=new Intent();
			intent.putExtra("ImageID", filename);
			// Only after a big image has arrived is the ImageID returned with result code 514.
			// Otherwise no result is set before finishing.
			setResult(514,intent );
		}
		finish();
	}
	
	/**
	 * This Handler is created along with the activity on the main thread, so handleMessage runs
	 * there and can touch imageView.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.e("ZoomImageAcitivity", "mHandler what is "+msg.what);
			switch (msg.what) {
			case MyHttpHandler.HTTP_IMAGE_CHATIMAGE://image_big finish
				isBigPic=true;
				// Decoding first checks that the downloaded file is a readable image before the
				// view switches to it.
				Bitmap bitmap_big=BitmapFactory.decodeFile(path+"/"+filename+"_big.jpg");
				if(bitmap_big!=null){
					imageView.setImageURI(ToolUtils.getImageToUri(myApp.getApplicationContext(),path,filename+"_big.jpg"));
					// The small filename.jpg is rewritten from a crop of the big image, and the
					// decoded bitmap is then recycled.
					ToolUtils.SaveImage(ToolUtils.cropChatImageToBitmap(myApp.getApplicationContext(),bitmap_big),path,filename+".jpg");
					bitmap_big.recycle();
				}else{
					DialogUitls.showToast(ZoomImageActivity.this, "图片已过期...");
				}
				break;
			// Message 9999 shows a load-failure toast and leaves the small image in place.
			case 9999:
				DialogUitls.showToast(ZoomImageActivity.this, "加载失败...");
				break;
			}
		}
	};
}
