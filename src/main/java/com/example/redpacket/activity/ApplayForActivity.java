/*
 * Collects a merchant application. Each of six text fields is edited in BUNACtivity, which sends
 * the text back with the field's number as its result code. onActivityResult stores that text in
 * the matching String field and swaps the row's tick image. A licence photo comes from the camera
 * or the gallery through a bottom dialog; it is decoded, handed to BitmapCompressor.saveFile, and
 * the returned file is kept in shopupfiel. The submit button checks that five fields are
 * non-empty, then posts them with the optional invite code and photo as one request, and a JSON
 * status of 200 closes the screen.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.BitmapCompressor;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.FileMaxSizeUtil;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

/***
 * 申请成为商家
 *
 */
public class ApplayForActivity extends BaseActivity implements View.OnClickListener {
	/** 邀请码 **/
	String inviteCode;
	/** 商家姓名 **/
	String Name;
	/** 商家昵称 **/
	String NikeName;
	/** 商家电话 **/
	String Phone;
	/** 商家地址 **/
	String Address;
	/** 商家介绍 **/
	String BunIn;
	private LinearLayout lltBack;
	private TextView tvTitle;
	private ImageView ivOpenC;
	private ImageView ivAdd, ivPhone, ivBunIn, ivNikeName, ivBunName, ivCode;
	Button buBecomebun;
	/**
	 * Points to DCIM/license.jpg, the camera's output path; it is set when a capture result
	 * arrives.
	 */
	File tempFile;
	File flicense;
	private RelativeLayout rlInviCode, rlBunName, rlBunNikename, rlBunPhone,
			rlBunAddress, rlBunIn;
	// 相机拍照
	private static final String IMAGE_FILE_NAME = "license.jpg";
	// 请求码
	private static final int IMAGE_REQUEST_CODE = 9;
	private static final int CAMERA_REQUEST_CODE = 10;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Licence image to upload. It is replaced by the file BitmapCompressor.saveFile returns after
	 * a photo is taken or picked, and beComeBu attaches it only if it exists and has bytes.
	 */
	File shopupfiel = new File("shopimage.jpg");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applay_for);
		init();

	}

	/***
	 * 控件初始化
	 */
	private void init() {
		lltBack = (LinearLayout) findViewById(R.id.title_tBack);
		tvTitle = (TextView) findViewById(R.id.title_dhttitle);
		lltBack.setOnClickListener(this);
		tvTitle.setText("申请商家");

		ivOpenC = (ImageView) findViewById(R.id.iv_applay_openc);
		buBecomebun = (Button) findViewById(R.id.bu_becoembu);
		ivOpenC.setOnClickListener(this);
		buBecomebun.setOnClickListener(this);

		ivCode = (ImageView) findViewById(R.id.yqm);
		ivBunName = (ImageView) findViewById(R.id.name);
		ivNikeName = (ImageView) findViewById(R.id.nike);
		ivAdd = (ImageView) findViewById(R.id.add);
		ivPhone = (ImageView) findViewById(R.id.ph);
		ivBunIn = (ImageView) findViewById(R.id.in);

		rlInviCode = (RelativeLayout) findViewById(R.id.rl_applay_invitecode);
		rlBunName = (RelativeLayout) findViewById(R.id.rl_applay_bunname);
		rlBunNikename = (RelativeLayout) findViewById(R.id.rl_applay_bunnikename);
		rlBunPhone = (RelativeLayout) findViewById(R.id.rl_applay_bunphone);
		rlBunAddress = (RelativeLayout) findViewById(R.id.rl_applay_bunaddress);
		rlBunIn = (RelativeLayout) findViewById(R.id.rl_applay_bunin);

		rlInviCode.setOnClickListener(this);
		rlBunName.setOnClickListener(this);
		rlBunNikename.setOnClickListener(this);
		rlBunPhone.setOnClickListener(this);
		rlBunAddress.setOnClickListener(this);
		rlBunIn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_applay_invitecode:
			// 从邀请码点击
			Intent icode = new Intent(this, BUNACtivity.class);
			// The previous value goes in as "Code" so the editor opens prefilled; an empty string
			// makes the editor show a hint instead.
			if (!TextUtils.isEmpty(inviteCode)) {
				icode.putExtra("Code", inviteCode);
			} else {
				icode.putExtra("Code", "");
			}
			icode.putExtra("hint", "请输入邀请码");
			// "max" travels as a decimal string that BUNACtivity parses to cap the length and
			// drive its counter: 11 here, 5 for names, 15 for nicknames, 11 for phones, 50 for
			// address and introduction.
			icode.putExtra("max", "11");
			icode.putExtra("code", "1");
			// The request code equals the "code" extra, but the reply is dispatched on the result
			// code that BUNACtivity sets from that extra, not on this request code.
			startActivityForResult(icode, 1);

			break;
		case R.id.rl_applay_bunname:
			// 从姓名点击
			Intent iname = new Intent(this, BUNACtivity.class);
			if (!TextUtils.isEmpty(Name)) {
				iname.putExtra("Code", Name);
			} else {
				iname.putExtra("Code", "");
			}
			iname.putExtra("hint", "商家姓名");
			iname.putExtra("max", "5");
			iname.putExtra("code", "2");
			startActivityForResult(iname, 2);

			break;
		case R.id.rl_applay_bunnikename:
			// 从昵称点击
			Intent inikename = new Intent(this, BUNACtivity.class);
			if (!TextUtils.isEmpty(NikeName)) {
				inikename.putExtra("Code", NikeName);
			} else {
				inikename.putExtra("Code", "");
			}
			inikename.putExtra("hint", "商家名称");
			inikename.putExtra("max", "15");
			inikename.putExtra("code", "3");
			startActivityForResult(inikename, 3);

			break;
		case R.id.rl_applay_bunphone:
			// 从电话点击
			Intent iphone = new Intent(this, BUNACtivity.class);
			if (!TextUtils.isEmpty(Phone)) {
				iphone.putExtra("Code", Phone);
			} else {
				iphone.putExtra("Code", "");
			}
			iphone.putExtra("hint", "联系电话");
			iphone.putExtra("max", "11");
			iphone.putExtra("code", "4");
			startActivityForResult(iphone, 4);

			break;
		case R.id.rl_applay_bunaddress:
			// 从地址点击
			Intent iadd = new Intent(this, BUNACtivity.class);
			if (!TextUtils.isEmpty(Address)) {
				iadd.putExtra("Code", Address);
			} else {
				iadd.putExtra("Code", "");
			}
			iadd.putExtra("hint", "详细地址");
			iadd.putExtra("max", "50");
			iadd.putExtra("code", "5");
			startActivityForResult(iadd, 5);

			break;
		case R.id.rl_applay_bunin:
			// 从介绍点击
			Intent in = new Intent(this, BUNACtivity.class);
			if (!TextUtils.isEmpty(BunIn)) {
				in.putExtra("Code", BunIn);
			} else {
				in.putExtra("Code", "");
			}
			in.putExtra("hint", "商家介绍");
			in.putExtra("max", "50");
			in.putExtra("code", "6");
			startActivityForResult(in, 6);

			break;
		case R.id.iv_applay_openc:
			// 从拍照进来点击
			showDialog();
			break;
		// Only emptiness is tested. The invite code and licence photo are optional, and a phone
		// that failed the 11-digit check in onActivityResult is still stored, so it passes here.
		case R.id.bu_becoembu:
			// 成为商家点击
			if (TextUtils.isEmpty(Name) || TextUtils.isEmpty(NikeName)
					|| TextUtils.isEmpty(Phone) || TextUtils.isEmpty(Address)
					|| TextUtils.isEmpty(BunIn)) {
				// 输入有误！
				ToastShow.showMsg(this, "输入有误！");

			} else {
				// 提交数据。。。
				beComeBu();

			}

			break;
		case R.id.title_tBack:
			// 从回退点击返回
			finish();
			break;
		default:
			break;
		}
	}

	/** 数据提交 */
	private void beComeBu() {
		// 请求网络请求。。。。。
		// 等待框====
		new MyProgressDialog(this);
		// This progress dialog is closed by stopProgressDlg in both response branches below.
		MyProgressDialog.show(this, "", false, null);
		RequestParams p = new RequestParams();
		// AppContext.userinfo must already be set when the user submits, since its identity is
		// read directly.
		p.put("userId", AppContext.userinfo.getIdentity());
		p.put("merchantName", Name);
		p.put("detailedAddress", Address);
		p.put("merchantAppellation", NikeName);
		p.put("merchantPhone", Phone);
		// The photo is attached as image/jpg only when the file exists and is non-empty; a
		// FileNotFoundException just leaves it out of the request.
		if (shopupfiel.exists()) {
			if (shopupfiel.length() > 0) {
				try {
					p.put("businessLicenseUrl", shopupfiel, "image/jpg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		p.put("merchantText", BunIn);
		// With an empty invite code no subscriberPhon parameter is sent at all.
		if (!TextUtils.isEmpty(inviteCode)) {
			p.put("subscriberPhon", inviteCode);
		}
		AsyncHttpClient client = AsynUtil.getClient();
		// The post is asynchronous; these callbacks run later, after beComeBu has returned.
		client.post(Constants.BecomeBuIterface, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("status");
					String msg = response.getString("message");
					// The JSON status field decides the outcome, not the HTTP code. 200 shows the
					// server message and closes the screen; any other value shows the message and
					// keeps the form filled for another try.
					if (code == 200) {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), msg);
						finish();
					} else {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), msg);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Any request failure lands here, and the toast always reports a timeout whatever
				// the cause.
				ToastShow.showMsg(getApplication(), "网络连接超时");
				MyProgressDialog.stopProgressDlg();
			}

		});

	}

	/***
	 * 回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED (0) skips everything. Two switches then run in turn: the first keys on
		// resultCode, the field number 1 to 6 from BUNACtivity, and the second keys on requestCode
		// for the photo flows, whose RESULT_OK (-1) falls through the first switch's default.
		if (resultCode != RESULT_CANCELED) {
			switch (resultCode) {
			// Each field case overwrites the stored value, even with an empty string, and shows
			// applay_no when empty or applay_no_is when filled. data is non-null for codes 1 to 6
			// because BUNACtivity attaches an Intent whenever it returns them.
			case 1:
				// 邀请码
				inviteCode = data.getExtras().getString("data");
				if (TextUtils.isEmpty(inviteCode)) {
					ivCode.setImageResource(R.mipmap.applay_no);
				} else {
					ivCode.setImageResource(R.mipmap.applay_no_is);
				}
				break;
			case 2:
				// 姓名
				Name = data.getExtras().getString("data");

				if (TextUtils.isEmpty(Name)) {
					ivBunName.setImageResource(R.mipmap.applay_no);
				} else {
					ivBunName.setImageResource(R.mipmap.applay_no_is);
				}

				break;
			case 3:
				// 昵称
				NikeName = data.getExtras().getString("data");
				if (TextUtils.isEmpty(NikeName)) {
					ivNikeName.setImageResource(R.mipmap.applay_no);
				} else {
					ivNikeName.setImageResource(R.mipmap.applay_no_is);
				}
				break;
			case 4:
				Phone = data.getExtras().getString("data");

				// Example: "12345" has length 5, so the toast shows and the no-icon is set, yet
				// Phone still keeps those five digits.
				if (TextUtils.isEmpty(Phone) || Phone.length() != 11) {
					ToastShow.showMsg(getApplicationContext(), "请输入有效电话号码");
					ivPhone.setImageResource(R.mipmap.applay_no);
				} else {
					ivPhone.setImageResource(R.mipmap.applay_no_is);
				}

				break;
			case 5:
				Address = data.getExtras().getString("data");
				if (TextUtils.isEmpty(Address)) {
					ivAdd.setImageResource(R.mipmap.applay_no);
				} else {
					ivAdd.setImageResource(R.mipmap.applay_no_is);
				}
				break;
			case 6:
				BunIn = data.getExtras().getString("data");
				if (TextUtils.isEmpty(BunIn)) {
					ivBunIn.setImageResource(R.mipmap.applay_no);
				} else {
					ivBunIn.setImageResource(R.mipmap.applay_no_is);
				}
				break;

			default:
				break;
			}
			// BUNACtivity's back button returns RESULT_OK with no data. Its request codes 1 to 6
			// match neither case below, so nothing is read from the null Intent.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				// The gallery result carries a content Uri, read through the ContentResolver and
				// decoded at full size.
				Uri uri = data.getData();
				if (uri != null) {
					ContentResolver cr = this.getContentResolver();
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(cr
								.openInputStream(uri));
						if (bitmap == null) {
							Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
							return;
						}
						// The returned File becomes the upload source. The bitmap is recycled
						// afterwards because only the saved file is used from then on.
						shopupfiel = BitmapCompressor.saveFile(bitmap,
								"shopimage.jpg");
						ivOpenC.setImageResource(R.mipmap.bun_camera_up);
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
						// dialog is non-null here because both picker flows are launched only from
						// the dialog that showDialog builds.
						dialog.cancel();
					} catch (FileNotFoundException e) {

					}

				} else {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				break;
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可用，存储照片文件
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					tempFile = new File(path, IMAGE_FILE_NAME);
					// A 480 by 800 target makes BitmapCompressor subsample a full-resolution photo
					// before it is saved.
					Bitmap bit = BitmapCompressor.decodeSampledBitmapFromFile(
							tempFile.getPath(), 480, 800);
					if (bit == null) {
						Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
						return;
					}

					shopupfiel = BitmapCompressor.saveFile(bit, "shopimage.jpg");
					ivOpenC.setImageResource(R.mipmap.bun_camera_up);
					if (!bit.isRecycled()) {
						bit.recycle();
					}
					dialog.cancel();
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
							.show();
				}

				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A new dialog is built on every showDialog call; onActivityResult cancels it once a photo has
	 * been saved.
	 */
	Dialog dialog;
	View dview;

	/**
	 * 显示dialog弹出菜单
	 */
	private void showDialog() {
		dview = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(dview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the screen height pushes the window to the bottom edge; with width
		// MATCH_PARENT it opens as a full-width bottom panel.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = wl.MATCH_PARENT;
		wl.height = wl.WRAP_CONTENT;
		// 打开相机
		Button bc = (Button) dview.findViewById(R.id.openCamera);
		bc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCamera();
			}
		});
		// 打开图库
		Button bp = (Button) dview.findViewById(R.id.openPhones);
		bp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPhones();

			}
		});
		// 取消dialog
		Button bcancel = (Button) dview.findViewById(R.id.cancel);
		bcancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// Pushes the edited position and size to the dialog's window before it is shown.
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 从相机获取
	 */
	private void openCamera() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			// The camera is told to write the full image to DCIM/license.jpg. Without mounted
			// storage no output is set, and the camera branch of onActivityResult shows the
			// no-card toast instead.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
		}
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);

	}

	/**
	 * 从图库获取
	 */
	private void openPhones() {
		// The picked image comes back as a content Uri in data.getData(), which the
		// IMAGE_REQUEST_CODE branch reads.
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, IMAGE_REQUEST_CODE);

	}

	/**
	 * Takes the Bitmap a capture Intent returns under "data" and saves it as "zz" through
	 * FileMaxSizeUtil into flicense; if the Intent has no extras, flicense is left unchanged.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			new BitmapDrawable(this.getResources(), photo);

			flicense = FileMaxSizeUtil.saveMyBitmap(photo, "zz");
		}
	}
}
