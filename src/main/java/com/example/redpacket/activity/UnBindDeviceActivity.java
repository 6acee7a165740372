/*
 * Lists the terminals bound to the logged-in user and lets the user unbind one after confirming in
 * a dialog. init must run before loadData because it creates the backing list, the adapter and the
 * user reference that loadData relies on. loadData replaces the list contents from the server and
 * refreshes the adapter. deleteDevice posts the unbind and, when the server accepts it, calls
 * loadData again so the list shows the server's current state.
 */
package com.example.redpacket.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.BaseActivity;
import com.example.redpacket.R;
import com.example.redpacket.entity.BindDeviceInfo;
import com.example.redpacket.entity.Userinfo;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑终端
 */

public class UnBindDeviceActivity extends BaseActivity {

    private ListView mDeviceList;
    /**
     * Backing data read directly by the adapter. After init creates it, only loadData changes it,
     * clearing and refilling it on a successful reply.
     */
    private List<BindDeviceInfo> mBindDeviceList;

    /**
     * Taken from AppContext.userinfo in init; its identity selects whose devices are listed.
     */
    private Userinfo mUserinfo;
    private UnBindDeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_device);
        init();
        loadData();
    }

    private void loadData() {
        AsyncHttpClient client = AsynUtil.getClient();
        RequestParams params = new RequestParams();
        params.put("Useridentity", mUserinfo.getIdentity());

        client.post(this, Constants.BindDeviceList, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Status is read as a string, so a numeric 200 in the JSON also matches. On
                    // any other status the list is left as it was.
                    if (response.getString("status").equals("200")) {
                        JSONArray show_data = response.getJSONArray("show_data");
                        // Clearing before the loop keeps a reload after an unbind from duplicating
                        // the entries already listed.
                        mBindDeviceList.clear();
                        for (int i = 0; i < show_data.length(); i++) {
                            BindDeviceInfo deviceInfo = new BindDeviceInfo();
                            deviceInfo.Useridentity = show_data.getJSONObject(i).getString("Useridentity");
                            deviceInfo.equipmentNumber = show_data.getJSONObject(i).getString("equipmentNumber");
                            deviceInfo.equipmentSerialNumber = show_data.getJSONObject(i).getString("equipmentSerialNumber");
                            mBindDeviceList.add(deviceInfo);
                        }
                        // The ListView redraws only after this call, once the whole array has been
                        // copied.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void init() {
        mDeviceList = (ListView) findViewById(R.id.list_device);
        mBindDeviceList = new ArrayList<>();
        mUserinfo = AppContext.userinfo;
        mDeviceList.setAdapter(adapter = new UnBindDeviceAdapter());

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                CustomDialog.Builder builder = new CustomDialog.Builder(UnBindDeviceActivity.this);
                builder.setTitle("解除绑定");
                builder.setMessage("请确认是否解除绑定？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteDevice(mBindDeviceList.get(position));
                    }
                });
                builder.create().show();
            }
        });
    }

    private void deleteDevice(BindDeviceInfo bindDeviceInfo) {
        MyProgressDialog.show(this, "解绑中。。。。。", false, null);
        AsyncHttpClient client = AsynUtil.getClient();
        RequestParams params = new RequestParams();
        // The device is identified by its serial number together with the identity stored on the
        // entry itself, not with mUserinfo.
        params.put("Useridentity", bindDeviceInfo.Useridentity);
        params.put("equipmentSerialNumber", bindDeviceInfo.equipmentSerialNumber);
        client.post(this, Constants.UnBindDevice, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.e(TAG, response.toString());
                // Closed before parsing so a malformed reply cannot leave the dialog showing.
                MyProgressDialog.stopProgressDlg();
                try {
                    // On success the list is refetched rather than the entry being removed
                    // locally. This notify call only redraws the unchanged list until loadData's
                    // reply arrives.
                    if (response.getString("status").equals("200")) {
                        adapter.notifyDataSetChanged();
                        loadData();
                    }
                    // Shown for both success and refusal. If "message" is missing, the
                    // JSONException is only printed and no toast appears.
                    ToastShow.showMsg(getApplication(), response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyProgressDialog.stopProgressDlg();
                ToastShow.showMsg(getApplication(), "网络连接超时");
            }
        });
    }

    class UnBindDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBindDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBindDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply list positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row inflates item_user_set and shows only the device's equipmentNumber; the
            // serial number used for unbinding is not displayed.
            View view = View.inflate(UnBindDeviceActivity.this, R.layout.item_user_set, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_user_item_set);
            textView.setText(mBindDeviceList.get(position).equipmentNumber);
            return view;

        }
    }

}
