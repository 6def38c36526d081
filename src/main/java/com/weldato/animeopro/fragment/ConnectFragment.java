/*
 * Login screen: checks the entered email and password, then passes them to the host activity,
 * which must implement OnConnectFragmentListener. While that request is pending the form is locked
 * and the button shows progress, and deblockButton() unlocks it again. A forgot-password link
 * opens a dialog; for a valid email it asks the server for a password reset and shows a message
 * chosen from the reply code. Views are bound in onCreateView, where an optional "email" argument
 * prefills the email field.
 */
package com.weldato.animeopro.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dd.processbutton.iml.ActionProcessButton;
import com.weldato.animeopro.R;
import com.weldato.animeopro.Utils;
import com.weldato.animeopro.api.ApiClient;
import com.weldato.animeopro.api.response.CommonResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectFragment extends Fragment {


    /**
     * Argument key whose value prefills the email field in onCreateView.
     */
    private static final String EMAIL = "email";

    @BindView(R.id.editText_name)
    EditText passwordEditText;
    @BindView(R.id.editText_firstname)
    EditText emailEditText;
    @BindView(R.id.btn_connexion)
    ActionProcessButton btnConnexion;

    @BindView(R.id.textViewForgetPswd)
    TextView forgetpasswd;



    /**
     * Set from the host activity in onAttach; connect() calls it without a null check.
     */
    private OnConnectFragmentListener mListener;

    public ConnectFragment() {
    }

    /**
     * Locks or unlocks the button and both fields together, so the form can't be edited or sent
     * again while a login is pending.
     */
    private void blockButton(boolean block) {
        btnConnexion.setEnabled(!block);
        emailEditText.setEnabled(!block);
        passwordEditText.setEnabled(!block);
    }

    /**
     * The email format is checked first, then the password must be non-empty. Only when both pass
     * does it start the progress, lock the form and call askConnection. Example: a valid email
     * with an empty password shows the required-fields message and leaves the form enabled.
     */
    @OnClick(R.id.btn_connexion)
    void connect() {

        // check email valid
        boolean emailValid = Utils.isValidEmail(emailEditText.getText().toString());
        if (!emailValid) {
            Utils.displayAMessage(getActivity(),getString(R.string.authentication_bad_email_format));
        }

        // check password valid
        else if (passwordEditText.getText().toString().length() == 0)
        {
            Utils.displayAMessage(getActivity(), getString(R.string.generic_error_required_fields));
        } else {
            // A nonzero progress puts the button in its busy state; deblockButton() puts it back
            // to 0.
            btnConnexion.setProgress(1);
            blockButton(true);
            mListener.askConnection(emailEditText.getText().toString(),passwordEditText.getText().toString());
        }
    }

    /**
     * Reverses the lock set in connect(): it re-enables the form and resets the button progress to
     * 0.
     */
    public void deblockButton() {
        blockButton(false);
        btnConnexion.setProgress(0);
    }

    /**
     * Sends the reset request asynchronously, and every outcome, reply or failure, ends in exactly
     * one message.
     */
    private void requestPassword(String email) {
        // The answer may come after the user left the screen, so it is shown through the
        // application context rather than the fragment's.
        final Context context = requireContext().getApplicationContext();
        ApiClient.getApiService().resetPassword(email).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // isSuccessful() holds only for codes 200 to 299, and each listed code picks its
                // own string. Any other 2xx, for example 204, falls to the default internet
                // message.
                if (response.isSuccessful()){
                    switch (response.code()) {
                        case 200: {
                            Utils.displayAMessage(context, context.getString(R.string.authentication_reset_password_msg));
                        }
                        break;
                        case 202: {
                            Utils.displayAMessage(context, context.getString(R.string.authentication_reset_password_already_email));

                        }
                        break;
                        case 404: {
                            Utils.displayAMessage(context, context.getString(R.string.authentication_email_error));
                        }
                        break;
                        default:
                            Utils.displayAMessage(context, context.getString(R.string.internet_msg));
                            break;
                    }
                } else if (response.code() == 404){
                    Utils.displayAMessage(context, context.getString(R.string.authentication_email_error));
                }else{
                    Utils.displayAMessage(context, context.getString(R.string.generic_error_message));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // Reached when no HTTP reply arrives at all, such as a network error.
                Utils.displayAMessage(context, context.getString(R.string.internet_msg));
            }
        });
    }

    /**
     * Does nothing when the fragment has no activity. An invalid email keeps the dialog open so it
     * can be corrected. A valid one starts the request and closes the dialog at once, before any
     * reply arrives.
     */
    @OnClick(R.id.textViewForgetPswd)
    void forgetPassword() {
        if (getActivity() != null) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fragment_forgotten_password);

            // This local variable shadows the fragment's emailEditText field, so it reads the
            // dialog's input, not the login form's.
            final EditText emailEditText = dialog.findViewById(R.id.email_editText);
            Button button = dialog.findViewById(R.id.btn_send_email);
            button.setOnClickListener(view -> {
                String emailText = emailEditText.getText().toString();

                if (Utils.isValidEmail(emailText)) {
                    requestPassword(emailText);
                    dialog.dismiss();
                } else {
                    Utils.displayAMessage(getActivity(), getString(R.string.authentication_bad_email_format));
                }
            });

            dialog.show();
        }
    }

    /**
     * Fails at attach time if the host doesn't implement OnConnectFragmentListener, instead of
     * failing later when connect() uses mListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (OnConnectFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnConnectFragmentListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_connect, container, false);

        // Fills the @BindView fields and click handlers; the code below touches those views, so it
        // must run first.
        ButterKnife.bind(this, v);

        // prefill the email once the views are bound
        if (getArguments() != null) {
            String email = getArguments().getString(EMAIL);
            emailEditText.setText(email);

        }

        // Ok button
        btnConnexion.setColorScheme(R.color.grey_light, R.color.grey_blue,
                R.color.primary, R.color.grey_light);
        btnConnexion.setMode(ActionProcessButton.Mode.ENDLESS);

        return v;
    }

    /**
     * Implemented by the host activity; receives the email as userName, together with the
     * password, only after both pass validation.
     */
    public interface OnConnectFragmentListener {
        void askConnection(String userName, String password);
    }

}
