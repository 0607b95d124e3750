/*
 * Fills and clears the three view fields of a GiftListFrag.ViewHolder with ButterKnife. inject
 * finds each required view by id in the source, casts it to the field's widget type and stores it
 * on the target. reset sets the same three fields back to null.
 */
package com.zallalor.android.laizhan.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zallalor.android.laizhan.R;

public class GiftListFrag$ViewHolder$$ViewInjector<T extends GiftListFrag.ViewHolder> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field name is the description used in the error when the view is missing or
        // has the wrong type.
        view = (View) finder.findRequiredView(source, R.id.image1, "field 'imageView'");
        target.imageView = (ImageView) finder.castView(view, R.id.image1, "field 'imageView'");
        view = (View) finder.findRequiredView(source, R.id.text1, "field 'nameTv'");
        target.nameTv = (TextView) finder.castView(view, R.id.text1, "field 'nameTv'");
        view = (View) finder.findRequiredView(source, R.id.text2, "field 'priceTv'");
        target.priceTv = (TextView) finder.castView(view, R.id.text2, "field 'priceTv'");
    }

    @Override
    public void reset(T target) {
        target.imageView = null;
        target.nameTv = null;
        target.priceTv = null;
    }

}
