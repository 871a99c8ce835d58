/*
 * Connects the edit screen to its layout. bind finds each view by id in the source through the
 * Finder and casts it into the matching field of the activity, and unbind sets those fields back
 * to null. The activity's onCreate calls ButterKnife.bind(this), which is what leads here, so
 * every bound field can be used from that call on.
 */
package think.sdhcmap.MapActivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import think.sdhcmap.R;

public class JbntEditActivity$$ViewBinder<T extends JbntEditActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Every view is looked up with findRequiredView, so a layout lacking any of these ids makes
     * the whole bind fail instead of leaving one field null. The quoted field text only labels
     * that failure.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;

        // Several of these fields, such as tvTBBH, are assigned again by findViewById with the
        // same ids in the activity's initViews, so both lookups must keep naming the same views.
        view = finder.findRequiredView(source, R.id.tv_TBBH, "field 'tvTBBH'");
        // castView takes its return type from the field being assigned, so the cast follows each
        // field's declared type. If that type does not match the view class in the layout, the
        // failure happens here at bind time.
        target.tvTBBH = finder.castView(view, R.id.tv_TBBH,
                "field 'tvTBBH'");

        view = finder.findRequiredView(source, R.id.tv_state, "field 'tvState'");
        target.tvState = finder.castView(view, R.id.tv_state,
                "field 'tvState'");
        view = finder.findRequiredView(source, R.id.tv_show, "field 'tvShow'");
        target.tvShow = finder.castView(view, R.id.tv_show,
                "field 'tvShow'");
        view = finder.findRequiredView(source, R.id.tv_oriation, "field 'tvOriation'");
        target.tvOriation = finder.castView(view, R.id.tv_oriation, "field 'tvOriation'");
        view = finder.findRequiredView(source, R.id.tv_oriation1, "field 'tvOriation1'");
        target.tvOriation1 = finder.castView(view, R.id.tv_oriation1, "field 'tvOriation1'");
        view = finder.findRequiredView(source, R.id.tv_gps, "field 'tvgps'");
        target.tvgps = finder.castView(view, R.id.tv_gps, "field 'tvgps'");
        view = finder.findRequiredView(source, R.id.spinner_jzlc, "field 'spinnerjzlc'");
        target.spinnerjzlc = finder.castView(view, R.id.spinner_jzlc, "field 'spinnerjzlc'");
        view = finder.findRequiredView(source, R.id.spinner_sfjz, "field 'spinnerSfjz'");
        target.spinnerSfjz = finder.castView(view, R.id.spinner_sfjz, "field 'spinnerSfjz'");
        view = finder.findRequiredView(source, R.id.spinner_wtlb, "field 'spinnerwtlb'");
        target.spinnerwtlb = finder.castView(view, R.id.spinner_wtlb, "field 'spinnerwtlb'");
        view = finder.findRequiredView(source, R.id.tv_wtbl, "field 'tvwtbl'");
        target.tvwtbl = finder.castView(view, R.id.tv_wtbl, "field 'tvwtbl'");
        view = finder.findRequiredView(source, R.id.linelayoutwtlb, "field 'layoutwtbl'");
        target.layoutwtbl = finder.castView(view, R.id.linelayoutwtlb, "field 'layoutwtbl'");
        view = finder.findRequiredView(source, R.id.sfjzlayoyt, "field 'sfjzlayout'");
        target.sfjzlayout = finder.castView(view, R.id.sfjzlayoyt, "field 'sfjzlayout'");
        view = finder.findRequiredView(source, R.id.et_wtbl, "field 'etWtbl'");
        target.etWtbl = finder.castView(view, R.id.et_wtbl, "field 'etWtbl'");
        view = finder.findRequiredView(source, R.id.et_wtms, "field 'etWtms'");
        target.etWtms = finder.castView(view, R.id.et_wtms, "field 'etWtms'");
        view = finder.findRequiredView(source, R.id.imgs, "field 'imgs'");
        target.imgs = finder.castView(view, R.id.imgs, "field 'imgs'");
        view = finder.findRequiredView(source, R.id.bt_photo, "field 'btPhoto'");
        target.btPhoto = finder.castView(view, R.id.bt_photo, "field 'btPhoto'");
        view = finder.findRequiredView(source, R.id.et_BZ, "field 'etBZ'");
        target.etBZ = finder.castView(view, R.id.et_BZ, "field 'etBZ'");
        view = finder.findRequiredView(source, R.id.bt_save, "field 'btSave'");
        target.btSave = finder.castView(view, R.id.bt_save, "field 'btSave'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same eighteen fields that bind sets. A field added to bind needs a matching
        // line here so that the activity drops that view reference as well.
        target.tvTBBH = null;
        target.tvState = null;
        target.tvShow = null;
        target.tvOriation = null;
        target.tvOriation1 = null;
        target.tvgps = null;
        target.spinnerjzlc = null;
        target.spinnerSfjz = null;
        target.spinnerwtlb = null;
        target.tvwtbl = null;
        target.layoutwtbl = null;
        target.sfjzlayout = null;
        target.etWtbl = null;
        target.etWtms = null;
        target.imgs = null;
        target.btPhoto = null;
        target.etBZ = null;
        target.btSave = null;
    }

}
