/*
 * Binds a DefaultDialog's view fields to views looked up by resource id in a given view hierarchy,
 * and clears them again on unbind. The constructor fills every field in one pass, so the dialog's
 * layout must already be in place. Unbind nulls each field and forgets the dialog, so only one
 * unbind per binding succeeds.
 */
package com.syvorio.woongjinbooks.utils.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvorio.woongjinbooks.R;

public class DefaultDialog_ViewBinding implements Unbinder {
  private DefaultDialog target;

  public DefaultDialog_ViewBinding(DefaultDialog dialog) {
    // Searches the dialog window's decor view, which holds the dialog's entire content layout.
    this(dialog, dialog.getWindow().getDecorView());
  }

  public DefaultDialog_ViewBinding(DefaultDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is not found or the view has the wrong type; the quoted text
    // names the field in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDesc1 = Utils.findRequiredViewAsType(source, R.id.tvDesc1, "field 'tvDesc1'", TextView.class);
    target.type1 = Utils.findRequiredViewAsType(source, R.id.type1, "field 'type1'", RelativeLayout.class);
    target.tvDesc2 = Utils.findRequiredViewAsType(source, R.id.tvDesc2, "field 'tvDesc2'", TextView.class);
    target.type2 = Utils.findRequiredViewAsType(source, R.id.type2, "field 'type2'", RelativeLayout.class);
    target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layoutTitle, "field 'layoutTitle'", RelativeLayout.class);
    // Bound as a plain View with no cast, so any view type is accepted here.
    target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
    target.btnLeft = Utils.findRequiredViewAsType(source, R.id.btnLeft, "field 'btnLeft'", Button.class);
    target.subLine = Utils.findRequiredView(source, R.id.subLine, "field 'subLine'");
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btnRight, "field 'btnRight'", Button.class);
    target.layoutCustomPanel = Utils.findRequiredViewAsType(source, R.id.layoutCustomPanel, "field 'layoutCustomPanel'", LinearLayout.class);
    target.tvHelpDesk = Utils.findRequiredViewAsType(source, R.id.tvHelpDesk, "field 'tvHelpDesk'", TextView.class);
  }

  @Override
  public void unbind() {
    DefaultDialog target = this.target;
    // A null target means unbind already ran, and a repeat call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvDesc1 = null;
    target.type1 = null;
    target.tvDesc2 = null;
    target.type2 = null;
    target.layoutTitle = null;
    target.line1 = null;
    target.btnLeft = null;
    target.subLine = null;
    target.btnRight = null;
    target.layoutCustomPanel = null;
    target.tvHelpDesk = null;
  }
}
