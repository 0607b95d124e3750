package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.android.laizhan.Constants;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.godlistmanager.GodListManager;
import com.zallalor.android.laizhan.manager.godnesslistmanager.GodnessListManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.util.ModelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The ten best-rated companions, goddesses and masters together; a tap opens the companion.
 */
public class Top10Frag extends BaseListFragment {

    static final int TOP = 10;
    /** The lists' order by rating. */
    static final int ORDER_BY_RATING = 1;

    final List<SAccountModel> mTop = new ArrayList<SAccountModel>();
    ArrayAdapter<SAccountModel> mAdapter;
    LoadTask mTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_top10, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new RankAdapter(getActivity(), mTop);
        getPullRefreshListView().setAdapter(mAdapter);
        if (mTask == null && mTop.isEmpty()) {
            setListShown(false);
            mTask = new LoadTask();
            mTask.execute();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object item = l.getItemAtPosition(position);
        if (item instanceof SAccountModel) {
            SellerHomeActivity.startSellerActivity(getActivity(), (SAccountModel) item);
        }
    }

    static List<SAccountModel> bestRated(SResponseModel goddesses, SResponseModel masters) {
        List<SAccountModel> all = new ArrayList<SAccountModel>();
        for (SResponseModel list : new SResponseModel[]{goddesses, masters}) {
            if (list.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                for (Object o : list.list) {
                    all.add((SAccountModel) o);
                }
            }
        }
        Collections.sort(all, new Comparator<SAccountModel>() {
            @Override
            public int compare(SAccountModel a, SAccountModel b) {
                return Float.compare(ModelUtils.parseFloat(b.star), ModelUtils.parseFloat(a.star));
            }
        });
        return all.subList(0, Math.min(TOP, all.size()));
    }

    class LoadTask extends AsyncTask<Void, Void, List<SAccountModel>> {
        @Override
        protected List<SAccountModel> doInBackground(Void... params) {
            return bestRated(
                    GodnessListManager.getInstance().getGoddessList("1", null, null, 0, TOP, ORDER_BY_RATING, null),
                    GodListManager.getInstance().getGodList("1", null, null, 0, TOP, ORDER_BY_RATING, null));
        }

        @Override
        protected void onPostExecute(List<SAccountModel> top) {
            mTask = null;
            mTop.clear();
            mTop.addAll(top);
            mAdapter.notifyDataSetChanged();
            setListShown(true);
        }
    }

    static class RankAdapter extends ArrayAdapter<SAccountModel> {
        RankAdapter(Context context, List<SAccountModel> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_user, parent, false);
            }
            SAccountModel user = getItem(position);
            ImageLoader.getInstance().displayImage(user.photo1, (ImageView) convertView.findViewById(R.id.image1),
                    Constants.USER_PORTRAIT_DISPLAY_OPTIONS);
            ((TextView) convertView.findViewById(R.id.text1)).setText(getContext().getString(R.string.rank_x, position + 1, user.username));
            ((TextView) convertView.findViewById(R.id.text2)).setText(user.signature);
            ((TextView) convertView.findViewById(R.id.text3)).setText(
                    getContext().getString(R.string.price_x_per_hour, ModelUtils.parsePrice(user.hourPrice)));
            ((TextView) convertView.findViewById(R.id.text4)).setText(getContext().getString(R.string.order_count_x, user.orderCount));
            ((RatingBar) convertView.findViewById(R.id.rating_bar)).setRating(ModelUtils.parseFloat(user.star));
            return convertView;
        }
    }
}
