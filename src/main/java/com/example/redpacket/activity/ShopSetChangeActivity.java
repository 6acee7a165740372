/*
 * Lets the user edit one shop from the shared Constants.shoplist, chosen by the "pos" index passed
 * in the launching intent. Text fields are edited in BUNACtivity, which is started for a result.
 * Pictures come from the camera or the gallery through a chooser dialog. Each returned value is
 * held in a field, and its row icon switches state. The save button posts the changed values, the
 * shop identity and any saved image files to Constants.ChangeShopInfo; on status 200 the server's
 * copy is written back into the shared list entry and pending edits are cleared. ShowDialog must
 * run before an image result arrives, since it sets photoType and creates the dialog that the
 * result handler cancels.
 */
package com.example.redpacket.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.BitmapCompressor;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.FileMaxSizeUtil;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShopSetChangeActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout llBack;
	Button buChangeshopInfo;
	ImageView upShopPic;
	ImageView ivOpenC;
	ImageView ivPic;
	RelativeLayout rlCshopName;
	RelativeLayout rlCshopAdd;
	RelativeLayout rlCshopPhone;
	RelativeLayout rlCshopIn;

	private ImageView ivShopName;
	private ImageView ivShopadd;
	private ImageView ivShopPhone;
	private ImageView ivShopIn;
	private ImageView ivShopBind;

	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	boolean shopPicChanged = false;

	/**
	 * Pending edits returned by BUNACtivity; null or empty means unchanged, and all four are reset
	 * to null after a successful save.
	 */
	String shopmane;
	String shopadd;
	String shopno;
	String shopin;
	String shopbind;
	boolean hasBusinessLicense = false;

	/**
	 * Upload sources for the license and the shop picture. chaangeShopInfo attaches each only if
	 * it exists with a non-zero length, and the image handlers replace them with the files
	 * BitmapCompressor.saveFile returns.
	 */
	File licenseFile = new File("upimage.jpg");
	File shopupfiel = new File("shopimage.jpg");

	Dialog dialog;

	/**
	 * 1 means the shop picture and 2 the business license; ShowDialog sets it and the picker and
	 * camera result handlers read it.
	 */
	int photoType = 0;// 用于标记第几个图片部件的更换

	/* 请求识别码 */
	private static final int CAMERA_REQUEST_CODE = 10;
	private static final int IMAGE_REQUEST_CODE = 9;
	private static final int RESULT_REQUEST_CODE = 11;

	/**
	 * Capture file in the public DCIM folder: openCamera asks the camera to write it, and the
	 * camera result reads it back from the same path.
	 */
	private static final String IMAGE_FILE_NAME = "license.jpg";

	File tempFile;

	/**
	 * Counts image picks and captures, so the save button accepts a change when no text field was
	 * edited; reset to 0 after a successful save.
	 */
	int modifyCount = 0;// 用于标记是否修改
	/**
	 * Decimal index string into Constants.shoplist, parsed again at every use.
	 */
	String pos;

	private File flicense;

	Shop shop;
	
	View dview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_set_change);
		AppContext.initImageLoader(this);
		mImageLoader = ImageLoader.getInstance();
		// The same placeholder is shown while loading, for an empty URI and on failure; RGB_565
		// stores 2 bytes per pixel instead of 4, which halves the memory of decoded shop pictures.
		options = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showStubImage(R.mipmap.shopdet)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.mipmap.shopdet)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.mipmap.shopdet)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.imageScaleType(ImageScaleType.EXACTLY).build();

		init();
	}

	private void init() {
		// A missing "pos" extra makes Integer.parseInt throw NumberFormatException, so the
		// activity cannot start without it.
		pos = getIntent().getStringExtra("pos");
		shop = Constants.shoplist.get(Integer.parseInt(pos));
		llBack = (LinearLayout) findViewById(R.id.ll_shop_set_change);
		llBack.setOnClickListener(this);
		buChangeshopInfo = (Button) findViewById(R.id.bu_changeshopinfo);
		buChangeshopInfo.setOnClickListener(this);
		upShopPic = (ImageView) findViewById(R.id.iv_shopc_upshoppic);
		upShopPic.setOnClickListener(this);
		ivPic = (ImageView) findViewById(R.id.iv_shopc_toppic);
		ivOpenC = (ImageView) findViewById(R.id.iv_shopc_openc);
		ivOpenC.setOnClickListener(this);
		// The picture URL is Constants.HTTP followed by the shop's stored URL.
		mImageLoader.displayImage(Constants.HTTP
				+ Constants.shoplist.get(Integer.parseInt(pos)).getShopUrl(),
				ivPic, options);
		rlCshopName = (RelativeLayout) findViewById(R.id.rl_shopc_shopname);
		rlCshopAdd = (RelativeLayout) findViewById(R.id.rl_shopc_add);
		rlCshopPhone = (RelativeLayout) findViewById(R.id.rl_shopc_phone);
		rlCshopIn = (RelativeLayout) findViewById(R.id.rl_shopc_shopin);

		ivShopName = (ImageView) findViewById(R.id.shopsetname);
		ivShopadd = (ImageView) findViewById(R.id.shopsetadd);
		ivShopPhone = (ImageView) findViewById(R.id.shopsetphone);
		ivShopIn = (ImageView) findViewById(R.id.shopsetin);

		rlCshopName.setOnClickListener(this);
		rlCshopAdd.setOnClickListener(this);
		rlCshopPhone.setOnClickListener(this);
		rlCshopIn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shop_set_change:
			finish();
			break;
		// Type 1 sends the chosen image to the shop picture; the license row below uses type 2.
		case R.id.iv_shopc_upshoppic:
			ShowDialog(1);
			break;
		// Each text row opens BUNACtivity with the pending value, or the shop's current value if
		// none is pending. It also passes a hint, a maximum length as a string and a "code" extra
		// equal to the request code.
		case R.id.rl_shopc_shopname:
			Intent ishopname = new Intent(ShopSetChangeActivity.this,
					BUNACtivity.class);
			if (!TextUtils.isEmpty(shopmane)) {
				ishopname.putExtra("Code", shopmane);
			} else {
				ishopname.putExtra("Code", shop.getShopName());
			}
			ishopname.putExtra("hint", "店铺名称");
			ishopname.putExtra("max", "15");
			ishopname.putExtra("code", "1");
			startActivityForResult(ishopname, 1);
			break;
		case R.id.rl_shopc_add:
			Intent ishopadd = new Intent(ShopSetChangeActivity.this,
					BUNACtivity.class);
			if (!TextUtils.isEmpty(shopadd)) {
				ishopadd.putExtra("Code", shopadd);
			} else {
				ishopadd.putExtra("Code", shop.getShopAddress());
			}
			ishopadd.putExtra("hint", "详细地址");
			ishopadd.putExtra("max", "50");
			ishopadd.putExtra("code", "2");
			startActivityForResult(ishopadd, 2);
			break;
		case R.id.rl_shopc_phone:
			Intent ishopno = new Intent(ShopSetChangeActivity.this,
					BUNACtivity.class);
			if (!TextUtils.isEmpty(shopno)) {
				ishopno.putExtra("Code", shopno);
			} else {
				ishopno.putExtra("Code", shop.getContactPhone());
			}
			ishopno.putExtra("hint", "联系电话");
			ishopno.putExtra("max", "11");
			ishopno.putExtra("code", "3");
			startActivityForResult(ishopno, 3);
			break;
		case R.id.rl_shopc_shopin:
			Intent ishopin = new Intent(ShopSetChangeActivity.this,
					BUNACtivity.class);
			if (!TextUtils.isEmpty(shopin)) {
				ishopin.putExtra("Code", shopin);
			} else {
				ishopin.putExtra("Code", shop.getShopIntroduction());
			}
			ishopin.putExtra("hint", "店铺介绍");
			ishopin.putExtra("max", "50");
			ishopin.putExtra("code", "4");
			startActivityForResult(ishopin, 4);
			break;
		case R.id.iv_shopc_openc:
			ShowDialog(2);
			break;
		case R.id.bu_changeshopinfo:
			// Nothing is sent unless a text field holds a pending value or at least one image was
			// picked or captured.
			if (TextUtils.isEmpty(shopmane) && TextUtils.isEmpty(shopadd)
					&& TextUtils.isEmpty(shopno) && TextUtils.isEmpty(shopin)
					&& modifyCount == 0) {
				ToastShow.showMsg(getApplicationContext(), "无修改信息");
				break;
			}
			chaangeShopInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the request: identity is always sent, each text field only when its pending value is
	 * non-empty, each image only when its file exists and is non-empty. A FileNotFoundException
	 * while attaching is only logged, so the request still goes out without that file.
	 */
	private void chaangeShopInfo() {
		RequestParams params = new RequestParams();
		params.put("identity", Constants.shoplist.get(Integer.parseInt(pos))
				.getIdentity());
		if (!TextUtils.isEmpty(shopmane)) {
			params.put("shopName", shopmane);
		}
		if (!TextUtils.isEmpty(shopadd)) {
			params.put("shopAddress", shopadd);
		}
		if (!TextUtils.isEmpty(shopno)) {
			params.put("contactPhone", shopno);
		}
		if (!TextUtils.isEmpty(shopin)) {
			params.put("shopIntroduction", shopin);
		}
		try {
			if (licenseFile.exists() && licenseFile.length() > 0) {
				params.put("businessLicenseUrl", licenseFile, "image/jpg");
			}
			if (shopupfiel.exists() && shopupfiel.length() > 0) {
				params.put("shopUrl", shopupfiel, "image/jpg");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		new MyProgressDialog(this);
		// The progress dialog stays up until one of the response callbacks calls stopProgressDlg.
		MyProgressDialog.show(this, "修改中", false, null);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.ChangeShopInfo, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Only status 200 counts as success; any other status shows the
							// failure toast and keeps the pending edits for another try.
							if (response.getInt("status") == 200) {
								// When show_data is present, every field of the shared list entry
								// is overwritten with the server's values, so other readers of
								// Constants.shoplist see the update. A missing key throws and
								// lands in the catch below.
								if (!response.isNull("show_data")) {
									JSONObject j = response.getJSONObject(
											"show_data").getJSONObject("list");
									Constants.shoplist.get(
											Integer.parseInt(pos))
											.setIdentity(j.getInt("identity"));
									Constants.shoplist.get(
											Integer.parseInt(pos)).setShopName(
											j.getString("shopName"));
									Constants.shoplist.get(
											Integer.parseInt(pos))
											.setShopAddress(
													j.getString("shopAddress"));
									Constants.shoplist.get(
											Integer.parseInt(pos))
											.setContactPhone(
													j.getString("contactPhone"));
									Constants.shoplist
											.get(Integer.parseInt(pos))
											.setShopIntroduction(
													j.getString("shopIntroduction"));
									Constants.shoplist
											.get(Integer.parseInt(pos))
											.setBusinessLicenseUrl(
													j.getString("businessLicenseUrl"));
									Constants.shoplist.get(
											Integer.parseInt(pos)).setShopUrl(
											j.getString("shopUrl"));
								}
								ToastShow.showMsg(getApplication(), "修改成功");

								MyProgressDialog.stopProgressDlg();
								// With these cleared and modifyCount at 0, the next save press
								// reports no changes until something is edited again.
								shopmane = null;
								shopadd = null;
								shopno = null;
								shopin = null;
								modifyCount = 0;
							} else {
								ToastShow.showMsg(getApplicationContext(),
										"修改失败");
								MyProgressDialog.stopProgressDlg();
							}
						} catch (Exception e) {
							// A JSON parsing error gets the same network-timeout message as a
							// transport failure.
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getApplicationContext(), "网络连接超时");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), "网络连接超时");
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 (RESULT_CANCELED) skips all handling, so backing out of an editor or
		// picker changes nothing.
		if (resultCode != 0) {
			// Text edits are told apart by result code, not request code: 1 name, 2 address, 3
			// phone, 4 introduction. The row icon becomes applay_no_is when a non-empty value came
			// back and applay_no otherwise.
			switch (resultCode) {
			case 1:
				shopmane = data.getExtras().getString("data");
				if (!TextUtils.isEmpty(shopmane)) {
					ivShopName.setBackgroundResource(R.mipmap.applay_no_is);
				} else {
					ivShopName.setBackgroundResource(R.mipmap.applay_no);
				}
				break;
			case 2:
				shopadd = data.getExtras().getString("data");
				if (!TextUtils.isEmpty(shopadd)) {
					ivShopadd.setBackgroundResource(R.mipmap.applay_no_is);
				} else {
					ivShopadd.setBackgroundResource(R.mipmap.applay_no);
				}
				break;
			case 3:
				shopno = data.getExtras().getString("data");
				// The phone must be exactly 11 characters. A 10-character entry, for example, is
				// cleared to null and flagged, so it is never sent.
				if (TextUtils.isEmpty(shopno) || shopno.length() != 11) {
					ivShopPhone.setBackgroundResource(R.mipmap.applay_no);
					ToastShow.showMsg(this, "请输入有效电话号码");
					shopno = null;
					break;
				}
				ivShopPhone.setBackgroundResource(R.mipmap.applay_no_is);
				break;
			case 4:
				shopin = data.getExtras().getString("data");
				if (TextUtils.isEmpty(shopin)) {
					ivShopIn.setBackgroundResource(R.mipmap.applay_no);
				} else {
					ivShopIn.setBackgroundResource(R.mipmap.applay_no_is);
				}

				break;
			default:
				break;
			}
			// Image results are then told apart by request code.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				Uri uri;
				modifyCount++;
				if (data == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				uri = data.getData();
				if (uri == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}

				ContentResolver cr = this.getContentResolver();
				Bitmap bitmap;
				try {
					// Full-size decode of the picked image; the shop picture keeps this bitmap for
					// display, while for the license it is only written to a file.
					bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
					if (bitmap == null) {
						Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
						return;
					}
					// 显示照片
					if (photoType == 1) {
						shopPicChanged = true;
						shopupfiel = BitmapCompressor.saveFile(bitmap,
								"shopimage.jpg");
						ivPic.setImageBitmap(bitmap);
					}
					if (photoType == 2) {
						ivOpenC.setImageResource(R.mipmap.bun_camera_up);
						licenseFile = BitmapCompressor.saveFile(bitmap,
								"upimage.jpg");
					}
					// The bitmap is recycled only when ivPic does not draw it; recycling the shop
					// picture would break the view now showing it.
					if (photoType != 1 && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					// dialog was created by ShowDialog before the picker was opened.
					dialog.cancel();
				} catch (FileNotFoundException e) {
				}
				break;

			case CAMERA_REQUEST_CODE:
				modifyCount++;
				// 判断是否挂载了SD卡
				String savePath = "";
				// The camera is given DCIM/license.jpg only when storage was mounted at capture
				// time, so without mounted storage there is nothing to read.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					savePath = Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).toString();
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");

				String timeStamp = df.format(new Date());

				tempFile = new File(savePath, IMAGE_FILE_NAME);
				// The decode is sampled down to fit 480 by 800, which keeps a full-resolution
				// camera photo from exhausting memory; a null result is reported as an error.
				Bitmap bit = BitmapCompressor.decodeSampledBitmapFromFile(
						tempFile.getPath(), 480, 800);// 对图像进行压缩，防止OOM
				if (bit == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				if (photoType == 1) {
					shopPicChanged = true;
					shopupfiel = BitmapCompressor.saveFile(bit, "shopimage.jpg");
					ivPic.setImageBitmap(bit);
				}
				if (photoType == 2) {
					licenseFile = BitmapCompressor.saveFile(bit, "upimage.jpg");
				}
				if (photoType != 1 && !bit.isRecycled()) {
					bit.recycle();
				}
				dialog.cancel();

				break;
			case RESULT_REQUEST_CODE:
				// 取出裁剪后的图片显示
				if (data != null) {
					// getImageToView saves the returned bitmap to flicense.
					getImageToView(data);
				}
				break;
			}
		}
		// Reached for every result except those where an image error returned early.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a new chooser dialog on every call and stores it in dialog; the type recorded here
	 * decides where the resulting image goes.
	 */
	public void ShowDialog(int type) {

		photoType = type;
		LayoutInflater inflater = getLayoutInflater();
		dview = inflater.inflate(R.layout.photo_choose_dialog, null);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(dview, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		Button bc = (Button) dview.findViewById(R.id.openCamera);
		bc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});
		Button bp = (Button) dview.findViewById(R.id.openPhones);
		bp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPhones();
			}
		});
		Button bcancel = (Button) dview.findViewById(R.id.cancel);
		bcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// The offsets and full-width size in wl take effect through onWindowAttributesChanged
		// before the dialog is shown.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Asks the camera to write the photo to DCIM/license.jpg when storage is mounted; otherwise no
	 * output location is given, and the camera result handler reports missing storage.
	 */
	private void openCamera() {

		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).toString();

			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
		}

		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	/**
	 * Gallery pick; the result carries a content URI that onActivityResult decodes.
	 */
	private void openPhones() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, IMAGE_REQUEST_CODE);
	}

	/**
	 * Reads a bitmap from the result extras under "data" and saves it through FileMaxSizeUtil
	 * under the name "zz"; a result without extras changes nothing.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			new BitmapDrawable(getResources(), photo);
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String timeStamp = df.format(new Date());
			String fileName = "zz";

			flicense = FileMaxSizeUtil.saveMyBitmap(photo, fileName);
		}
	}

}
