/*
 * Manages the sub-accounts of one merchant shop, passed in as the addshop extra: it loads them
 * into a grid, shows one in a popup, deletes one after confirmation and adds new ones. The grid's
 * adapter and every request share the static Constants.childList. selectChildList clears and
 * refills that list, delet removes an entry from it by index, and the item listeners read it by
 * position. Adding takes two steps: the AddshopChildWimdow popup returns name, account and
 * password through a callback that unlocks the confirm button, and the confirm button then posts
 * them through AddChild, which reloads the list on success.
 */
package com.example.redpacket.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.adpter.childAdapter;
import com.example.redpacket.entity.Child;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.AddshopChildWimdow;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.ChileInfoPop;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CustomDialog;
import com.example.redpacket.view.MyGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加子帐号
 * 
 */
public class AddChildAccountActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout llBack;
	private Button ivSure;

	/**
	 * Set only by selectChildList; the other requests use MyProgressDialog's static show and stop
	 * calls.
	 */
	MyProgressDialog dlg;

	/**
	 * The shop whose sub-accounts are managed; its identity is the merchantShopIndentity sent when
	 * listing and when adding.
	 */
	Shop shop;

	TextView tvName;

	private Button tvAdd;
	MyGridView gvChildlist;

	childAdapter adpter;

	/**
	 * Holds whichever popup is open, either the info popup or the add form, so changeW can attach
	 * the restore listener to it.
	 */
	PopupWindow popupWindow;

	/**
	 * Name, Zh and Pwd hold the add-form input until AddChild succeeds. They are then reset to
	 * null, so the confirm check fails until the form is filled again.
	 */
	String Name;
	String Zh;
	String Pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_child_account);
		init();
	}

	/**
	 * 初始化数据并赋值
	 */
	private void init() {
		// The screen depends on this extra, because shop.getShopName() and shop.getIdentity() are
		// called on it directly.
		shop = (Shop) getIntent().getSerializableExtra("addshop");

		tvName = (TextView) findViewById(R.id.tv_child_shopname);
		tvName.setText(shop.getShopName());

		gvChildlist = (MyGridView) findViewById(R.id.gv_addchild);

		llBack = (LinearLayout) findViewById(R.id.add_ll_tBack);
		llBack.setOnClickListener(this);

		tvAdd = (Button) findViewById(R.id.tv_addshopc);
		tvAdd.setOnClickListener(this);

		// 添加按钮
		ivSure = (Button) findViewById(R.id.iv_addchild_sure);
		ivSure.setOnClickListener(this);
		// Stays unclickable until the add-form callback supplies input, and is locked again after
		// a successful add.
		ivSure.setClickable(false);

		// 查询当前商家下的子账户
		selectChildList();

		// The adapter wraps the shared list itself, so clearing, refilling or removing entries
		// followed by notifyDataSetChanged redraws the grid. The list request started just above
		// is answered in a later callback, after this assignment has run.
		adpter = new childAdapter(getApplicationContext(), Constants.childList);

		gvChildlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the shared list directly, which matches the grid because the
				// adapter is built on that same list.
				popupWindow = new ChileInfoPop(getApplicationContext(),
						Constants.childList.get(position));
				popupWindow.showAtLocation((View) findViewById(R.id.add_child), Gravity.CENTER,
						0, 0);
				changeW();
			}
		});

		gvChildlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// 长按可以删除
				CustomDialog.Builder builder = new CustomDialog.Builder(
						AddChildAccountActivity.this);
				// The title carries the question, and the message is left empty.
				builder.setMessage("");
				builder.setTitle("确定删除子帐号");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// position is final and captured here, so the confirm button
								// deletes the entry that was long-pressed.
								delet(position);

								dialog.dismiss();
							}
						});

				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();

				// Returning true consumes the long press, so the item-click popup does not open as
				// well.
				return true;
			}
		});

	}

	/**
	 * 删除子账号的方法
	 * 
	 * @param pos
	 */
	private void delet(final int pos) {
		new MyProgressDialog(AddChildAccountActivity.this);
		MyProgressDialog.show(AddChildAccountActivity.this, "子账号删除中", false,
				null);
		RequestParams r = new RequestParams();
		// The server deletes by the child's identity, while the local copy is removed by list
		// index after the response.
		r.put("identity", Constants.childList.get(pos).getIdentity());

		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.DeletChildterface, r, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {

					if (response.getInt("status") == 200) {
						ToastShow.showMsg(getApplicationContext(),
								response.getString("message"));
						MyProgressDialog.stopProgressDlg();
						// The entry is removed locally at the same index instead of reloading from
						// the server, and notifyDataSetChanged redraws the grid.
						Constants.childList.remove(pos);
						adpter.notifyDataSetChanged();
					} else {
						ToastShow.showMsg(getApplicationContext(),
								response.getString("message"));
						MyProgressDialog.stopProgressDlg();
					}

				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastShow.showMsg(getApplicationContext(), "网络连接超时");
				MyProgressDialog.stopProgressDlg();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_ll_tBack:
			finish();
			break;
		case R.id.tv_addshopc:
			// The popup hands its input back through CallBack; nothing is sent until the confirm
			// button is pressed.
			popupWindow = new AddshopChildWimdow(AddChildAccountActivity.this,
					new AddshopChildWimdow.CallBack() {

						@Override
						public void callBack(String name, String zh, String pwd) {
							Name = name;
							Zh = zh;
							Pwd = pwd;

							// Once input exists, this unlocks the confirm button and switches it
							// to its active background.
							ivSure.setClickable(true);
							ivSure.setBackgroundResource(R.drawable.addchildbured);

						}
					});
			popupWindow.showAtLocation((View) findViewById(R.id.add_child), Gravity.CENTER, 0, 0);
			changeW();

			break;
		case R.id.iv_addchild_sure:
			// All three stored values must be non-empty before the request is sent.
			if (!TextUtils.isEmpty(Name) && !TextUtils.isEmpty(Zh)
					&& !TextUtils.isEmpty(Pwd)) {
				AddChild();
			} else {
				ToastShow.showMsg(AddChildAccountActivity.this, "请先输入点击子账号输入信息");
			}
			break;
		}
	}

	/**
	 * 添加子帐号
	 * 上传参数：userName[子帐号用户名]，password[密码]，nickName[昵称]，
	 * merchantShopIndentity[商家子店铺关联ID]，userIdentity【用户唯一身份标识】
	 */
	private void AddChild() {

		new MyProgressDialog(AddChildAccountActivity.this);
		MyProgressDialog.show(AddChildAccountActivity.this, "子账号添加中", false,
				null);
		RequestParams r = new RequestParams();
		r.put("userName", Zh);
		r.put("password", Pwd);
		r.put("nickName", Name);
		// Links the new account to this shop and to the logged-in user from AppContext.userinfo.
		r.put("merchantShopIndentity", shop.getIdentity());
		r.put("userIdentity", AppContext.userinfo.getIdentity());

		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.BunAddChildterface, r, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {

					if (response.getInt("status") == 200) {
						// On success the message is read from show_data, while the failure branch
						// reads it from the top level of the response.
						JSONObject jd = response.getJSONObject("show_data");
						ToastShow.showMsg(getApplicationContext(),
								jd.getString("message"));
						MyProgressDialog.stopProgressDlg();
						// 成功后重新查询子商家
						selectChildList();

						// 再次修改按键为不可点

						ivSure.setClickable(false);
						// After a successful add, the list is reloaded, the button is locked and
						// the stored input is cleared, so a second press cannot resend the same
						// account.
						ivSure.setBackgroundResource(R.drawable.addchildburedisclick);

						Zh = null;
						Pwd = null;
						Name = null;

					} else {
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(),
								response.getString("message"));
					}
				} catch (Exception e) {
					MyProgressDialog.stopProgressDlg();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyProgressDialog.stopProgressDlg();
				ToastShow.showMsg(getApplicationContext(), "网络异常，请稍后再试！");
			}
		});
	}

	/**
	 * 查询当前商家下的子账号
	 * 
	 * 上传参数：merchantShopIndentity【商家子店ID】
	 */
	private void selectChildList() {
		dlg = new MyProgressDialog(AddChildAccountActivity.this);
		dlg.show(AddChildAccountActivity.this, "数据加载中...", false, null);
		RequestParams r = new RequestParams();
		// Only the shop identity is needed to list its sub-accounts.
		r.put("merchantShopIndentity", shop.getIdentity());

		AsyncHttpClient c = AsynUtil.getClient();
		c.post(Constants.SelectShopChileerface, r,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("status") == 200) {
								MyProgressDialog.stopProgressDlg();

								// 清除原有的list
								Constants.childList.clear();

								JSONObject jb = response
										.getJSONObject("show_data");
								JSONArray jsonArray = jb.getJSONArray("list");

								// Each item becomes a Child with identity, nickName and userName,
								// appended in server order.
								for (int i = 0; i < jsonArray.length(); i++) {
									Child c = null;
									c = new Child();
									c.setIdentity(jsonArray.getJSONObject(i)
											.getInt("identity"));
									c.setNickName(jsonArray.getJSONObject(i)
											.getString("nickName"));
									c.setUserName(jsonArray.getJSONObject(i)
											.getString("userName"));
									Constants.childList.add(c);
								}
								// The first load attaches the adapter to the grid; later loads
								// rebind the same adapter over the refilled list.
								gvChildlist.setAdapter(adpter);
								adpter.notifyDataSetChanged();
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
						MyProgressDialog.stopProgressDlg();
						ToastShow.showMsg(getApplicationContext(), "网络异常，请稍后再试！");
					}
				});
	}

	/**
	 * Must be called after popupWindow is assigned, because it registers the dismiss listener on
	 * that popup. It dims the activity to alpha 0.3 behind the popup, and the listener sets alpha
	 * back to 1 however the popup is closed.
	 */
	private void changeW() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
}
