/*
 * Home screen with a spinning radar image and three entries. The radar area opens the radar
 * screen. The ranking button opens the rank screen straight away when Constants.ranklisttafter
 * already holds entries; otherwise seletRank loads page 1 first. seletRank fills three static
 * lists on Constants (the top merchant, its URL list and the full ranking) and then starts the
 * rank screen. The activity button asks the server whether an activity exists before opening its
 * screen.
 */
package com.example.redpacket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.redpacket.R;
import com.example.redpacket.activity.AcActivity;
import com.example.redpacket.activity.RadarActivity;
import com.example.redpacket.activity.RankActivity;
import com.example.redpacket.entity.rankinfo;
import com.example.redpacket.utils.AsynUtil;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.utils.MyProgressDialog;
import com.example.redpacket.utils.ToastShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    ImageView ivRadar;
    FrameLayout lRadar;
    Button buRank, buAc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        init(view);
        // The radar animation comes from R.anim.radar and is started on the radar image each time
        // the view is created.
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.radar);
        if (operatingAnim != null) {
            ivRadar.startAnimation(operatingAnim);
        }
        operatingAnim.setInterpolator(new LinearInterpolator());
        return view;
    }

    /**
     * All three click targets share this fragment as listener; onClick tells them apart by id.
     */
    private void init(View view) {
        ivRadar = (ImageView) view.findViewById(R.id.iv_homeRadar);
        lRadar = (FrameLayout) view.findViewById(R.id.fl_radar);
        lRadar.setOnClickListener(this);
        buRank = (Button) view.findViewById(R.id.bu_hone_rank);
        buRank.setOnClickListener(this);
        buAc = (Button) view.findViewById(R.id.home_ac);
        buAc.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_radar:
                Intent i = new Intent(getActivity(), RadarActivity.class);
                startActivity(i);
                break;
            case R.id.bu_hone_rank:
                // The cached list acts as a load-once flag: after a load that added, say, 10
                // entries, later taps skip the network. If the server's rankingList was absent or
                // empty, the list stays empty and every tap requests again.
                if (Constants.ranklisttafter.size() > 0) {
                    Intent iRank = new Intent(getActivity(), RankActivity.class);
                    startActivity(iRank);
                } else {
                    // 查询红包排行榜
                    seletRank();
                }
                break;
            case R.id.home_ac:
                selectAc();
                break;
        }
    }

    private void seletRank() {
        new MyProgressDialog(getActivity());
        MyProgressDialog.show(getActivity(), "正在加载...", false, null);
        RequestParams p = new RequestParams();
        // Only the first page is requested; later pages are never fetched here.
        p.put("page", 1);
        AsyncHttpClient c = AsynUtil.getClient();
        c.post(Constants.Ranks, p, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int code = response.getInt("status");
                    LogUtils.e("rank", "statusCode=" + statusCode + response.toString());
                    if (code == 200) {
                        MyProgressDialog.stopProgressDlg();
                        // Clearing before refilling keeps repeated loads from appending duplicate
                        // entries.
                        Constants.ranklisttafter.clear();
                        JSONObject jsonObject = response.getJSONObject("show_data");
                        // The top entry is replaced only when rankings is present; otherwise
                        // rankoneinfo keeps its previous content.
                        if (!jsonObject.isNull("rankings")) {
                            Constants.rankoneinfo.clear();
                            JSONObject jr = jsonObject.getJSONObject("rankings");
                            rankinfo r = new rankinfo();
                            r.setMerchantIdentity(jr.getInt("merchantIdentity"));
                            r.setMerchantAppellation(jr.getString("merchantAppellation"));
                            r.setRedNum(jr.getInt("redCount"));
                            r.setMerchantphone(jr.getString("merchantphone"));
                            Constants.rankoneinfo.add(r);
                            // rankingUrlArray is optional; rankone is cleared and refilled only
                            // when the key exists, so an older URL list survives a reply without
                            // it.
                            if (jr.has("rankingUrlArray")) {
                                JSONArray j = jr.getJSONArray("rankingUrlArray");
                                Constants.rankone.clear();
                                for (int k = 0; k < j.length(); k++) {
                                    Constants.rankone.add(j.getString(k));
                                }
                            }
                        }
                        if (!jsonObject.isNull("rankingList")) {
                            // 排行榜列表
                            JSONArray j = jsonObject.getJSONArray("rankingList");
                            // Each array element becomes one rankinfo with its URL string, id,
                            // name, red count and phone. Three elements append three entries in
                            // server order.
                            for (int b = 0; b < j.length(); b++) {
                                rankinfo r = new rankinfo();
                                r.setRankingUrlList(j.getJSONObject(b).getString("rankingUrlStr"));
                                r.setMerchantIdentity(j.getJSONObject(b).getInt("merchantIdentity"));
                                r.setMerchantAppellation(j.getJSONObject(b).getString("merchantAppellation"));
                                r.setRedNum(j.getJSONObject(b).getInt("redCount"));
                                r.setMerchantphone(j.getJSONObject(b).getString("merchantphone"));
                                Constants.ranklisttafter.add(r);
                            }
                        }
                        // The rank screen opens even when rankingList is absent, in which case
                        // ranklisttafter is left empty.
                        Intent iRank = new Intent(getActivity(), RankActivity.class);
                        startActivity(iRank);
                    } else {
                        // A non-200 status closes the dialog with no message and opens nothing.
                        MyProgressDialog.stopProgressDlg();
                    }
                } catch (Exception e) {
                    // A parse error before the rank screen starts is only logged. Entries already
                    // added stay in the shared lists, so a partial list can make the next tap skip
                    // the request.
                    LogUtils.e("rank", "" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyProgressDialog.stopProgressDlg();
                ToastShow.showMsg(getActivity(), "网络连接超时");
            }
        });
    }

    /**
     * 查询是否有活动
     */
    private void selectAc() {
        // The request carries no parameters; status 200 is read as an activity existing.
        new MyProgressDialog(getActivity());
        MyProgressDialog.show(getActivity(), "正在查询是否有活动...", false, null);
        RequestParams params = new RequestParams();
        AsyncHttpClient client = AsynUtil.getClient();
        client.post(Constants.IsActerface, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The activity screen starts before the dialog closes; any other status shows
                    // a toast that no activity is available.
                    if (response.getInt("status") == 200) {
                        Intent iAc = new Intent(getActivity(), AcActivity.class);
                        startActivity(iAc);
                        MyProgressDialog.stopProgressDlg();
                    } else {
                        ToastShow.showMsg(getActivity(), "暂无活动");
                        MyProgressDialog.stopProgressDlg();
                    }
                } catch (Exception e) {
                    // A reply without a readable status closes the dialog without telling the
                    // user.
                    MyProgressDialog.stopProgressDlg();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyProgressDialog.stopProgressDlg();
                ToastShow.showMsg(getActivity(), "连接超时，稍后再试");
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
