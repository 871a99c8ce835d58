/*
 * Looks up each annotated view of ScqcEditActivity in the layout given as source, casts it to the
 * field's declared type and stores it in that field, and clears the same fields again on unbind.
 * The layout ids and the field types must agree, because a missing id or a wrong type fails at
 * bind time with a message naming the field. bind needs an inflated content view, so the activity
 * calls it only after setContentView.
 */
package think.sdhcmap.MapActivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import think.sdhcmap.R;

// Generated code from Butter Knife. Do not modify!
public class ScqcEditActivity$$ViewBinder<T extends ScqcEditActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView fetches the view by id from source, then castView
   * converts it to the field's type. The quoted text is used only to name the field when either
   * step fails. A field added here must also be cleared in unbind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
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
    view = finder.findRequiredView(source, R.id.tv_oriation1, "field 'tvOriation1'");
    target.tvOriation1 = finder.castView(view, R.id.tv_oriation1, "field 'tvOriation1'");
    view = finder.findRequiredView(source, R.id.tv_gps, "field 'tvgps'");
    target.tvgps = finder.castView(view, R.id.tv_gps, "field 'tvgps'");
    view = finder.findRequiredView(source, R.id.tv_wtbl, "field 'tvWtbl'");
    target.tvWtbl = finder.castView(view, R.id.tv_wtbl, "field 'tvWtbl'");
    view = finder.findRequiredView(source, R.id.et_wtbl, "field 'etWtbl'");
    target.etWtbl = finder.castView(view, R.id.et_wtbl, "field 'etWtbl'");
    view = finder.findRequiredView(source, R.id.et_wtms, "field 'etWtms'");
    target.etWtms = finder.castView(view, R.id.et_wtms, "field 'etWtms'");
    view = finder.findRequiredView(source, R.id.bt_photo, "field 'btPhoto'");
    target.btPhoto = finder.castView(view, R.id.bt_photo, "field 'btPhoto'");
    view = finder.findRequiredView(source, R.id.images, "field 'images'");
    target.images = finder.castView(view, R.id.images, "field 'images'");
    view = finder.findRequiredView(source, R.id.et_BZ, "field 'etBZ'");
    target.etBZ = finder.castView(view, R.id.et_BZ, "field 'etBZ'");
    view = finder.findRequiredView(source, R.id.bt_save, "field 'btSave'");
    target.btSave = finder.castView(view, R.id.bt_save, "field 'btSave'");
    view = finder.findRequiredView(source, R.id.imgs, "field 'imgs'");
    target.imgs = finder.castView(view, R.id.imgs, "field 'imgs'");
  }

  /**
   * Sets back to null every field that bind assigns, the same fifteen, so the activity keeps no
   * view references once unbound.
   */
  @Override public void unbind(T target) {
    target.btBack = null;
    target.tvTBBH = null;
    target.tvState = null;
    target.tvShow = null;
    target.tvOriation = null;
    target.tvOriation1 = null;
    target.tvgps = null;
    target.tvWtbl = null;
    target.etWtbl = null;
    target.etWtms = null;
    target.btPhoto = null;
    target.images = null;
    target.etBZ = null;
    target.btSave = null;
    target.imgs = null;
  }
}
