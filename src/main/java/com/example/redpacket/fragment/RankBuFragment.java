/*
 * Renders the merchant ranking from static lists in Constants: first place with a row of photos,
 * then a list of the remaining merchants numbered from 2. Nothing is fetched here.
 * Constants.rankoneinfo, Constants.rankone and Constants.ranklisttafter must already be filled
 * when the view is created. The image loader is configured before any image is requested.
 */
package com.example.redpacket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.adpter.ListAdpter;
import com.example.redpacket.entity.rankinfo;
import com.example.redpacket.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商家排行：首页载入的第一名（带照片）和其后的列表
 */
public class RankBuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_bu, null);
        // The shared ImageLoader has to be configured before getInstance is used for display.
        AppContext.initImageLoader(getActivity());
        final ImageLoader loader = ImageLoader.getInstance();
        TextView tvOne = (TextView) view.findViewById(R.id.tv_rank_one);
        // With no first-place entry, the header keeps its layout text and no photos are added.
        if (Constants.rankoneinfo.size() > 0) {
            rankinfo one = Constants.rankoneinfo.get(0);
            tvOne.setText("第1名 " + line(one));
            LinearLayout pics = (LinearLayout) view.findViewById(R.id.ll_rank_one_pics);
            for (String url : Constants.rankone) {
                ImageView iv = new ImageView(getActivity());
                // Width 0 with weight 1 gives each photo an equal share of the row; three URLs
                // take a third each.
                pics.addView(iv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                // Stored URLs are relative, so Constants.HTTP is prefixed.
                loader.displayImage(Constants.HTTP + url, iv);
            }
        }
        ListView lv = (ListView) view.findViewById(R.id.lv_rank_bu);
        lv.setAdapter(new ListAdpter<rankinfo>(getActivity(), Constants.ranklisttafter) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused and only inflated when the list has none to offer.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.item_rank, null);
                }
                rankinfo r = Constants.ranklisttafter.get(position);
                ((TextView) convertView.findViewById(R.id.tv_item_rank)).setText("第" + (position + 2) + "名 " + line(r));
                ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item_rank);
                // An empty URL value passes null to the loader instead of a bare Constants.HTTP
                // address.
                loader.displayImage(r.getRankingUrlList().isEmpty() ? null : Constants.HTTP + r.getRankingUrlList(), iv);
                return convertView;
            }
        });
        return view;
    }

    private static String line(rankinfo r) {
        // Example: name "A", 5 red packets, phone "123" gives "A 发出红包5个 123".
        return r.getMerchantAppellation() + " 发出红包" + r.getRedNum() + "个 " + r.getMerchantphone();
    }
}
