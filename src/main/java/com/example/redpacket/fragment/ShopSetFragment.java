/*
 * Collects the details of a new shop on one screen and posts them, with two photos, to the server.
 * Each of the four text rows opens BUNACtivity with the current value, a hint and a length limit,
 * and the edited text comes back through onActivityResult, which stores it in a field and swaps
 * that row's check marker. The bound-device row first fetches device numbers over HTTP and then
 * opens BindCXBActivity with that list. The shop-photo and license rows open a camera-or-gallery
 * chooser, and photoType, set when the chooser opens, decides which file the returned image is
 * saved to. The submit button posts only when all five text fields are filled, and addShopPost
 * also needs both images.
 */
package com.example.redpacket.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.activity.BUNACtivity;
import com.example.redpacket.activity.BindCXBActivity;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.BitmapCompressor;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.FileMaxSizeUtil;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered in init as the click listener for every tappable view, so onClick dispatches on the
 * view id.
 */
public class ShopSetFragment extends Fragment implements OnClickListener{
    /**
     *店铺设置fragment活动
     */
	
	 private ImageView  ivTopPic;
	 private ImageView  ivUpShopPic;
	 private RelativeLayout  rlShopname;
	 private RelativeLayout  rlShopAdd;
	 private RelativeLayout  rlShopNo;
	 private RelativeLayout  rlShopIntroduction;
	 private RelativeLayout  rlBindcxb;
	 private ImageView  ivOpenC;
	 private ImageView ivShopName;
	 private ImageView ivShopadd;
	 private ImageView ivShopPhone;
	 private ImageView ivShopIn;
	 private ImageView ivShopBind;
	 
	 Button  buSure;
	 
	 PopupWindow popupWindow;
	 Dialog dialog;
	 View dview;
	 
	 /**
	  * Values returned by the editor and picker screens: name, address, phone, introduction and
	  * bound device number; all five must be non-empty before submit.
	  */
	 String shopmane;
	 String shopadd;
	 String shopno;
	 String shopin;
	 String shopbind;
	 String cxbId;
	 
	 PopupWindow cxbPopupWindow;
	 /**
	  * Device numbers from the last query; selectCXB clears and refills this list, then hands it
	  * to BindCXBActivity.
	  */
	 List<String> cxbList = new ArrayList<>();
	 List<Shop>  list = new ArrayList<>();
	 
	 Shop shop = new Shop();
	 
	 private ImageLoader mImageLoader;
	 private DisplayImageOptions options;
	 
	 /**
	  * Set to DCIM/license.jpg, the same path openCamera asks the camera app to write to.
	  */
	 File tempFile ;
	 /* 用来标识请求照相功能的activity */
		private static final int CAMERA_REQUEST_CODE = 10; 
		/* 用来标识请求gallery的activity */
		private static final int IMAGE_REQUEST_CODE = 9; 
		/* 用来标识请求裁剪图片后的activity */
		private static final int RESULT_REQUEST_CODE = 11; 
		/* 上传图片名称 */
		private static final String IMAGE_FILE_NAME = "license.jpg";
		
		
		/**
		 * Which image the chooser is filling: 1 for the shop photo, 2 for the license. showDialog
		 * sets it before the chooser opens, and it is read when the image returns.
		 */
		int photoType = 0;
		int spare=0;//备用标志位
		
		/**
		 * Each flag is set once an image of that kind has been saved, and addShopPost refuses to
		 * send without both.
		 */
		boolean hasShopPhoto = false;
		boolean hasBusinessLicense = false;
		File flicense;
		/**
		 * Compressed copies written by BitmapCompressor.saveFile as upimage.jpg and shopimage.jpg;
		 * these, not the picked originals, are uploaded.
		 */
		File licenseFile;//上传的营业执照
		File shopupfiel;//上传的店铺头像

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View	v = inflater.inflate(R.layout.fragment_shop_set, container , false);
	    mImageLoader = ImageLoader.getInstance();
		// The shop_mybg placeholder covers loading, empty and failed URIs; RGB_565 stores 2 bytes
		// per pixel instead of 4, so a 1000 by 1000 image takes about 2 MB rather than 4 MB.
		options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.shop_mybg) // 设置图片下载期间显示的图片
		                .showImageForEmptyUri(R.mipmap.shop_mybg) // 设置图片Uri为空或是错误的时候显示的图片
		                .showImageOnFail(R.mipmap.shop_mybg) // 设置图片加载或解码过程中发生错误显示的图片
		                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		                .bitmapConfig(Bitmap.Config.RGB_565)
		                .imageScaleType(ImageScaleType.EXACTLY)
		                .build(); // 创建配置过得DisplayImageOption对象
	    
	    // Views can only be looked up after inflation, so init runs on the inflated root before it
	    // is returned.
	    init(v);
	    
		return v;
	}

	private void init(View v) {
		
		ivTopPic = (ImageView) v.findViewById(R.id.iv_shopset_toppic);
		 ivUpShopPic = (ImageView) v.findViewById(R.id.iv_shopset_upshoppic);
		 ivUpShopPic.setOnClickListener(this);
		 rlShopname = (RelativeLayout) v.findViewById(R.id.rl_shopset_shopname);
		 rlShopAdd = (RelativeLayout) v.findViewById(R.id.rl_shopset_add);
		 rlShopNo = (RelativeLayout) v.findViewById(R.id.rl_shopset_phone);
		 rlShopIntroduction = (RelativeLayout) v.findViewById(R.id.rl_shopset_shopin);
		 rlBindcxb = (RelativeLayout) v.findViewById(R.id.rl_shopset_bind);
		 ivOpenC = (ImageView) v.findViewById(R.id.iv_shopset_openc);
         ivShopName = (ImageView) v.findViewById(R.id.shopsetname);
         ivShopadd = (ImageView) v.findViewById(R.id.shopsetadd);
         ivShopPhone = (ImageView) v.findViewById(R.id.shopsetphone);
         ivShopIn = (ImageView) v.findViewById(R.id.shopsetin);
         ivShopBind = (ImageView) v.findViewById(R.id.shopsetbind);
         
         buSure = (Button) v.findViewById(R.id.bu_addshop);
		 buSure.setOnClickListener(this);
		 rlShopname.setOnClickListener(this);
		 rlShopAdd.setOnClickListener(this);
		 rlShopNo.setOnClickListener(this);
		 rlShopIntroduction.setOnClickListener(this);
		 rlBindcxb.setOnClickListener(this);
		 ivOpenC.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Text rows share one editor screen. Each passes the current value as Code (an empty
		// string when unset), a hint, a maximum length as a string and a field code, and uses a
		// request code from 1 to 4.
		switch (v.getId()) {
		case R.id.iv_shopset_upshoppic://上传店铺照片
			showDialog(1);
			break;
		case R.id.rl_shopset_shopname://店铺名称
			Intent	ishopname = new Intent(getActivity(),BUNACtivity.class);
			if (!TextUtils.isEmpty(shopmane)) {
				ishopname.putExtra("Code", shopmane);
			}else {
				ishopname.putExtra("Code", "");
			}
			ishopname.putExtra("hint", "店铺名称");
			ishopname.putExtra("max", "15");
			ishopname.putExtra("code", "1");
			startActivityForResult(ishopname, 1);
			break;
		case R.id.rl_shopset_add://详细地址
			Intent	ishopadd = new Intent(getActivity(),BUNACtivity.class);
			if (!TextUtils.isEmpty(shopadd)) {
				ishopadd.putExtra("Code", shopadd);
			}else {
				ishopadd.putExtra("Code", "");
			}
			ishopadd.putExtra("hint", "详细地址");
			ishopadd.putExtra("max", "50");
			ishopadd.putExtra("code", "2");
			startActivityForResult(ishopadd, 2);
			break;
		case R.id.rl_shopset_phone://电话号码
			Intent	ishopno = new Intent(getActivity(),BUNACtivity.class);
			if (!TextUtils.isEmpty(shopno)) {
				ishopno.putExtra("Code", shopno);
			}else {
				ishopno.putExtra("Code", "");
			}
			ishopno.putExtra("hint", "联系电话");
			// Eleven characters matches the length check applied to the phone result in
			// onActivityResult.
			ishopno.putExtra("max", "11");
			ishopno.putExtra("code", "3");
			startActivityForResult(ishopno, 3);
			break;
		case R.id.rl_shopset_shopin://店铺介绍
			Intent	ishopin = new Intent(getActivity(),BUNACtivity.class);
			if (!TextUtils.isEmpty(shopin)) {
				ishopin.putExtra("Code", shopin);
			}else {
				ishopin.putExtra("Code", "");
			}
			ishopin.putExtra("hint", "店铺介绍");
			ishopin.putExtra("max", "50");
			ishopin.putExtra("code", "4");
			startActivityForResult(ishopin, 4);
			break;
		case R.id.rl_shopset_bind://绑定的设备
			selectCXB();
			break;
		case R.id.iv_shopset_openc://营业执照
			showDialog(2);
			break;
		case R.id.bu_addshop://提交店铺信息
			// Only emptiness is checked here. Image presence is checked inside addShopPost, which
			// reports the license first and the shop photo second.
			if (TextUtils.isEmpty(shopin)||TextUtils.isEmpty(shopno)||TextUtils.isEmpty(shopadd)||
					TextUtils.isEmpty(shopbind)||TextUtils.isEmpty(shopmane)) {
				ToastShow.showMsg(getActivity(), "输入有误");
			}else {
				addShopPost();//添加店铺
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 查询可绑定的设备号并打开选择页面
	 */
	private void selectCXB() {
		// The spinner blocks the screen until one of the callbacks stops it.
		new MyProgressDialog(getActivity());
		MyProgressDialog.show(getActivity(), "", false, null);
		
		RequestParams params = new RequestParams();
		params.put("userIdentity", AppContext.userinfo.getIdentity());//用户验证标识
		
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.SelectCXBerface, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The spinner is stopped before parsing, so a malformed body still closes it.
					MyProgressDialog.stopProgressDlg();
					int status = response.getInt("status");
					if (status == 200) {
					    JSONObject j = response.getJSONObject("show_data");
					    // With a null list no picker opens and no message is shown.
					    if (!j.isNull("list")) {
							JSONArray  ja = j.getJSONArray("list");
                            // Clearing first keeps repeated taps from stacking duplicate numbers.
                            cxbList.clear();
							for (int i = 0; i < ja.length(); i++) {
								 cxbList.add(ja.getJSONObject(i).getString("equipmentNumber"));
							}	
							Intent	ishopno = new Intent(getActivity(),BindCXBActivity.class);
							ishopno.putExtra("list", (Serializable)cxbList);
							// The current binding is passed along with the list, and the chosen
							// number returns through request code 6.
							ishopno.putExtra("cxbid",shopbind);
							startActivityForResult(ishopno, 6);
						}
					}else {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getActivity(), response.getString("message"));
					}
				} catch (Exception e) {
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getActivity(), "网络连接超时");
				MyProgressDialog.stopProgressDlg();
			}
		});
	}
  /**
   * 添加店铺接口
   */
	private void addShopPost() {
		RequestParams params = new RequestParams();
		params.put("userIdentity", AppContext.userinfo.getIdentity());//用户验证标识
		params.put("shopName", shopmane);//店铺名称（店铺必填项）
		params.put("shopAddress", shopadd);//详细地址（店铺必填项）
		params.put("contactPhone", shopno);//联系电话（申请商家必填项）
		params.put("shopIntroduction", shopin);//店铺介绍（店铺必填项）
		params.put("promotionalNumber", shopbind);//导购设备号（店铺必填项）
		// License is checked first, then the shop photo, and the request is sent only when both
		// flags are set. A license file that is missing or empty is left out of the params, but
		// the request still goes ahead.
		if (hasBusinessLicense) {
	           if (licenseFile.exists()&&licenseFile.length()>0) {
	        	   try {
					params.put("businessLicenseUrl", licenseFile,"image/jpg");//营业执照（图片形式）（申请商家必填项）
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
	           if (hasShopPhoto) {
	        	   if (shopupfiel.exists()&&shopupfiel.length()>0) {
		        	   try {
						params.put("shopUrl",shopupfiel,"image/jpg");//店铺照片
						} catch (Exception e) {
							e.printStackTrace();
							// A failure attaching the shop photo ends the method before the
							// spinner is shown or any request is made.
							return;
						}
				}
	        	 //请求网络
	    		new MyProgressDialog(getActivity());
	    		MyProgressDialog.show(getActivity(), "店铺添加中...", false, null);
	    		
	    		
	    		AsyncHttpClient client = AsynUtil.getClient();
	    		// Because files were added to params, the client posts them as multipart form
	    		// data.
	    		client.post(Constants.BunAddShopBeforterface, params, new JsonHttpResponseHandler(){
	    			@Override
	    			public void onSuccess(int statusCode, Header[] headers,
	    					JSONObject response) {
	    				super.onSuccess(statusCode, headers, response);
	    				try {
	    					int status = response.getInt("status");
    						String msg;
	    					if (status == 200) {
	    						JSONObject j = response.getJSONObject("show_data");
	    						 msg = j.getString("message");
	    						MyProgressDialog.stopProgressDlg();
	    				    	ToastShow.showMsg(getActivity(), msg);
	    						// On status 200 the shared Constants.shoplist is emptied. Nothing
	    						// on this screen is reset, so the fields keep their values.
	    						Constants.shoplist.clear();
	    					}else {
	    						 msg = response.getString("message");
	    						MyProgressDialog.stopProgressDlg();
	    				    	ToastShow.showMsg(getActivity(), msg);
	    					}
	    				} catch (Exception e) {
	    					MyProgressDialog.stopProgressDlg();
	    			    	ToastShow.showMsg(getActivity(), "网络连接超时");
	    				}

	    			}
	    			@Override
	    			public void onFailure(int statusCode, Header[] headers,
	    					Throwable throwable, JSONObject errorResponse) {
	    				super.onFailure(statusCode, headers, throwable, errorResponse);
	    				MyProgressDialog.stopProgressDlg();
	    		    	ToastShow.showMsg(getActivity(), "网络连接超时");
	    			}
	    		});
		}else {
			ToastShow.showMsg(getActivity(), "请上传店铺照片");
		}
		}else {
			  ToastShow.showMsg(getActivity(), "请上传营业执照");
		}
	}
	
	
	/**
	 * Dims the host window to 30% opacity and restores full opacity when popupWindow is dismissed.
	 * popupWindow must be assigned before the call, since the listener is set on it directly.
	 */
	private void changeW() {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.3f;
		getActivity().getWindow().setAttributes(lp);
		
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp =getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
	}
	
	 /**
	  * 显示选择框
	  * @param type 1为店铺照片，2为营业执照
	  */
	 private void showDialog(int type) {
		 // Stored before the chooser shows, so the later result knows which image it is for.
		 photoType = type;
		 
			dview = getActivity().getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
			// Kept in a field so onActivityResult can close the chooser after an image is saved;
			// image results therefore expect showDialog to have run first.
			dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
			// 设置它的ContentView
			dialog.setContentView(dview, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();
			// 设置显示动画
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			// 设置显示位置
			wl.x = 0;
			// Offsets the window by the full display height, pushing the chooser toward the bottom
			// edge.
			wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			// 设置窗口的宽和高
			wl.width = LayoutParams.MATCH_PARENT;
			wl.height = LayoutParams.WRAP_CONTENT;
			Button bc = (Button) dview.findViewById(R.id.openCamera);
			bc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openCamera();

				}
			});
			Button bp = (Button) dview.findViewById(R.id.openPhones);
			bp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openPhones();
				}
			});
			Button bcancel = (Button) dview.findViewById(R.id.cancel);
			bcancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			// Applies the width, height and offset edits made to wl to the dialog window.
			dialog.onWindowAttributesChanged(wl);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			

	    }
	 private void openCamera() {
	        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // 判断存储卡是否可以用，可用进行存储
	        if (Environment.getExternalStorageState().equals(
	                Environment.MEDIA_MOUNTED)) {
	          
	            // The photo is written to DCIM/license.jpg. Without mounted storage no output path
	            // is given, and the camera result branch shows the no-card toast instead.
	            File path = Environment.getExternalStoragePublicDirectory(
	                    Environment.DIRECTORY_DCIM);
	            
	            intentFromCapture.putExtra(
	                    MediaStore.EXTRA_OUTPUT, Uri.fromFile( new File(path, "license.jpg")));
	        }    
	        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	    }
	 private void openPhones() {
		     // Picks from the shared image store, and the chosen content Uri comes back as the
		     // result data.
		     Intent intentPick = new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			 startActivityForResult(intentPick, IMAGE_REQUEST_CODE);
		}
	 
	 
	 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.getActivity();
			// RESULT_CANCELED is 0, so a cancelled screen changes nothing. Text results are routed
			// by resultCode and image results by requestCode. A camera or gallery return carries
			// RESULT_OK, which is -1, so it matches no case in the first switch and falls through
			// to the second.
			if (resultCode != 0) {

				switch (resultCode) {
				case 1:	
					  shopmane = data.getExtras().getString("data");
					 if (!TextUtils.isEmpty(shopmane)) {
						 ivShopName.setImageResource(R.mipmap.applay_no_is);
					}else {
						ivShopName.setImageResource(R.mipmap.applay_no);
					}
					break;
				case 2:
					  shopadd = data.getExtras().getString("data");
					 if (!TextUtils.isEmpty(shopadd)) {
						 ivShopadd.setImageResource(R.mipmap.applay_no_is);
					}else {
						ivShopadd.setImageResource(R.mipmap.applay_no);
					}
					break;
				case 3:
					  shopno = data.getExtras().getString("data");
					 // A 10-character entry such as "1380013800" is kept in shopno but leaves the
					 // marker unchecked and shows the invalid-phone toast.
					 if (!TextUtils.isEmpty(shopno)&&shopno.length()==11) {
						 ivShopPhone.setImageResource(R.mipmap.applay_no_is);
					}else {
						ivShopPhone.setImageResource(R.mipmap.applay_no);
						ToastShow.showMsg(getActivity(), "请输入有效电话号码");
					}
					break;
				case 4:
					  shopin = data.getExtras().getString("data");
					 if (!TextUtils.isEmpty(shopin)) {
						 ivShopIn.setImageResource(R.mipmap.applay_no_is);
					}else {
						ivShopIn.setImageResource(R.mipmap.applay_no);
					}
					break;
				case 6://获取绑定设备号
					// Whatever BindCXBActivity returns replaces the current binding, including an
					// empty value, which unchecks the marker.
					shopbind = data.getExtras().getString("data");
					LogUtils.e("info",shopbind);
					 if (!TextUtils.isEmpty(shopbind)) {
						 ivShopBind.setImageResource(R.mipmap.applay_no_is);
					}else {
						ivShopBind.setImageResource(R.mipmap.applay_no);
					}
					break;
				}
				switch (requestCode) {
				case IMAGE_REQUEST_CODE://照片

					// Returning here also skips the super call at the end of the method.
					if (data == null) {
						Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_LONG)
								.show();
						return;
					}
					Uri uri = data.getData();
					if (uri == null) {
						Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_LONG)
								.show();
						return;
					}
		            ContentResolver cr = getActivity().getContentResolver();
		            BitmapFactory.Options options=new BitmapFactory.Options();
		        	// A sample size of 2 halves both dimensions, so a 4000 by 3000 image decodes
		        	// as 2000 by 1500, a quarter of the pixels.
		        	options.inSampleSize=2;//采样缩小一半，影响压缩比例
					try {
						// If the Uri cannot be opened, FileNotFoundException leaves the flags and
						// files unchanged and the chooser open.
						Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri),null,options);
						// Only the shop photo is previewed in ivTopPic; the license just switches
						// its icon to the uploaded state.
						if (photoType ==1) {
							hasShopPhoto = true;
							shopupfiel = BitmapCompressor.saveFile(bitmap, "shopimage.jpg");
							ivTopPic.setImageBitmap(bitmap);
							System.gc();
						}
						if (photoType ==2) {
							hasBusinessLicense = true;
							ivOpenC.setImageResource(R.mipmap.bun_camera_up);
							licenseFile = BitmapCompressor.saveFile(bitmap, "upimage.jpg");
						}
						dialog.cancel();
						
					} catch (FileNotFoundException e) {
	                   
					}
					

					break;
				case CAMERA_REQUEST_CODE:// 拍照
					// 判断存储卡是否可用，存储照片文件
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						
						  // Reads back the file openCamera asked the camera to write, decoding it
						  // through BitmapCompressor with 480 and 800 as the requested size.
						  File path = Environment.getExternalStoragePublicDirectory(
								  Environment.DIRECTORY_DCIM);
						  tempFile = new File(path, "license.jpg");
						  Bitmap bit = BitmapCompressor.decodeSampledBitmapFromFile(tempFile.getPath(),480,800);
						  if (photoType ==1) {
							  hasShopPhoto = true;
							  shopupfiel = BitmapCompressor.saveFile(bit, "shopimage.jpg");
							  ivTopPic.setImageBitmap(bit);
						  }
						  if (photoType ==2) {
							  hasBusinessLicense = true;
							  ivOpenC.setImageResource(R.mipmap.bun_camera_up);
							  licenseFile = BitmapCompressor.saveFile(bit, "upimage.jpg");
						  }
						  dialog.cancel();
							}else {
							Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
									Toast.LENGTH_SHORT).show();
						}
						
					
					break;
				// Cropped results carry their bitmap in the extras, which getImageToView saves.
				case RESULT_REQUEST_CODE:
					if (data != null) {	
						getImageToView(data);
					}
					break;
				}
			}
			// Runs after both switches, so the base Fragment still receives every result except
			// the gallery early returns.
			super.onActivityResult(requestCode, resultCode, data);
	 }
		/**
		 * 裁剪图片方法实现
		 * 
		 * @param uri
		 */
		public void startPhotoZoom(Uri uri) {

			// Asks a crop activity for a 1:1 region scaled to 340 by 340 pixels. Because
			// return-data is true, the bitmap comes back inline in the result extras under
			// RESULT_REQUEST_CODE.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 340);
			intent.putExtra("outputY", 340);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		}

		/**
		 * 保存裁剪之后的图片数据
		 * 
		 * @param data
		 */
		private void getImageToView(Intent data) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The cropped bitmap arrives under the key data set by return-data, and
				// FileMaxSizeUtil saves it with the name zz into flicense.
				Bitmap photo = extras.getParcelable("data");
				Drawable drawable = new BitmapDrawable(getResources(), photo);
				flicense =  FileMaxSizeUtil.saveMyBitmap(photo,"zz");
			}
		}
		
		 public static byte[] readStream(InputStream inStream) throws Exception{        
	             // Copies in 1024-byte chunks until read returns -1, so a 2500-byte stream is read
	             // as 1024, 1024 and 452 bytes.
	             byte[] buffer = new byte[1024];  
	             int len = -1;  
	             ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
	             while ((len = inStream.read(buffer)) != -1) {  
	            	 outStream.write(buffer, 0, len);  
	             }  
	             byte[] data = outStream.toByteArray();  
	             outStream.close();  
	             // Both streams are closed here, so callers cannot reuse inStream afterwards.
	             inStream.close();  
	             return data;  
	         } 
		
		public static Bitmap getPicFromBytes(byte[] bytes,   
	             BitmapFactory.Options opts) { 
	        // Null bytes yield null, and null opts fall back to default decoding of the whole
	        // array.
	        if (bytes != null)   
	            if (opts != null) {   
	                return BitmapFactory.decodeByteArray(bytes, 0,   
	                        bytes.length, opts);   
	            } else {   
	                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);   
	            }   
	        return null;   
	    }   
		
		
		
		
}
