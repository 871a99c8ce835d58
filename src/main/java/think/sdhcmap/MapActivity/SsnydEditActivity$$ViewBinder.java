/*
 * Connects the view fields of a SsnydEditActivity to the widgets of its layout, and later detaches
 * them. bind looks up 22 view ids in the given source through the ButterKnife finder and casts
 * each result to the type of the field it fills. The quoted field name is used in any error about
 * a missing or mistyped view. unbind sets the same 22 fields back to null. The activity may use
 * these fields only after bind has run and before unbind.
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

/**
 * The type bound on T guarantees that target has every field assigned below, whether it is a
 * SsnydEditActivity or a subclass of it.
 */
public class SsnydEditActivity$$ViewBinder<T extends SsnydEditActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails rather than returning null when source has no view with the id,
        // so a layout lacking any of these ids stops binding at that field. castView then fails if
        // the view is not of the field's type, for example a TextView id bound to a Spinner field.
        target.tvTBBH = finder.castView((View) finder.findRequiredView(source, R.id.tv_TBBH, "field 'tvTBBH'"), R.id.tv_TBBH, "field 'tvTBBH'");
        target.tvState =  finder.castView((View) finder.findRequiredView(source, R.id.tv_state, "field 'tvState'"), R.id.tv_state, "field 'tvState'");
        target.tvShow =  finder.castView((View) finder.findRequiredView(source, R.id.tv_show, "field 'tvShow'"), R.id.tv_show, "field 'tvShow'");
        target.tvOriation =  finder.castView((View) finder.findRequiredView(source, R.id.tv_oriation, "field 'tvOriation'"), R.id.tv_oriation, "field 'tvOriation'");
        target.tvgps =  finder.castView((View) finder.findRequiredView(source, R.id.tv_gps, "field 'tvgps'"), R.id.tv_gps, "field 'tvgps'");
        target.refreshgps =  finder.castView((View) finder.findRequiredView(source, R.id.refreshgps, "field 'refreshgps'"), R.id.refreshgps, "field 'refreshgps'");
        target.spinnerYwwf =  finder.castView((View) finder.findRequiredView(source, R.id.spinner_ywwf, "field 'spinnerYwwf'"), R.id.spinner_ywwf, "field 'spinnerYwwf'");
        target.etJyztmc =  finder.castView((View) finder.findRequiredView(source, R.id.et_jyztmc, "field 'etJyztmc'"), R.id.et_jyztmc, "field 'etJyztmc'");
        target.spinnerFnjsyt =  finder.castView((View) finder.findRequiredView(source, R.id.spinner_fnjsyt, "field 'spinnerFnjsyt'"), R.id.spinner_fnjsyt, "field 'spinnerFnjsyt'");
        target.etSsnyxmmc =  finder.castView((View) finder.findRequiredView(source, R.id.et_ssnyxmmc, "field 'etSsnyxmmc'"), R.id.et_ssnyxmmc, "field 'etSsnyxmmc'");
        target.etSjyt =  finder.castView((View) finder.findRequiredView(source, R.id.et_sjyt, "field 'etSjyt'"), R.id.et_sjyt, "field 'etSjyt'");
        target.imgs =  finder.castView((View) finder.findRequiredView(source, R.id.imgs, "field 'imgs'"), R.id.imgs, "field 'imgs'");
        target.btPhoto =  finder.castView((View) finder.findRequiredView(source, R.id.bt_photo, "field 'btPhoto'"), R.id.bt_photo, "field 'btPhoto'");
        // Here the field name differs from its id, R.id.videos. The quoted text names the field,
        // so that text must change together with the field if either is renamed.
        target.l_videos =  finder.castView((View) finder.findRequiredView(source, R.id.videos, "field 'l_videos'"), R.id.videos, "field 'l_videos'");
        target.btVideo =  finder.castView((View) finder.findRequiredView(source, R.id.bt_video, "field 'btVideo'"), R.id.bt_video, "field 'btVideo'");
        target.etBZ =  finder.castView((View) finder.findRequiredView(source, R.id.et_BZ, "field 'etBZ'"), R.id.et_BZ, "field 'etBZ'");
        target.btPrephoto =  finder.castView((View) finder.findRequiredView(source, R.id.bt_prephoto, "field 'btPrephoto'"), R.id.bt_prephoto, "field 'btPrephoto'");
        target.btSave =  finder.castView((View) finder.findRequiredView(source, R.id.bt_save, "field 'btSave'"), R.id.bt_save, "field 'btSave'");
        target.ywflayout1 =  finder.castView((View) finder.findRequiredView(source, R.id.ywflayout1, "field 'ywflayout1'"), R.id.ywflayout1, "field 'ywflayout1'");
        target.ywflayout2 =  finder.castView((View) finder.findRequiredView(source, R.id.ywflayout2, "field 'ywflayout2'"), R.id.ywflayout2, "field 'ywflayout2'");
        target.wwflayout1 =  finder.castView((View) finder.findRequiredView(source, R.id.wwflayout1, "field 'wwflayout1'"), R.id.wwflayout1, "field 'wwflayout1'");
        target.wwflayout2 =  finder.castView((View) finder.findRequiredView(source, R.id.wwflayout2, "field 'wwflayout2'"), R.id.wwflayout2, "field 'wwflayout2'");

    }

    /**
     * Clears every field that bind assigned, in the same order, so the activity no longer holds
     * references to its views. Any code that reads these fields afterwards gets null.
     */
    @Override
    public void unbind(T target) {
        target.tvTBBH = null;
        target.tvState = null;
        target.tvShow = null;
        target.tvOriation = null;
        target.tvgps = null;
        target.refreshgps = null;
        target.spinnerYwwf = null;
        target.etJyztmc = null;
        target.spinnerFnjsyt = null;
        target.etSsnyxmmc = null;
        target.etSjyt = null;
        target.imgs = null;
        target.btPhoto = null;
        target.l_videos = null;
        target.btVideo = null;
        target.etBZ = null;
        target.btPrephoto = null;
        target.btSave = null;
        target.ywflayout1 = null;
        target.ywflayout2 = null;
        target.wwflayout1 = null;
        target.wwflayout2 = null;
    }


}
