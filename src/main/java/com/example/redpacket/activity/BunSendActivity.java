/*
 * Lets a merchant build a red packet from four inputs and send it to the server: the total amount,
 * the packet count, the shop, and the self-pickup text. Each input is collected by a child screen
 * started for a result. onActivityResult stores the returned string in a field and ticks the
 * matching CheckBox when that string is non-empty, so the four boxes serve as "field filled"
 * flags. The count screen needs an amount first, because selectNum asks the server for the maximum
 * count for that amount. The shop screen opens only after selectShopList has downloaded the
 * merchant's shops. Send requires all four boxes ticked and a confirmation; a successful post
 * clears every field and box.
 */
package com.example.redpacket.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建发现红包——后台功能
 */
public class BunSendActivity extends BaseActivity implements View.OnClickListener {

	// 总金额
	String Moeny;
	// 红包总数量
	String Num;
	// 店铺ID
	String shopid;
	// 商家自提
	String shopin;
	// 红包形式——true为公众
	private boolean isPublicRed = true;
	// CheckBox
	private CheckBox cbMoney;
	/**
	 * These boxes are ticked and unticked only by code (in onActivityResult, the style toggle and
	 * after a send); the send button reads them to decide whether the form is complete.
	 */
	private CheckBox cbRedNum;
	private CheckBox cbRedShop;
	private CheckBox cbShopIn;
	// Button
	Button buSendRed;
	// RelativeLayout 注意下面tv的改变
	private RelativeLayout rlTotalMoney, rlRednum, rlRedShop, rlShopIn;
	// TextView
	private TextView tvOne, tvTwo, tvThree;
	// 获取店铺列表
	List<Shop> list;
	// 帮助
	LinearLayout llHelp;
	// 后退
	LinearLayout llBack;
	// title
	private TextView tvTitle;
	// 判断是否免运费
	int delivery = 1;
	// 商家名字
	String shopName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_send_red);
		// 注册监听控件
		init();
	}

	// 注册监听控件
	private void init() {
		// 获取CheckBox
		cbMoney = (CheckBox) findViewById(R.id.usercb_money);
		cbRedNum = (CheckBox) findViewById(R.id.usercb_num);
		cbRedShop = (CheckBox) findViewById(R.id.usercb_sshop);
		cbShopIn = (CheckBox) findViewById(R.id.usercb_shopin);
		// 获取button并添加监听
		buSendRed = (Button) findViewById(R.id.bu_sendred_send);
		// The activity itself handles clicks for the send button, the four rows, the style toggle
		// text and help; back uses its own listener below.
		buSendRed.setOnClickListener(this);
		// 获取relaLayout
		rlTotalMoney = (RelativeLayout) findViewById(R.id.rl_user_sendmoney);
		rlRednum = (RelativeLayout) findViewById(R.id.rl_user_sendrednum);
		rlRedShop = (RelativeLayout) findViewById(R.id.rl_user_selsetshop);
		rlShopIn = (RelativeLayout) findViewById(R.id.rl_user_sendredin);
		// 设置监听
		rlTotalMoney.setOnClickListener(this);
		rlRednum.setOnClickListener(this);
		rlRedShop.setOnClickListener(this);
		rlShopIn.setOnClickListener(this);
		// 获取TextView
		tvOne = (TextView) findViewById(R.id.tv_f_sendred_one);
		tvTwo = (TextView) findViewById(R.id.tv_f_sendred_two);
		tvThree = (TextView) findViewById(R.id.tv_f_sendred_t);
		// 设置监听
		tvTwo.setOnClickListener(this);
		// 注册其他
		llHelp = (LinearLayout) findViewById(R.id.ll_sendredHelp);
		llBack = (LinearLayout) findViewById(R.id.ll_tBack);
		tvTitle = (TextView) findViewById(R.id.tv_dhttitle);
		tvTitle.setText("发红包");
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		llHelp.setOnClickListener(this);
	}

	// 用户点击操作
	@Override
	public void onClick(View v) {
		// Each row opens a child screen with its own request code, but onActivityResult dispatches
		// on the result code instead, so each child must finish with the result code (1 to 4) of
		// the field it fills.
		switch (v.getId()) {
		case R.id.ll_sendredHelp:
			// 帮助
			Intent i = new Intent(this, SendRedHelpActivity.class);
			i.putExtra("path", "http://www.redpacket.example/shops_help/index_fhb.html");
			startActivity(i);
			break;
		case R.id.rl_user_sendmoney:
			// 发送红包金额
			Intent iM = new Intent(this, SendRedMActivity.class);
			// Passes the current amount as "Code" so the amount screen can prefill it; an empty
			// string is passed when nothing has been entered yet.
			if (!TextUtils.isEmpty(Moeny))
				iM.putExtra("Code", Moeny);
			else
				iM.putExtra("Code", "");
			// 第一次进入标识符
			iM.putExtra("code", "1");
			// Request code 1; the amount screen must also return result code 1 for Moeny to be
			// updated.
			startActivityForResult(iM, 1);
			break;
		// The count depends on the amount, because selectNum posts totalMoney to fetch the allowed
		// maximum. With no amount set, only a toast is shown.
		case R.id.rl_user_sendrednum:
			// 发送的红包个数
			if (cbMoney.isChecked())
				selectNum();
			else {
				ToastShow.showMsg(this, "请先输入红包金额");
			}
			break;
		case R.id.rl_user_selsetshop:
			// 单选店铺
			selectShopList();
			break;
		case R.id.rl_user_sendredin:
			// 商家自提
			Intent iin = new Intent(this, SendRedShopInActivity.class);
			// Prefills the self-pickup screen with the earlier text; the result comes back under
			// result code 4.
			if (!TextUtils.isEmpty(shopin))
				iin.putExtra("Code", shopin);
			else
				iin.putExtra("Code", "");
			startActivityForResult(iin, 4);
			break;
		case R.id.bu_sendred_send:
			// 判断是否全部都有数据
			if (cbMoney.isChecked() && cbShopIn.isChecked() && cbRedShop.isChecked() && cbRedNum.isChecked()) {
				// 发送红包
				// 复用dialog,即弹出提示框
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setMessage("店铺：" + shopName + "\n金额：" + Moeny + "\n红包个数：" + Num);
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// sendRed is asynchronous and shows its own progress dialog, so dismissing
						// the confirmation here does not wait for the request.
						sendRed();// 发送红包
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else
				ToastShow.showMsg(this, "输入有误");
			break;
		// Switches between public (isPublicRed true) and password red packets. The count is
		// cleared and its box unticked because the server's maximum count is per style. The
		// per-packet range also changes, 0.2-5000 for public versus 1-5000 for password, so a
		// count chosen under the old style may no longer fit.
		case R.id.tv_f_sendred_two:
			// 更改红包形式
			cbRedNum.setChecked(false);
			Num=null;
			if (!isPublicRed) {
				tvOne.setText("发送公众红包,");
				tvTwo.setText("改为口令红包");
				tvThree.setText("单个红包金额:0.2-5000元");
				isPublicRed = true;
			} else {
				tvOne.setText("发送口令红包,");
				tvTwo.setText("改为公众红包");
				tvThree.setText("单个红包金额:1-5000元");
				isPublicRed = false;
			}
			break;
		default:
			break;
		}

	}

	// 发送红包
	private void sendRed() {
		// The progress dialog is non-cancelable (false), so the user stays on it until one of the
		// callbacks calls stopProgressDlg.
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "发送中...", false, null);
		RequestParams p = new RequestParams();
		// redstyle 1 means public and 2 means password; selectNum uses the same mapping so the
		// maximum count matches what is sent here.
		if (isPublicRed)
			p.put("redstyle", 1);
		else
			p.put("redstyle", 2);
		p.put("totalMoney", Moeny);
		p.put("merchantShopIdentity", shopid);
		p.put("totalMall", Num);
		p.put("merchantIdentity", AppContext.buinfo.getMerchantIdentity());
		p.put("ProLanguage", shopin);
		// delivery values 1 and 2 are sent as they are; any other value is sent as 3. For example,
		// 5 returned by the shop screen goes out as 3.
		if (delivery == 1)
			p.put("delivery", 1);
		else if (delivery == 2)
			p.put("delivery", 2);
		else
			p.put("delivery", 3);
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.SendRedterface, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("status");
					String msg = response.getString("message");
					// A status of 200 means the packet was created. All inputs are reset and
					// delivery goes back to its default of 1, so the next packet must be entered
					// from scratch and the send button's check fails until then.
					if (code == 200) {
						ToastShow.showMsg(getApplicationContext(), msg);
						// 关闭进度框
						MyProgressDialog.stopProgressDlg();
						Moeny = null;
						shopid = null;
						Num = null;
						shopin = null;
						delivery = 1;
						cbMoney.setChecked(false);
						cbRedNum.setChecked(false);
						cbShopIn.setChecked(false);
						cbRedShop.setChecked(false);
					} else {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplication(), msg);
					}
				} catch (Exception e) {
					MyProgressDialog.stopProgressDlg();
					ToastShow.showMsg(getApplication(), "网络不给力！请稍后再试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplication(), "网络不给力！请稍后再试");
				// 关闭进度框
				MyProgressDialog.stopProgressDlg();
			}

		});
	}

	// 获取商家店铺列表
	private void selectShopList() {
		// Unlike the send dialog this one is cancelable (true), so the user can dismiss it while
		// the list loads.
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "请稍后...", true, null);
		RequestParams p = new RequestParams();
		// The shop list is keyed by the logged-in user's identity, while sendRed sends the
		// merchant identity from AppContext.buinfo.
		p.put("userIdentity", AppContext.userinfo.getIdentity());
		AsyncHttpClient client = AsynUtil.getClient();
		client.post(Constants.ShopListiterface, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					if (status == 200) {
						// The list is rebuilt from scratch on each tap, so shops removed on the
						// server do not linger from an earlier load.
						list = new ArrayList<Shop>();
						JSONArray jsonArray = response.getJSONObject("show_data").getJSONArray("list");
						list.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							Shop s = new Shop();
							JSONObject jb = jsonArray.getJSONObject(i);
							s.setShopName(jb.getString("shopName"));
							s.setIdentity(jb.getInt("identity"));
							list.add(s);
						}
						MyProgressDialog.stopProgressDlg();
						// 页面跳转
						Intent i = new Intent(BunSendActivity.this, SendRedShoplistActivity.class);
						// The list goes to the next screen as a Serializable extra, so Shop must
						// be serializable for the Intent to carry it.
						i.putExtra("shoplist", (Serializable) list);
						// Passes the current delivery choice, the packet style (under key "a") and
						// the selected shop id, so the list screen can show the current selection.
						// The screen returns shopid, shopname and delivery under result code 3.
						i.putExtra("delivery", String.valueOf(delivery));
						// 红包类型
						i.putExtra("a", isPublicRed);
						i.putExtra("shopid", shopid);
						startActivityForResult(i, 3);
					} else {
						ToastShow.showMsg(getApplication(), response.getString("message"));
						MyProgressDialog.stopProgressDlg();
					}
				} catch (Exception e) {
					MyProgressDialog.stopProgressDlg();
					ToastShow.showMsg(getApplication(), "网络连接超时");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplication(), "网络连接超时");
				MyProgressDialog.stopProgressDlg();
			}

		});
	}

	// 请求接口，得到红包总个数
	private void selectNum() {
		new MyProgressDialog(this);
		MyProgressDialog.show(this, "请稍候", false, null);
		RequestParams p = new RequestParams();
		p.put("totalMoney", Moeny);
		if (isPublicRed)
			p.put("redstyle", 1);
		else
			p.put("redstyle", 2);
		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.SelectMaxNumiterface, p, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					// 交互成功
					if (status == 200) {
						MyProgressDialog.stopProgressDlg();
						// The maximum count comes back as a string and is passed through unparsed,
						// so SendRedNumActivity does any number checks.
						String MaxNum = response.getJSONObject("show_data").getString("num");
						// 页面传递数据
						Intent i = new Intent(BunSendActivity.this, SendRedNumActivity.class);
						i.putExtra("maxnum", MaxNum);
						// Prefills the count screen with the previous count; this is empty after a
						// style toggle, because the toggle sets Num to null.
						if (!TextUtils.isEmpty(Num))
							i.putExtra("Code", Num);
						else
							i.putExtra("Code", "");
						startActivityForResult(i, 2);
					} else
						MyProgressDialog.stopProgressDlg();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplication(), "网络连接超时,请重新输入金额");
				MyProgressDialog.stopProgressDlg();
			}
		});
	}

	// startactivityForResult回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A back press from a child usually yields RESULT_CANCELED (0), which falls to default and
		// leaves every field as it was.
		switch (resultCode) {

		case 1:
			// 发送红包界面
			// 总金额
			Moeny = data.getExtras().getString("data");
			// An empty returned amount clears the amount flag, which also blocks the count row and
			// the send button until an amount is set again.
			if (!TextUtils.isEmpty(Moeny))
				cbMoney.setChecked(true);
			else
				cbMoney.setChecked(false);
			break;
		case 2:
			// 发送红包界面
			// 选择的红包个数
			Num = data.getExtras().getString("data");
			if (!TextUtils.isEmpty(Num))
				cbRedNum.setChecked(true);
			else
				cbRedNum.setChecked(false);
			break;
		case 3:
			// 店铺单选列表
			// 店铺ID
			shopid = data.getExtras().getString("data");
			shopName = data.getExtras().getString("shopname");
			// The shop screen must return delivery as an integer string; parseInt throws on
			// anything else.
			delivery = Integer.parseInt(data.getExtras().getString("delivery"));
			LogUtils.e("send", "id=" + shopid + shopName + "d==" + delivery);
			if (!TextUtils.isEmpty(shopid))
				cbRedShop.setChecked(true);
			else
				cbRedShop.setChecked(false);
			break;
		case 4:
			// 商家自提
			shopin = data.getExtras().getString("data");
			if (!TextUtils.isEmpty(shopin))
				cbShopIn.setChecked(true);
			else
				cbShopIn.setChecked(false);
			break;
		default:
			break;
		}
		// The base class still sees every result after the fields have been updated.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
