/*
 * Binds the views of a ConnectFragment layout to its fields and wires two click handlers, and can
 * later undo this. bind looks up each required view by id and casts it into the target's field.
 * For the connect button and the forgot-password text it attaches debouncing listeners that call
 * connect() or forgetPassword(), and it keeps those two views on the returned InnerUnbinder.
 * unbind() may succeed only once: it clears both listeners and nulls every bound field, and a
 * second call throws IllegalStateException.
 */
package com.weldato.animeopro.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dd.processbutton.iml.ActionProcessButton;
import com.weldato.animeopro.R;

public class ConnectFragment$$ViewBinder<T extends com.weldato.animeopro.fragment.ConnectFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description text names the field and method in the error raised when the id is not found
    // in source.
    view = finder.findRequiredView(source, R.id.btn_connexion, "field 'btnConnexion' and method 'connect'");
    target.btnConnexion = finder.castView(view, R.id.btn_connexion, "field 'btnConnexion'");
    unbinder.view2131165258 = view;
    // The debouncing listener keeps a rapid double tap from calling connect() more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.connect();
      }
    });
    view = finder.findRequiredView(source, R.id.textViewForgetPswd, "field 'forgetpasswd' and method 'forgetPassword'");
    target.forgetpasswd = finder.castView(view, R.id.textViewForgetPswd, "field 'forgetpasswd'");
    unbinder.view2131165401 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.forgetPassword();
      }
    });
    // The email field is bound to editText_firstname and, below, the password field to
    // editText_name.
    view = finder.findRequiredView(source, R.id.editText_firstname, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.editText_firstname, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.editText_name, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.editText_name, "field 'passwordEditText'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.weldato.animeopro.fragment.ConnectFragment> implements Unbinder {
    private T target;

    View view2131165258;

    View view2131165401;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks bindings that were already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      view2131165258.setOnClickListener(null);
      target.btnConnexion = null;
      view2131165401.setOnClickListener(null);
      target.forgetpasswd = null;
      target.emailEditText = null;
      target.passwordEditText = null;
    }
  }
}
