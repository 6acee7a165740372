/*
 * Profile settings screen for the signed-in user: it changes nickname, city and avatar, checks the
 * merchant application, and logs out. Each action shows a MyProgressDialog, posts a form through
 * the shared AsyncHttpClient, and stops the dialog in the response callbacks. Accepted values are
 * written into the global AppContext.userinfo and AppContext.buinfo. Changing the avatar runs
 * through three activity results in turn: camera or gallery, then the system crop activity, then
 * upload of the cropped bitmap. An approved merchant check can go on to load merchant details and
 * open BuSetActivity.
 */
package com.example.redpacket.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.LoginBeforeActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.FileMaxSizeUtil;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class MySetingActivity extends BaseActivity implements OnClickListener {
	private LinearLayout llBack, llXz;
	private TextView tvTitle;
	/**
	 * Avatar chooser built by showDialog; upFile cancels it after a successful upload, so it stays
	 * open while the photo is picked, cropped and sent.
	 */
	Dialog dialog;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	View dview;
	private ImageView ivChangeNikeName, ivChangeCity;
	private EditText etGetNewNikeName, etNewCity;
	private CircleImageView circleImageView;
	Button tvBecomeBu, tvbecomeBuSelet;
	/**
	 * Last audit state read by seletBecomBu; the toasts below show "3" as still processing, "2" as
	 * rejected and "1" as approved.
	 */
	String auditState;
	/**
	 * Request codes let onActivityResult tell apart gallery (0), camera (1) and crop (2) results;
	 * the camera and gallery results both lead into the crop request.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Name of the camera output file under DCIM; openCamera and onActivityResult must build the
	 * same path for the photo to be found again.
	 */
	private static final String IMAGE_FILE_NAME = "facemage.jpg";
	File tempFile;
	/**
	 * Written only by seletBecomBu; the other handlers use their own local status variable.
	 */
	int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_seting);
		// The loader must be initialised before getInstance is used to display the avatar in init.
		AppContext.initImageLoader(this);
		mImageLoader = ImageLoader.getInstance();
		// The same placeholder appears while loading, for an empty URI and on failure; RGB_565
		// uses two bytes per pixel instead of four, and the options are reused when the avatar is
		// reloaded after upload.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.user_topxing)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.user_topxing)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.user_topxing)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
				.build();
		// Runs after options is built, because init displays the avatar with it.
		init();
	}

	private void init() {

		ivChangeNikeName = (ImageView) findViewById(R.id.iv_set_changenikename);
		etGetNewNikeName = (EditText) findViewById(R.id.et_set_newnikename);
		etNewCity = (EditText) findViewById(R.id.et_set_newcity);
		// Every clickable view uses this activity as its listener, so all taps go through the id
		// switch in onClick.
		ivChangeNikeName.setOnClickListener(this);
		llBack = (LinearLayout) findViewById(R.id.ll_mytBack);
		llBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_mydhttitle);
		tvTitle.setText("资料设置");
		llXz = (LinearLayout) findViewById(R.id.ll_myzx);
		llXz.setOnClickListener(this);
		tvbecomeBuSelet = (Button) findViewById(R.id.tv_become_bu_selet);
		tvbecomeBuSelet.setOnClickListener(this);
		tvBecomeBu = (Button) findViewById(R.id.tv_set_becomebu);
		tvBecomeBu.setOnClickListener(this);
		ivChangeCity = (ImageView) findViewById(R.id.iv_set_changecity);
		ivChangeCity.setOnClickListener(this);
		circleImageView = (CircleImageView) findViewById(R.id.user_head_portrait);
		circleImageView.setOnClickListener(this);
		// The avatar is stored as a path relative to the server, so Constants.HTTP is put in front
		// of it here and again after upload.
		mImageLoader.displayImage(Constants.HTTP + AppContext.userinfo.getUserUrl(),
				circleImageView, options);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_mytBack:
			finish();
			break;
		case R.id.ll_myzx:
			// Logout finishes every activity registered in acActivityList, clears the cached
			// lists, replaces the user and merchant globals with empty objects, clears the
			// "SETTING_Infos" preferences and opens the pre-login screen.
			for (int i = 0; i < AppContext.acActivityList.size(); i++) {
				AppContext.acActivityList.get(i).finish();
			}
			Constants.noOpenRedList.clear();
			Constants.item.clear();
			AppContext.userinfo = new com.example.redpacket.entity.Userinfo();
			AppContext.buinfo = new com.example.redpacket.entity.Buinfo();
			// commit writes the cleared preferences synchronously, before the login screen starts.
			getSharedPreferences("SETTING_Infos", 0).edit().clear().commit();
			System.gc();
			Intent i = new Intent(this, LoginBeforeActivity.class);
			startActivity(i);
			break;
		case R.id.user_head_portrait:
			showDialog();
			break;
		case R.id.iv_set_changenikename:// 修改昵称

			// isEmpty does not trim, so input made only of spaces passes this check and is sent.
			if (TextUtils.isEmpty(etGetNewNikeName.getText())) {
				ToastShow.showMsg(this, "输入不可为空");
			} else {
				new MyProgressDialog(this);
				// Every branch of the callbacks below calls stopProgressDlg to close this dialog.
				MyProgressDialog.show(this, "修改中...", false, null);
				RequestParams r = new RequestParams();
				r.put("identity", AppContext.userinfo.getIdentity());
				r.put("nickName", etGetNewNikeName.getText().toString());
				AsyncHttpClient client = AsynUtil.getClient();
				client.post(Constants.ChangeNikeNameterface, r,
						new JsonHttpResponseHandler() {

							@SuppressWarnings("deprecation")
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// "message" and "show_data" are read before the status is checked,
								// so a response without show_data throws and shows the generic
								// network toast instead of the server's message.
								try {
									String msg = response.getString("message");
									JSONObject j = response
											.getJSONObject("show_data");
									int code = response.getInt("status");
									// Only a 200 status copies the returned nickname into the
									// global user info; either way the server's message is shown.
									if (code == 200) {
										AppContext.userinfo.setNickName(j
												.getString("nickName"));
										MyProgressDialog.stopProgressDlg();
										ToastShow.showMsg(
												getApplicationContext(), msg);
									} else {
										MyProgressDialog.stopProgressDlg();
										ToastShow.showMsg(
												getApplicationContext(), msg);
									}
								} catch (Exception e) {
									MyProgressDialog.stopProgressDlg();
									ToastShow.showMsg(getApplicationContext(),
											"网络不给力，请稍后再试");
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								// Network or HTTP failure: close the dialog and show the generic
								// retry message.
								MyProgressDialog.stopProgressDlg();
								ToastShow.showMsg(getApplicationContext(),
										"网络不给力，请稍后再试");
							}

						});
			}

			break;
		case R.id.iv_set_changecity:// 修改城市
			if (TextUtils.isEmpty(etNewCity.getText())) {
				ToastShow.showMsg(this, "输入不可为空");
			} else {
				changeCity();
			}
			break;
		case R.id.tv_set_becomebu:// 成为补商
			// k=1 goes on to load merchant details after approval; k=2 only reports the status.
			seletBecomBu(1);
			break;
		case R.id.tv_become_bu_selet:// 查询审核状态
			seletBecomBu(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Same request pattern as the nickname change, but it posts the typed city as "userAdress".
	 * Both status branches show the server's message, and the local user info is not changed.
	 */
	private void changeCity() {
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "修改中...", false, null);
		RequestParams r = new RequestParams();
		r.put("identity", AppContext.userinfo.getIdentity());
		r.put("userAdress", etNewCity.getText().toString());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.ChangeCityterface, r, new JsonHttpResponseHandler() {

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("status");
							if (code == 200) {
								MyProgressDialog.stopProgressDlg();
								ToastShow.showMsg(getApplicationContext(),
										response.getString("message"));
							} else {
								MyProgressDialog.stopProgressDlg();
								ToastShow.showMsg(getApplicationContext(),
										response.getString("message"));
							}
						} catch (Exception e) {
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getApplicationContext(), "网络不给力，请稍后再试");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), "网络不给力，请稍后再试");
					}

				});

	}

	/**
	 * 查询补商审核状态
	 */
	private void seletBecomBu(final int k) {// k=1审核通过后加载补商资料，k=2仅提示

		// Sends the user's identity as "userId" to ask for the merchant audit state.
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "", false, null);
		RequestParams p = new RequestParams();
		p.put("userId", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.BecomeBuSeIterface, p,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							code = response.getInt("status");

							if (code == 200) {
								// mysetone is set false on a 200 status and true on a non-200
								// status or a failed request.
								Constants.mysetone = false;
								JSONObject j = response
										.getJSONObject("show_data");
								// The state is nested as show_data.isAuditing.isAuditing and is
								// compared as a string.
								auditState = j
										.getJSONObject("isAuditing").getString(
												"isAuditing");
									
								if ("3".equals(auditState)) {
									ToastShow.showMsg(getApplicationContext(),"正在处理...");
									MyProgressDialog.stopProgressDlg();
								} else if ("2".equals(auditState)) {
									ToastShow.showMsg(getApplicationContext(),"未通过...");
									MyProgressDialog.stopProgressDlg();
								} else if ("1".equals(auditState)){
									
									// Approval marks the user as merchant (value 2) in the global
									// user info before either branch runs.
									AppContext.userinfo.setIsMerchant(2);
									// For k=1 the progress dialog is left open here; selectBun
									// closes it in its own callbacks.
									if (k == 1) {
										selectBun();
									} else {
										MyProgressDialog.stopProgressDlg();
										ToastShow
												.showMsg(
														getApplicationContext(),
														"恭喜成为商家");
									}
								}
							} else {
								MyProgressDialog.stopProgressDlg();
								Constants.mysetone = true;
								String m = response.getString("message");
								ToastShow.showMsg(getApplicationContext(), m);
							}
						} catch (Exception e) {
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getApplicationContext(),"查询失败，稍后再试！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Constants.mysetone = true;
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), "查询失败，稍后再试！");
					}
				});
	}

	// select补商资料
	private void selectBun() {

		// No progress dialog is shown here; it uses the one seletBecomBu left open and closes it
		// on every path.
		RequestParams p = new RequestParams();
		p.put("userIdentity", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.SelectBunInfoterface, p,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("status");
							LogUtils.e("aaaa", response.toString());
							if (code == 200) {
								// isNull is true when "list" is missing or JSON null; the dialog
								// then closes with no message and nothing opens.
								if (!response.getJSONObject("show_data")
										.isNull("list")) {
									JSONObject jsonObject = response
											.getJSONObject("show_data")
											.getJSONObject("list");
									// Fields are copied one by one into the global buinfo. A
									// missing key throws, the catch closes the dialog silently,
									// and buinfo keeps whatever was already set.
									AppContext.buinfo.setMerchantIdentity(jsonObject
											.getInt("identity"));
									AppContext.buinfo
											.setMerchantName(jsonObject
													.getString("merchantName"));
									AppContext.buinfo
											.setMerchantAppellation(jsonObject
													.getString("merchantAppellation"));
									AppContext.buinfo
											.setMerchantPhone(jsonObject
													.getString("merchantphone"));
									AppContext.buinfo
											.setDetailedAddress(jsonObject
													.getString("detailedAddress"));
									AppContext.buinfo.setTotalamount(jsonObject
											.getDouble("Totalamount"));
									AppContext.buinfo.setMerchantText(jsonObject
											.getString("merchantText"));
									// Collects up to three image URLs and skips empty ones; for
									// example, "a", "" and "c" give the list [a, c].
									ArrayList<String> url = new ArrayList<String>();
									if (!TextUtils.isEmpty(jsonObject
											.getString("merchantUrl1"))) {
										url.add(jsonObject
												.getString("merchantUrl1"));
									}
									if (!TextUtils.isEmpty(jsonObject
											.getString("merchantUrl2"))) {
										url.add(jsonObject
												.getString("merchantUrl2"));
									}
									if (!TextUtils.isEmpty(jsonObject
											.getString("merchantUrl3"))) {
										url.add(jsonObject
												.getString("merchantUrl3"));
									}
									AppContext.buinfo.setUrlList(url);
									MyProgressDialog.stopProgressDlg();
									Intent ibecombu = new Intent(
											getApplicationContext(),
											BuSetActivity.class);
									// Opens the merchant settings screen only after buinfo has
									// been filled.
									startActivity(ibecombu);

								} else {
									MyProgressDialog.stopProgressDlg();
								}
							} else {
								MyProgressDialog.stopProgressDlg();
							}
						} catch (Exception e) {
							MyProgressDialog.stopProgressDlg();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ToastShow.showMsg(getApplicationContext(), "网络连接超时");
						MyProgressDialog.stopProgressDlg();
					}
				});
	}

	/**
	 * 展示选择照片，拍照，取消的dialog
	 */
	private void showDialog() {
		// Builds the camera / gallery / cancel chooser; the same dialog object is later closed by
		// upFile.
		dview = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(dview, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		// Setting y to the display height pushes the full-width dialog to the bottom of the
		// screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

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

		// Applies the edited position and size to the dialog window before it is shown.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/** 打开相机 */
	private void openCamera() {
		// When external storage is mounted, the camera writes its full image to DCIM/facemage.jpg.
		// Otherwise no output path is given, and onActivityResult will report the missing card.
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (Environment.getExternalStorageState().equals(

		Environment.MEDIA_MOUNTED)) {
			File path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
		}

		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	/** 打开本地图库 */
	private void openPhones() {

		// Lets any app that returns image content pick a picture; the result carries the image URI
		// in the intent data.
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED is 0, so a cancelled camera, gallery or crop step is ignored.
		if (resultCode != 0) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery result URI goes straight to the crop step.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					// The camera result is read from the file named in openCamera rather than from
					// the returned intent.
					tempFile = new File(path, IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// The crop result can come back without an intent, in which case nothing is
				// uploaded.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 截图
	 */
	public void startPhotoZoom(Uri uri) {

		// Requests a square crop scaled to 340x340. With "return-data" true the cropped bitmap
		// comes back in the extras under "data", which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true"); // 设置裁剪
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 340);
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据并上传
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap from the crop intent is saved to a file by saveMyBitmap with the
			// "tx" argument, and that file is then uploaded.
			Bitmap photo = extras.getParcelable("data");
			File	f = FileMaxSizeUtil.saveMyBitmap(photo,"tx");
			upFile(f);
		}
	}

	/*----------------------上传图片-------------------------------------*/
	private void upFile(File image) {
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "上传中...", true, null);
		RequestParams p = new RequestParams();
		p.put("identity", AppContext.userinfo.getIdentity());
		// The image is attached only if the file exists and is non-empty; otherwise the request is
		// still sent with just the identity.
		if (image.exists() && image.length() > 0) {
			try {
				p.put("userUrl", image, "image/jpg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.UpdateHeadIterface, p,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("status");
							if (code == 200) {
								MyProgressDialog.stopProgressDlg();
								JSONObject j = response
										.getJSONObject("show_data");
								// Unlike the nickname endpoint, this one returns its message
								// inside show_data.
								String msg = j.getString("message");
								ToastShow.showMsg(getApplicationContext(), msg);
								String userurl = j.getString("userUrl");
								AppContext.userinfo.setUserUrl(userurl);
								// Closes the chooser only after the server accepts the image, then
								// reloads the avatar from the new relative URL.
								dialog.cancel();
								mImageLoader.displayImage(Constants.HTTP
										+ userurl, circleImageView, options);

							} else {
								MyProgressDialog.stopProgressDlg();
							}
						} catch (Exception e) {
							MyProgressDialog.stopProgressDlg();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// On failure the chooser stays open so the user can try again.
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), "连接超时");
					}
				});
	}


}
