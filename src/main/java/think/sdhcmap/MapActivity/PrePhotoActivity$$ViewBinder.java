/*
 * Binds and clears the back button of the photo preview screen: bind finds the required view by
 * its id and casts it into btBack, and unbind sets btBack back to null.
 */
package think.sdhcmap.MapActivity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import think.sdhcmap.R;

public class PrePhotoActivity$$ViewBinder<T extends PrePhotoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_back, "field 'btBack'");
    target.btBack = finder.castView(view, R.id.bt_back, "field 'btBack'");
  }

  @Override
  public void unbind(T target) {
    target.btBack = null;
  }
}
