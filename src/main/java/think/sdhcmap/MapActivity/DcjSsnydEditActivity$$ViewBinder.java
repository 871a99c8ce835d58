/*
 * Copies views from a layout into the view fields of a DcjSsnydEditActivity and clears them again.
 * ButterKnife.bind(this) in the activity's onCreate reaches bind, which finds each of 24 fields'
 * views by R.id and casts each view to the field's declared type. unbind sets the same 24 fields
 * back to null. The activity's fields have package access, so this class in the same package can
 * assign them directly. Every id is required, so a layout without one of them fails at binding
 * time instead of leaving a null field.
 */
package think.sdhcmap.MapActivity;

import android.view.View;

import butterknife.ButterKnife;

import think.sdhcmap.R;

/**
 * The bound on T lets bind and unbind write the activity's fields without casts.
 * ButterKnife.Finder decides how views are located within source.
 */
public class DcjSsnydEditActivity$$ViewBinder<T extends DcjSsnydEditActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in field order and stop at the first failure. The quoted text in each call names
   * the field, and ButterKnife puts it in the error it raises when a view is missing or has an
   * incompatible type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each cast result goes straight into its field, so the
    // local carries nothing from one pair to the next.
    View view;
    view = finder.findRequiredView(source, R.id.bt_back, "field 'btBack'");
    target.btBack = finder.castView(view, R.id.bt_back, "field 'btBack'");
    view = finder.findRequiredView(source, R.id.tv_TBBH, "field 'tvTBBH'");
    target.tvTBBH = finder.castView(view, R.id.tv_TBBH, "field 'tvTBBH'");
    view = finder.findRequiredView(source, R.id.tv_state, "field 'tvState'");
    target.tvState = finder.castView(view, R.id.tv_state, "field 'tvState'");
    view = finder.findRequiredView(source, R.id.tv_show, "field 'tvShow'");
    target.tvShow = finder.castView(view, R.id.tv_show, "field 'tvShow'");
    view = finder.findRequiredView(source, R.id.tv_oriation, "field 'tvOriation'");
    target.tvOriation = finder.castView(view, R.id.tv_oriation, "field 'tvOriation'");
    view = finder.findRequiredView(source, R.id.tv_gps, "field 'tvgps'");
    target.tvgps = finder.castView(view, R.id.tv_gps, "field 'tvgps'");
    view = finder.findRequiredView(source, R.id.refreshgps, "field 'refreshgps'");
    target.refreshgps = finder.castView(view, R.id.refreshgps, "field 'refreshgps'");
    view = finder.findRequiredView(source, R.id.spinner_ywwf, "field 'spinnerYwwf'");
    target.spinnerYwwf = finder.castView(view, R.id.spinner_ywwf, "field 'spinnerYwwf'");
    view = finder.findRequiredView(source, R.id.et_jyztmc, "field 'etJyztmc'");
    target.etJyztmc = finder.castView(view, R.id.et_jyztmc, "field 'etJyztmc'");
    view = finder.findRequiredView(source, R.id.ywflayout1, "field 'ywflayout1'");
    target.ywflayout1 = finder.castView(view, R.id.ywflayout1, "field 'ywflayout1'");
    view = finder.findRequiredView(source, R.id.spinner_fnjsyt, "field 'spinnerFnjsyt'");
    target.spinnerFnjsyt = finder.castView(view, R.id.spinner_fnjsyt, "field 'spinnerFnjsyt'");
    view = finder.findRequiredView(source, R.id.ywflayout2, "field 'ywflayout2'");
    target.ywflayout2 = finder.castView(view, R.id.ywflayout2, "field 'ywflayout2'");
    view = finder.findRequiredView(source, R.id.et_ssnyxmmc, "field 'etSsnyxmmc'");
    target.etSsnyxmmc = finder.castView(view, R.id.et_ssnyxmmc, "field 'etSsnyxmmc'");
    view = finder.findRequiredView(source, R.id.wwflayout1, "field 'wwflayout1'");
    target.wwflayout1 = finder.castView(view, R.id.wwflayout1, "field 'wwflayout1'");
    view = finder.findRequiredView(source, R.id.et_sjyt, "field 'etSjyt'");
    target.etSjyt = finder.castView(view, R.id.et_sjyt, "field 'etSjyt'");
    view = finder.findRequiredView(source, R.id.wwflayout2, "field 'wwflayout2'");
    target.wwflayout2 = finder.castView(view, R.id.wwflayout2, "field 'wwflayout2'");
    view = finder.findRequiredView(source, R.id.imgs, "field 'imgs'");
    target.imgs = finder.castView(view, R.id.imgs, "field 'imgs'");
    view = finder.findRequiredView(source, R.id.bt_photo, "field 'btPhoto'");
    target.btPhoto = finder.castView(view, R.id.bt_photo, "field 'btPhoto'");
    view = finder.findRequiredView(source, R.id.images, "field 'images'");
    target.images = finder.castView(view, R.id.images, "field 'images'");
    // Here the field name and the id differ: the GridLayout with id videos goes into l_videos,
    // which the activity fills with video thumbnails.
    view = finder.findRequiredView(source, R.id.videos, "field 'l_videos'");
    target.l_videos = finder.castView(view, R.id.videos, "field 'l_videos'");
    view = finder.findRequiredView(source, R.id.bt_video, "field 'btVideo'");
    target.btVideo = finder.castView(view, R.id.bt_video, "field 'btVideo'");
    view = finder.findRequiredView(source, R.id.et_BZ, "field 'etBZ'");
    target.etBZ = finder.castView(view, R.id.et_BZ, "field 'etBZ'");
    view = finder.findRequiredView(source, R.id.bt_prephoto, "field 'btPrephoto'");
    target.btPrephoto = finder.castView(view, R.id.bt_prephoto, "field 'btPrephoto'");
    view = finder.findRequiredView(source, R.id.bt_save, "field 'btSave'");
    target.btSave = finder.castView(view, R.id.bt_save, "field 'btSave'");
  }

  /**
   * Clears exactly the fields that bind assigned, so after unbind any read of a bound view field
   * in the activity gives null.
   */
  @Override public void unbind(T target) {
    target.btBack = null;
    target.tvTBBH = null;
    target.tvState = null;
    target.tvShow = null;
    target.tvOriation = null;
    target.tvgps = null;
    target.refreshgps = null;
    target.spinnerYwwf = null;
    target.etJyztmc = null;
    target.ywflayout1 = null;
    target.spinnerFnjsyt = null;
    target.ywflayout2 = null;
    target.etSsnyxmmc = null;
    target.wwflayout1 = null;
    target.etSjyt = null;
    target.wwflayout2 = null;
    target.imgs = null;
    target.btPhoto = null;
    target.images = null;
    target.l_videos = null;
    target.btVideo = null;
    target.etBZ = null;
    target.btPrephoto = null;
    target.btSave = null;
  }
}
