/*
 * Shows a merchant settings screen and sends the merchant's edits to the server. A pager shows the
 * shop photos whose URLs are held in AppContext.buinfo, and a single-thread scheduler moves it on
 * by one page every two seconds through a main-thread Handler. Each text row opens BUNACtivity,
 * and the value that comes back is kept as pending until it is saved. Up to three new photos can
 * come from the camera or the gallery and are kept in Path1 to Path3. On confirm, a worker thread
 * shrinks large photos, then mHandler builds a multipart POST; on success it writes the reply into
 * AppContext.buinfo and clears all pending edits.
 */
package com.example.redpacket.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.utils.AdDomain;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.BitmapCompressor;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;

public class BuSetActivity extends BaseActivity implements OnClickListener {
	private LinearLayout llBack;
	private LinearLayout llBindCxb;
	private TextView tvTitle;
	ImageView ivUppic;
	Button buSureChange;
	RelativeLayout rlBunName, rlBunAdd, rlBunNo, rlBunIn;
	ImageView ivbunName, ivbunAdd, ivBunNo, ivBunIn;
	private TextView tvmerchantText, tvLicenseUrl, tvPhone,
			tvAddress, tvAppellatio;

	/**
	 * Photos chosen since the last successful save, from 0 to 3. Each new photo raises it first
	 * and is then stored in the slot of the new count, so the first pick goes to Path1.
	 */
	int picCount = 0;

	Dialog dialog;
	View dview;
	private static final String IMAGE_FILE_NAME = "facemage.jpg";
	private static final int IMAGE_REQUEST_CODE = 9;

	private static final int CAMERA_REQUEST_CODE = 10;
	PopupWindow p;
	File flicense;
	File tempFile;
	File shopupfiel1 = new File("shopimage.jpg");
	File shopupfiel2 = new File("shopimage.jpg");
	File shopupfiel3 = new File("shopimage.jpg");
	String Path1;
	String Path2;
	String Path3;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	/**
	 * Pending text edits for name, address, phone and introduction. Null or empty means unchanged:
	 * the request leaves that field out and the edit dialog is filled from AppContext.buinfo.
	 */
	String bunmane, bunadd, bunno, bunin;
	// 顶部广告栏
	// 广告条数据
	private List<AdDomain> adList;
	// 广告条
	private ViewPager adViewPager;
	// 广告图片
	private List<ImageView> imageViews;
	// 点
	private List<View> dots, dotList;

	// 点1
	private View dot0;
	private View dot1;
	private View dot2;
	private int currentItem = 0;
	// 定时任务
	private ScheduledExecutorService scheduledExecutorService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bu_set);

		// The options show the no_bun_def image while loading, for an empty URI and on failure.
		// They cache in memory and on disk and decode as RGB_565 to halve memory per pixel.
		AppContext.initImageLoader(this);
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.no_bun_def)
				.showImageForEmptyUri(R.mipmap.no_bun_def)
				.showImageOnFail(R.mipmap.no_bun_def).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// The ad data must be set up before startAd, because ScrollTask reads imageViews and
		// adViewPager on its first run one second later.
		initAdData();
		startAd();
		init();
	}

	// 初始化广告数据
	private void initAdData() {
		// Three dot views come from the layout, and addDynamicView makes dot i visible for each
		// image i.
		adList = getBannerAd();
		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		dotList = new ArrayList<View>();
		// 新建点
		dot0 = findViewById(R.id.v_dot0);
		dot1 = findViewById(R.id.v_dot1);
		dot2 = findViewById(R.id.v_dot2);

		dots.add(dot0);
		dots.add(dot1);
		dots.add(dot2);
		adViewPager = (ViewPager) findViewById(R.id.vp);
		adViewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());
		addDynamicView();
	}

	/**
	 * Builds one AdDomain per stored image path by putting Constants.HTTP in front of it. An empty
	 * URL list gives an empty list and an empty pager.
	 */
	public static List<AdDomain> getBannerAd() {
		List<AdDomain> adList = new ArrayList<AdDomain>();
		for (int i = 0; i < AppContext.buinfo.getUrlList().size(); i++) {
			AdDomain a = new AdDomain();
			a.setImgUrl(Constants.HTTP + AppContext.buinfo.getUrlList().get(i));
			adList.add(a);
		}
		return adList;
	}

	private void addDynamicView() {
		// 动态添加图片和下热圆点
		for (int i = 0; i < adList.size(); i++) {
			// 动态创建图片
			ImageView imageView = new ImageView(this);
			// Each ImageView is built once here, and the pager adapter reuses the same instance
			// for that position.
			mImageLoader.displayImage(adList.get(i).getImgUrl(), imageView,
					options);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);

			dots.get(i).setVisibility(View.VISIBLE);
			dotList.add(dots.get(i));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// startAd in onCreate already made the executor, so this is never null here. It makes a
		// new executor only after onStop has shut the old one down, because a shut-down executor
		// cannot be reused.
		if (scheduledExecutorService.isShutdown())
			startAd();
	}
	private void startAd() {
		// The task runs off the main thread, so ScrollTask only moves the index forward and hands
		// the page change to the main-thread handler.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();// 创建单线程调度线程池
		// 每2秒滚动一帧广告
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);
	}

	protected void onStop() {
		super.onStop();
		// Stops the auto-scroll while the screen is hidden; onResume starts a fresh executor.
		scheduledExecutorService.shutdown();
	}

	private void init() {
		ivUppic = (ImageView) findViewById(R.id.iv_change_buninfo_pic);
		buSureChange = (Button) findViewById(R.id.bu_changebun_info);
		ivUppic.setOnClickListener(this);
		buSureChange.setOnClickListener(this);
		llBack = (LinearLayout) findViewById(R.id.ll_bun_changeback);
		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("商家设置");
		llBack.setOnClickListener(this);

		llBindCxb = (LinearLayout) findViewById(R.id.ll_bindcxb);
		llBindCxb.setOnClickListener(this);


		rlBunName = (RelativeLayout) findViewById(R.id.rl_bunc_bunname);
		rlBunAdd = (RelativeLayout) findViewById(R.id.rl_bunc_add);
		rlBunNo = (RelativeLayout) findViewById(R.id.rl_bunc_phone);
		rlBunIn = (RelativeLayout) findViewById(R.id.rl_bunc_bunin);
		rlBunName.setOnClickListener(this);
		rlBunAdd.setOnClickListener(this);
		rlBunNo.setOnClickListener(this);
		rlBunIn.setOnClickListener(this);

		ivbunName = (ImageView) findViewById(R.id.bunsetname);
		ivbunAdd = (ImageView) findViewById(R.id.bunsetadd);
		ivBunNo = (ImageView) findViewById(R.id.bunsetphone);
		ivBunIn = (ImageView) findViewById(R.id.bunsetin);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each row below opens the shared editor with the same extras: "Code" is the text to start
		// from, "hint" is the label, "max" is a length limit as a string, and "code" is the same
		// number as the request code.
		case R.id.ll_bun_changeback:
			finish();
			break;
		case R.id.ll_bindcxb:
			// 侧翼宝绑定
			Intent icxb = new Intent(BuSetActivity.this, BunBindListActivity.class);
			startActivity(icxb);
			break;
		case R.id.iv_change_buninfo_pic:
			// 修改商铺照片
			if (picCount < 3) {
				ShowDialog();
			} else {
				ToastShow.showMsg(BuSetActivity.this, "最多上传3张图片");
			}
			break;
		case R.id.rl_bunc_bunname:
			// 修改商铺名
			Intent ishopname = new Intent(BuSetActivity.this, BUNACtivity.class);
			// Shows the pending edit if there is one, otherwise the value the server last
			// returned.
			if (!TextUtils.isEmpty(bunmane)) {
				ishopname.putExtra("Code", bunmane);
			} else {
				ishopname.putExtra("Code", AppContext.buinfo.getMerchantName());
			}
			ishopname.putExtra("hint", "商家姓名");
			ishopname.putExtra("max", "15");
			ishopname.putExtra("code", "1");
			startActivityForResult(ishopname, 1);
			break;
		case R.id.rl_bunc_add:
			// 详细地址
			Intent ishopadd = new Intent(BuSetActivity.this, BUNACtivity.class);
			if (!TextUtils.isEmpty(bunadd)) {
				ishopadd.putExtra("Code", bunadd);
			} else {
				ishopadd.putExtra("Code", AppContext.buinfo.getDetailedAddress());
			}
			ishopadd.putExtra("hint", "详细地址");
			ishopadd.putExtra("max", "50");
			ishopadd.putExtra("code", "2");
			startActivityForResult(ishopadd, 2);
			break;
		case R.id.rl_bunc_phone:
			// 联系电话
			Intent ishopno = new Intent(BuSetActivity.this, BUNACtivity.class);
			if (!TextUtils.isEmpty(bunno)) {
				ishopno.putExtra("Code", bunno);
			} else {
				ishopno.putExtra("Code", AppContext.buinfo.getMerchantPhone());
			}
			ishopno.putExtra("hint", "联系电话");
			// Eleven matches the phone check in onActivityResult, which accepts only an
			// 11-character result.
			ishopno.putExtra("max", "11");
			ishopno.putExtra("code", "3");
			startActivityForResult(ishopno, 3);
			break;
		case R.id.rl_bunc_bunin:
			// 商家介绍
			Intent ishopin = new Intent(BuSetActivity.this, BUNACtivity.class);
			if (!TextUtils.isEmpty(bunin)) {
				ishopin.putExtra("Code", bunin);
			} else {
				ishopin.putExtra("Code", AppContext.buinfo.getMerchantText());
			}
			ishopin.putExtra("hint", "商家介绍");
			ishopin.putExtra("max", "50");
			ishopin.putExtra("code", "4");
			startActivityForResult(ishopin, 4);
			break;
		case R.id.bu_changebun_info:
			// 确认修改
			if (TextUtils.isEmpty(bunno) && TextUtils.isEmpty(bunmane)
					&& TextUtils.isEmpty(bunin) && TextUtils.isEmpty(bunadd)
					&& picCount == 0) {
				ToastShow.showMsg(getApplicationContext(), "无修改信息");
				return;
			}
			changeBunInfo();
			break;
		default:
			break;
		}
	}


	/**
	 * Runs on a worker thread because decoding and compressing a full-size photo would block the
	 * UI. A file over 2*1024*1024 = 2,097,152 bytes is recompressed with a target of 2,097,142.
	 * Smaller files are sent as they are, and unused slots stay null.
	 */
	private void compressImage() {
		new Thread() {
			public void run() {
				File f1 = null;
				File f2 = null;
				File f3 = null;
				// 压缩图片
				if (Path1 != null) {
					f1 = new File(Path1);
					if (f1.length() > 2 * 1024 * 1024) {
						f1 = BitmapCompressor.compressBitmap(
								BitmapFactory.decodeFile(Path1), 2 * 1024 * 1024
										- 10);
					}
				}
				if (Path2 != null) {
					f2 = new File(Path2);
					if (f2.length() > 2 * 1024 * 1024) {
						f2 = BitmapCompressor.compressBitmap(
								BitmapFactory.decodeFile(Path2), 2 * 1024 * 1024
										- 10);
					}
				}
				if (Path3 != null) {
					f3 = new File(Path3);
					if (f3.length() > 2 * 1024 * 1024) {
						f3 = BitmapCompressor.compressBitmap(
								BitmapFactory.decodeFile(Path3), 2 * 1024 * 1024
										- 10);
					}
				}
				// The three-element array always keeps the slot order, so files[0] is always
				// Path1. mHandler does not look at the message code 1.
				mHandler.sendMessage(mHandler.obtainMessage(1, new File[] { f1,
						f2, f3 }));
			}
		}.start();
	}

	// 修改商家信息
	private void changeBunInfo() {
		new MyProgressDialog(this);
		// The progress dialog opened here is closed by the HTTP response handlers in mHandler.
		MyProgressDialog.show(BuSetActivity.this, "修改中", false, null);
		compressImage();
	}

	/**
	 * Created on the main thread when the field is set, so handleMessage runs on the UI thread
	 * even though compressImage sends from a worker thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			RequestParams p = new RequestParams();
			// Only changed text fields are added, so the server receives just the fields the user
			// edited.
			p.put("userIdentity", AppContext.userinfo.getIdentity());

			if (!TextUtils.isEmpty(bunmane)) {
				p.put("merchantName", bunmane);
			}
			if (!TextUtils.isEmpty(bunadd)) {
				p.put("detailedAddress", bunadd);
			}
			if (!TextUtils.isEmpty(bunno)) {
				p.put("merchantphone", bunno);
			}
			if (!TextUtils.isEmpty(bunin)) {
				p.put("merchantText", bunin);
			}

			File[] files = (File[]) msg.obj;
			// A slot is attached only if its file is still on disk, for example a camera file that
			// was saved.
			if (files[0] != null && files[0].exists())
				try {
					p.put("merchantUrl1", files[0], "image/jpg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			if (files[1] != null && files[1].exists())
				try {
					p.put("merchantUrl2", files[1], "image/jpg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			if (files[2] != null && files[2].exists())
				try {
					p.put("merchantUrl3", files[2], "image/jpg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			AsyncHttpClient client = AsynUtil.getClient();
			client.post(Constants.ChangebunSetInfo, p,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								LogUtils.e("info", response.toString());
								// The progress dialog is closed whatever status comes back, but
								// buinfo is updated only for status 200 with a non-null
								// show_data.list.
								if (response.getInt("status") == 200) {
									MyProgressDialog.stopProgressDlg();
									// 修改商家信息
									if (!response.getJSONObject("show_data").isNull(
											"list")) {
										JSONObject jsonObject = response.getJSONObject(
												"show_data").getJSONObject("list");
										AppContext.buinfo.setMerchantIdentity(jsonObject
												.getInt("identity"));
										AppContext.buinfo.setMerchantName(jsonObject
												.getString("merchantName"));
										AppContext.buinfo.setMerchantPhone(jsonObject
												.getString("merchantphone"));
										AppContext.buinfo
												.setMerchantAppellation(jsonObject
														.getString("merchantAppellation"));
										AppContext.buinfo
												.setDetailedAddress(jsonObject
														.getString("detailedAddress"));
										AppContext.buinfo.setMerchantText(jsonObject
												.getString("merchantText"));
										// Rebuilds the photo list from whichever of the three
										// merchantUrl keys are non-null, so the list can hold 0 to
										// 3 entries.
										ArrayList<String> al = new ArrayList<String>();
										if (!jsonObject.isNull("merchantUrl1")) {
											al.add(jsonObject.getString("merchantUrl1"));
										}
										if (!jsonObject.isNull("merchantUrl2")) {
											al.add(jsonObject.getString("merchantUrl2"));
										}
										if (!jsonObject.isNull("merchantUrl3")) {
											al.add(jsonObject.getString("merchantUrl3"));
										}
										AppContext.buinfo.setUrlList(al);
										ToastShow.showMsg(getApplicationContext(),
												response.getJSONObject("show_data").getString("message"));
										// Clearing the pending state makes the next confirm with
										// no new input show the no-changes toast rather than send
										// again.
										picCount = 0;
										Path1 = Path2 = Path3 = null;
										bunmane = null;
										bunadd = null;
										bunno = null;
										bunin = null;
									}
								} else {
									MyProgressDialog.stopProgressDlg();
								}

							} catch (Exception e) {
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// A non-2xx status or an unreadable body comes here; the progress
							// dialog is closed and a timeout message is shown.
							MyProgressDialog.stopProgressDlg();
							ToastShow.showMsg(getApplicationContext(), "网络连接超时");
						}
					});

			return false;
		}
	});

	public void ShowDialog() {
		dview = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);

		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);

		dialog.setContentView(dview, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		// 对话框铺满宽度并显示在底部
		wl.x = 0;
		// Setting y to the screen height pushes the dialog to the bottom edge, and width
		// MATCH_PARENT makes it span the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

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

		// The changed attributes take effect only through this call, before show.
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void openCamera() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 判断存储卡是否可以用，可用进行存储
			File path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			// The file name starts with the current picCount, for example "0facemage.jpg" for the
			// first photo, so each of the three shots gets its own file. The camera branch of
			// onActivityResult rebuilds the same name before picCount is raised.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(path, picCount + IMAGE_FILE_NAME)));
		}
		// If storage is not mounted, no output file is given and the camera branch later shows the
		// no-storage toast.
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	private void openPhones() {
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 (RESULT_CANCELED) skips everything. The text editor's results are told
		// apart by resultCode 1 to 4, not by requestCode. Camera and gallery results use RESULT_OK
		// (-1), which matches none of those cases and reaches the requestCode switch below.
		if (resultCode != 0) {
			switch (resultCode) {
			case 1:
				// 商家名字
				bunmane = data.getExtras().getString("data");
				if (!TextUtils.isEmpty(bunmane)) {
					ivbunName.setBackgroundResource(R.mipmap.applay_no_is);
				} else {
					ivbunName.setBackgroundResource(R.mipmap.applay_no);
				}
				break;
			case 2:
				// 商家地址
				bunadd = data.getExtras().getString("data");
				if (!TextUtils.isEmpty(bunadd)) {
					ivbunAdd.setBackgroundResource(R.mipmap.applay_no_is);
				} else {
					ivbunAdd.setBackgroundResource(R.mipmap.applay_no);
				}
				break;
			case 3:
				// 商家号码
				bunno = data.getExtras().getString("data");
				// The phone is accepted only at exactly 11 characters. Anything else is cleared,
				// so it is not sent and the row icon goes back to the unset image.
				if (!TextUtils.isEmpty(bunno) && bunno.length() == 11) {
					ivBunNo.setBackgroundResource(R.mipmap.applay_no_is);
				} else {
					ivBunNo.setBackgroundResource(R.mipmap.applay_no);
					ToastShow.showMsg(BuSetActivity.this, "请输入有效电话号码");
					bunno = null;
				}
				break;
			case 4:
				// 商家简介
				bunin = data.getExtras().getString("data");
				if (!TextUtils.isEmpty(bunin)) {
					ivBunIn.setBackgroundResource(R.mipmap.applay_no_is);
				} else {
					ivBunIn.setBackgroundResource(R.mipmap.applay_no);
				}
				break;
			}

			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();

					return;
				}
				Uri uri = data.getData();
				if (uri == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				String scheme = uri.getScheme();
				String path = null;
				// A null or file scheme already holds a filesystem path. A content URI is looked
				// up through its MediaStore DATA column, and if that lookup fails path stays null.
				if (scheme == null)
					path = uri.getPath();
				else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
					path = uri.getPath();
				} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.ImageColumns.DATA },
							null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							int idx = cursor
									.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							if (idx > -1) {
								path = cursor.getString(idx);
							}
						}
						cursor.close();
					}
				}
				LogUtils.e("info", "path=" + path);
				try {
					// Decoding here only checks that the file is a readable image. If path is
					// null, new File throws a NullPointerException, the catch logs it, and
					// picCount stays the same.
					Bitmap bitmap = BitmapCompressor
							.GetBitmap(new File(path));
					// For example, with picCount 1 the increment gives 2 and the path goes to
					// Path2.
					picCount += 1;
					if (picCount == 1) {
						Path1 = path;
					}
					if (picCount == 2) {
						Path2 = path;
					}
					if (picCount == 3) {
						Path3 = path;
					}
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
						System.gc();
					}
					dialog.cancel();
				} catch (Exception e) {
					LogUtils.e("info", "e==" + e);
				}
				break;
			case CAMERA_REQUEST_CODE:
				// 判断SD卡是否可用
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					File path1 = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					// picCount has not been raised yet, so this is the same file name that
					// openCamera gave the camera.
					tempFile = new File(path1, picCount + IMAGE_FILE_NAME);

					// Decodes at a sampled 480x800 only to check that the shot was saved; a null
					// result means no usable photo, and picCount stays the same.
					Bitmap bit = BitmapCompressor.decodeSampledBitmapFromFile(
							tempFile.getPath(), 480, 800);
					if (bit == null) {
						Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
						return;
					}
					picCount += 1;
					if (picCount == 1) {
						Path1 = tempFile.getPath();
					}
					if (picCount == 2) {
						Path2 = tempFile.getPath();
					}
					if (picCount == 3) {
						Path3 = tempFile.getPath();
					}
					if (!bit.isRecycled()) {
						bit.recycle();
						System.gc();
					}
					dialog.cancel();
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows adList, which imageViews matches one to one after
			// addDynamicView.
			return adList.size();
		}

		/** instantiateItem(View arg0, int arg1)：相当于BaseAdapter的getView()方法 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Adds the ImageView made earlier and returns it as the page key, so isViewFromObject
			// can compare by identity.
			ImageView iv = imageViews.get(position);
			((ViewPager) container).addView(iv);
			return iv;
		}

		/** destroyItem(View arg0, int arg1, Object arg2)：移除View */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * Moves the highlight from the previous dot to the new one. It also stores the position in
	 * currentItem, so auto-scroll carries on from a page the user swiped to.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		/**
		 * The dot that is highlighted now; it starts at 0, matching the first page.
		 */
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * 轮播图片切换任务
	 * 
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (adViewPager) {
				// Wraps back to the first page after the last; with three images the index goes 1,
				// 2, 0, 1.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	/**
	 * Built on the main thread at construction, so setCurrentItem runs on the UI thread even
	 * though ScrollTask runs on the scheduler thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			adViewPager.setCurrentItem(currentItem); // 切换当前显示的图片
		};
	};
}
