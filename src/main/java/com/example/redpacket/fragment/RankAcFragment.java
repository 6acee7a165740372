/*
 * Fetches the merchant ranking from the server and shows it as a list of text rows; tapping a row
 * fetches that merchant's details and shows them in a CustomDialog. onCreateView builds the
 * ListView and its string adapter, then calls selectRank. selectRank fills two collections in one
 * loop: the RankBuninfo entities and the adapter's display strings, so a row position also indexes
 * its entity. selectInfo posts the tapped merchant's identity and builds the dialog from the
 * reply. In both requests a non-200 status shows the server's message, and any request failure
 * shows the same timeout toast.
 */
package com.example.redpacket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.redpacket.R;
import com.example.redpacket.entity.RankBuninfo;
import com.example.redpacket.entity.xxBuninfo;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CustomDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动排行：赞助活动红包的商家名次，点一行查看该商家的信息
 */
public class RankAcFragment extends Fragment {
    /**
     * Entities behind the rows, in the same order as the adapter's strings; onItemClick reads this
     * list by row position.
     */
    private List<RankBuninfo> list = new ArrayList<RankBuninfo>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView lv = (ListView) inflater.inflate(R.layout.fragment_rank_ac, null);
        // No backing list is passed, so the adapter starts empty and gets its strings one by one
        // in selectRank.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows only exist once selectRank has filled both collections together, so
                // position is a valid index into list.
                selectInfo(list.get(position).getMerchantIdentity());
            }
        });
        // The request runs each time the view is created; the response arrives later and fills the
        // adapter.
        selectRank();
        return lv;
    }

    private void selectRank() {
        RequestParams p = new RequestParams();
        // Only the first page is requested; no later pages are fetched here.
        p.put("page", 1);
        AsynUtil.getClient().post(Constants.RankKingterface, p, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Success is decided by the "status" field inside the JSON body, not by the
                    // HTTP status code.
                    if (response.getInt("status") == 200) {
                        JSONArray j = response.getJSONObject("show_data").getJSONArray("list");
                        // Both collections are cleared before the refill so repeated responses do
                        // not append duplicates or shift the index alignment.
                        list.clear();
                        adapter.clear();
                        for (int i = 0; i < j.length(); i++) {
                            RankBuninfo r = new RankBuninfo();
                            r.setPlacing(j.getJSONObject(i).getInt("placing"));
                            r.setMerchantIdentity(j.getJSONObject(i).getInt("merchantIdentity"));
                            r.setMerchantAppellation(j.getJSONObject(i).getString("merchantAppellation"));
                            r.setMerchantphone(j.getJSONObject(i).getString("merchantphone"));
                            list.add(r);
                            // Example: placing 3, name "A", phone "123" gives the row "第3名 A 123".
                            adapter.add("第" + r.getPlacing() + "名 " + r.getMerchantAppellation() + " " + r.getMerchantphone());
                        }
                    } else {
                        // Any exception in this handler, such as a missing field, is caught and
                        // ignored, so the list stays as it was.
                        ToastShow.showMsg(getActivity(), response.getString("message"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Any failed request lands here and gets the same timeout text, whatever the
                // actual cause.
                ToastShow.showMsg(getActivity(), "网络连接超时");
            }
        });
    }

    /**
     * 获取商家信息
     */
    private void selectInfo(int merchantIdentity) {
        RequestParams p = new RequestParams();
        // The identity comes from the tapped row's RankBuninfo.
        p.put("merchantIdentity", merchantIdentity);
        AsynUtil.getClient().post(Constants.RankBunXXInfo, p, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("status") == 200) {
                        JSONObject j = response.getJSONObject("show_data");
                        xxBuninfo x = new xxBuninfo();
                        x.setPlacing(j.getInt("placing"));
                        x.setMerchantAppellation(j.getString("merchantAppellation"));
                        x.setMerchantphone(j.getString("merchantphone"));
                        x.setDetailedAddress(j.getString("detailedAddress"));
                        x.setMerchantText(j.getString("merchantText"));
                        // The positive button has a null listener, so CustomDialog.addButton makes
                        // it simply dismiss the dialog.
                        new CustomDialog.Builder(getActivity()).setTitle("第" + x.getPlacing() + "名 " + x.getMerchantAppellation())
                                .setMessage("电话：" + x.getMerchantphone() + "\n地址：" + x.getDetailedAddress() + "\n" + x.getMerchantText())
                                .setPositiveButton("确定", null).create().show();
                    } else {
                        ToastShow.showMsg(getActivity(), response.getString("message"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Same handling as the ranking request: one fixed message for every failure.
                ToastShow.showMsg(getActivity(), "网络连接超时");
            }
        });
    }
}
