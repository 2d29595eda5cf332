/*
 * A four-step sign-up screen: step 1 takes an email, step 2 takes name, birthday, phone, address
 * and gender, step 3 takes a username, and step 4 takes a password and its repeat. The shared
 * stepIndex decides which step layout is visible and what the prev and next buttons do. Every
 * showLayoutStep method sets it. The validators show an inline error and jump back to the step of
 * the first field that fails. Steps 1 and 3 advance only after a server existence check reports
 * the email or username as free. Step 4 re-checks every field, registers, then logs in with the
 * new account, stores the login, posts a "LoginSuccess" event and finishes the activity.
 */
package com.selrifen.v5.ui.screen;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.LogUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Uses mContext, mParent and encryptedPreferences without declaring them, so they come from
 * BaseFragment. initVariables must have run before any network call, because it creates
 * networkOperator and progressDialog.
 */
public class RegisterScreen extends BaseFragment {
    /**
     * Passed to the CancelableCallback of the two existence checks and of register. The login
     * callback is built without it.
     */
    private static final String TAG = "RegisterScreen";

    private TextInputLayout inputLayoutEmail, inputLayoutPhone, inputLayoutFullname, inputLayoutBirthday,
                            inputLayoutAddress, inputLayoutUsername, inputLayoutPassword, inputLayoutRePassword, inputLayoutGender;
    private TextInputEditText editEmail, editPhone, editFullname, editBirthday, editAddress, editUsername, editPassword, editRePassword;

    private ScrollView layoutStep1, layoutStep2, layoutStep3, layoutStep4;
    private Button btnStep1, btnStep2, btnStep3, btnStep4;
    private ImageButton btnStepNext, btnStepPrev;
    private ImageButton btnClose;
    /**
     * Holds 1 to 4, and only the showLayoutStep methods assign it. onCreateView re-shows whatever
     * step it holds, so a recreated view on the same instance reopens at that step instead of step
     * 1.
     */
    private int stepIndex = 1;

    private LinearLayout viewEmailError, viewUsernameError, viewPasswordError, viewRepasswordError, viewFullnameError,
                        viewBirthdayError, viewPhoneError, viewAddressError;

    private TextView tvEmailError, tvUsernameError, tvPasswordError, tvRepasswordError, tvFullnameError,
                        tvBirthdayError, tvPhoneError, tvAddressError;

    private ImageView iconValidatePassword1, iconValidatePassword2;

    /**
     * Stay 0 until the date picker reports a date (the month 0-based). The birthday age check
     * compares against them, not against the field text.
     */
    private int lastSelectedYear, lastSelectedMonth, lastSelectedDay;
    /**
     * Gender labels in spinner order. The spinner position indexes straight into this list.
     */
    private List<String> list;
    private Spinner spinnerGender;
    /**
     * The label last reported by the spinner, not an index. It stays null until the spinner
     * reports a selection, and register sends it as it stands.
     */
    String gender;

    /**
     * Handed to Util.saveUserInfoLoginSuccess when a login succeeds. login() sets it again before
     * each request.
     */
    private String loginType = "login_appota";

    // sharepreference
    private int firstLogin;

    private NetworkOperator networkOperator;
    /**
     * Made non-cancelable in initVariables, so the user cannot dismiss it while a request is
     * running. Every callback path dismisses it.
     */
    private ProgressDialog progressDialog;


    /**
     * Records the close event before finishing the host activity.
     */
    private View.OnClickListener onClickListenerBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracking.getInstance().init(mContext).trackEvent("register_close");
            getActivity().finish();
        }
    };

    public static RegisterScreen newInstance() {
        return new RegisterScreen();
    }

    @Override
    public void initVariables() {
        // Reads the stored value with 0 as the default when the key is absent.
        firstLogin = encryptedPreferences.getInt("firstLogin", 0);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext);
        // Non-cancelable: the back key does not close the dialog, so the screen stays blocked
        // until the request's callback dismisses it.
        progressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        mParent = inflater.inflate(R.layout.com_gamota_fragment_register, container, false);
        ButterKnife.bind(this, mParent);
        /*
         * State Views
         * */
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_edit_email);
        inputLayoutEmail = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_email);
        editPhone = ButterKnife.findById(mParent, R.id.com_gamota_edit_phone);
        inputLayoutPhone= ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_phone);
        editFullname = ButterKnife.findById(mParent, R.id.com_gamota_edit_fullname);
        inputLayoutFullname = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_fullname);
        editBirthday = ButterKnife.findById(mParent, R.id.com_gamota_edit_birthday);
        inputLayoutBirthday = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_birthday);
        editAddress = ButterKnife.findById(mParent, R.id.com_gamota_edit_address);
        inputLayoutAddress = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_address);
        editUsername = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
        inputLayoutUsername = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_username);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        inputLayoutPassword = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_password);
        editRePassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_repassword);
        inputLayoutRePassword = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_repassword);
        inputLayoutGender = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_gender);

        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btn_close);
        layoutStep1 = ButterKnife.findById(mParent, R.id.com_gamota_layout_step1);
        layoutStep2 = ButterKnife.findById(mParent, R.id.com_gamota_layout_step2);
        layoutStep3 = ButterKnife.findById(mParent, R.id.com_gamota_layout_step3);
        layoutStep4 = ButterKnife.findById(mParent, R.id.com_gamota_layout_step4);
        btnStep1 = ButterKnife.findById(mParent, R.id.com_gamota_button_step_1);
        btnStep2 = ButterKnife.findById(mParent, R.id.com_gamota_button_step_2);
        btnStep3 = ButterKnife.findById(mParent, R.id.com_gamota_button_step_3);
        btnStep4 = ButterKnife.findById(mParent, R.id.com_gamota_button_step_4);
        btnStepNext = ButterKnife.findById(mParent, R.id.com_gamota_btn_step_next);
        btnStepPrev = ButterKnife.findById(mParent, R.id.com_gamota_btn_step_prev);

        viewEmailError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_email_error);
        tvEmailError = ButterKnife.findById(mParent, R.id.com_gamota_input_email_text_error);
        viewFullnameError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_fullname_error);
        tvFullnameError = ButterKnife.findById(mParent, R.id.com_gamota_input_fullname_text_error);
        viewBirthdayError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_birthday_error);
        tvBirthdayError = ButterKnife.findById(mParent, R.id.com_gamota_input_birthday_text_error);
        viewPhoneError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_phone_error);
        tvPhoneError = ButterKnife.findById(mParent, R.id.com_gamota_input_phone_text_error);
        viewAddressError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_address_error);
        tvAddressError = ButterKnife.findById(mParent, R.id.com_gamota_input_address_text_error);
        viewUsernameError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_username_error);
        tvUsernameError = ButterKnife.findById(mParent, R.id.com_gamota_input_username_text_error);
        viewPasswordError= ButterKnife.findById(mParent, R.id.com_gamota_input_view_password_error);
        tvPasswordError = ButterKnife.findById(mParent, R.id.com_gamota_input_password_text_error);
        viewRepasswordError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_repassword_error);
        tvRepasswordError = ButterKnife.findById(mParent, R.id.com_gamota_input_repassword_text_error);

        iconValidatePassword1 = ButterKnife.findById(mParent, R.id.com_gamota_validate_password_icon1);
        iconValidatePassword2 = ButterKnife.findById(mParent, R.id.com_gamota_validate_password_icon2);

        Tracking.getInstance().init(mContext).trackEvent("register_show");

        // A fresh instance holds 1, so it opens on the email step. Any other value re-shows that
        // step's layout and button states.
        switch (stepIndex) {
            case 1:
                showLayoutStep1();
                break;
            case 2:
                showLayoutStep2();
                break;
            case 3:
                showLayoutStep3();
                break;
            case 4:
                showLayoutStep4();
                break;
        }

        // Bắt sự kiện khi nhấn vào birthday
        editBirthday.setShowSoftInputOnFocus(false);
        editBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDate();
            }
        });
        // add data spinner gender
        inputGender();
        // setup input focus events
        inputFocus(editEmail, inputLayoutEmail,false);
        inputFocus(editFullname, inputLayoutFullname, false);
        inputFocus(editBirthday, inputLayoutBirthday, true);
        inputFocus(editAddress, inputLayoutAddress, false);
        inputFocus(editPhone, inputLayoutPhone, false);
        inputFocus(editUsername, inputLayoutUsername, false);
        inputFocus(editPassword, inputLayoutPassword, false);
        inputFocus(editRePassword, inputLayoutRePassword, false);

        // Moves back one step without validating anything. On step 1 the default branch does
        // nothing, and that step hides the button anyway.
        btnStepPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (stepIndex) {
                    case 2: {
                        showLayoutStep1();
                        break;
                    }
                    case 3: {
                        showLayoutStep2();
                        break;
                    }
                    case 4: {
                        showLayoutStep3();
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // Steps 1 and 3 never advance here directly. They start a server check, and its callback
        // calls showLayoutStep2 or showLayoutStep4 if the value is free. Step 2 advances as soon
        // as its four fields pass.
        btnStepNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (stepIndex) {
                    case 1: {
                        if(isValidateEmail()) {
                            checkUserExistByEmail(editEmail.getText().toString());
                        }
                        break;
                    }
                    case 2: {
                        // The && chain stops at the first failure. Each validator moves to its
                        // step, focuses its field and shows its error, so only the first bad field
                        // is reported. Fields after it keep any error they showed before.
                        if(isValidateFullname() && isValidateBirthday() && isValidatePhone() && isValidateAddress()) {
                            showLayoutStep3();
                        }
                        break;
                    }
                    case 3: {
                        if(isValidateUsername()) {
                            checkUserExistByUsername(editUsername.getText().toString());
                        }
                        break;
                    }
                    case 4: {
                        // Every field is re-checked before registering, because the user may have
                        // gone back with prev and changed earlier steps. A failure on an earlier
                        // field jumps to that field's step instead of registering.
                        if(isValidateEmail() && isValidateFullname() && isValidateBirthday() && isValidatePhone() && isValidateAddress()
                                && isValidateUsername() && isValidPassword() && isValidateRePassword()) {
                            register();
                        }
                        break;
                    }
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        return mParent;
    }

    /**
     * Does nothing once the fragment is detached and getActivity() returns null.
     */
    private void close() {
        try {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each showLayoutStep method shows only its own layout and marks only its own step indicator
     * as active. The close button appears only on step 1 and the prev button only on steps 2 to 4.
     */
    private void showLayoutStep1() {
        stepIndex = 1;
        layoutStep1.setVisibility(View.VISIBLE);
        layoutStep2.setVisibility(View.GONE);
        layoutStep3.setVisibility(View.GONE);
        layoutStep4.setVisibility(View.GONE);
        btnStepPrev.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
        btnStep1.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step_active));
        btnStep2.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        btnStep3.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        btnStep4.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        // Resets only the look of the next button; its click listener stays active. Only the
        // password watchers in inputFocus switch it to the active look.
        buttonNext(false);
    }

    private void showLayoutStep2() {
        stepIndex = 2;
        layoutStep1.setVisibility(View.GONE);
        layoutStep2.setVisibility(View.VISIBLE);
        layoutStep3.setVisibility(View.GONE);
        layoutStep4.setVisibility(View.GONE);
        btnStepPrev.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.GONE);
        btnStep1.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        btnStep2.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step_active));
        btnStep3.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        btnStep4.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        buttonNext(false);
    }

    private void showLayoutStep3() {
        stepIndex = 3;
        layoutStep1.setVisibility(View.GONE);
        layoutStep2.setVisibility(View.GONE);
        layoutStep3.setVisibility(View.VISIBLE);
        layoutStep4.setVisibility(View.GONE);
        btnStepPrev.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.GONE);
        btnStep1.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        btnStep2.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        btnStep3.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step_active));
        btnStep4.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        buttonNext(false);
    }

    private void showLayoutStep4() {
        stepIndex = 4;
        layoutStep1.setVisibility(View.GONE);
        layoutStep2.setVisibility(View.GONE);
        layoutStep3.setVisibility(View.GONE);
        layoutStep4.setVisibility(View.VISIBLE);
        btnStepPrev.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.GONE);
        btnStep1.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        btnStep2.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        btnStep3.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
        btnStep4.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step_active));
        buttonNext(false);
    }

    /**
     * Fills the spinner with two labels from string resources, so the gender value sent to the
     * server is whatever text those resources hold.
     */
    private void inputGender() {
        list = new ArrayList<>();
        list.add(Util.getStringFromResource(getContext(), R.string.com_gamota_register_step2_label_gender_man));
        list.add(Util.getStringFromResource(getContext(), R.string.com_gamota_register_step2_label_gender_woman));
        spinnerGender = ButterKnife.findById(mParent,R.id.com_gamota_spiner_gender);
        ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.com_gamota_gender_spinner_item,list);
        spinnerGender.setAdapter(adapter);
        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                gender = list.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Wires three listeners onto one field. The focus listener changes the label padding, opens
     * the date picker and clears password fields. The text watcher validates on every keystroke.
     * The editor listener makes the Done key act like the next button for the last field of each
     * step.
     */
    private void inputFocus(final TextInputEditText editText, final TextInputLayout inputLayout, final boolean isDatePicker) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if(!focused) {
                    // Only an empty field drops its top padding to 0dp on blur. A filled field
                    // keeps the 8dp it got on focus.
                    if (editText.getText().toString().length() == 0) {
                        inputLayout.setPadding(Util.convertDPToPixels(mContext, 12),
                                Util.convertDPToPixels(mContext, 0),
                                Util.convertDPToPixels(mContext, 12),
                                Util.convertDPToPixels(mContext, 5));
                    }
                } else {
                    inputLayout.setPadding(Util.convertDPToPixels(mContext, 12),
                            Util.convertDPToPixels(mContext, 8),
                            Util.convertDPToPixels(mContext, 12),
                            Util.convertDPToPixels(mContext, 5));
                    if (isDatePicker)
                        selectDate();
                    // Focusing either password field wipes its text, so every return to one means
                    // typing it again. The clear also fires the text watcher below with empty
                    // text.
                    if (editText == editPassword) editPassword.setText("");
                    if (editText == editRePassword) editRePassword.setText("");
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Live checks call the full validators. A bad email calls showLayoutStep1 and
                // requests focus on each keystroke, which changes nothing visible while the user
                // is already typing on step 1.
                if(editText == editEmail) {
                    isValidateEmail();
                }
                if(editText == editUsername) {
                    isValidateUsername();
                }
                if(editText == editPassword) {
                    // The first indicator needs at least 6 characters. The second needs
                    // isValidInput to pass and no whitespace, so "abc12!" lights both while "abc
                    // 12!" lights only the first.
                    if(editPassword.getText().toString().length() >= 6) {
                        iconValidatePassword1.setImageResource(R.drawable.com_gamota_icon_password_recomment);
                    } else {
                        iconValidatePassword1.setImageResource(R.drawable.com_gamota_register_icon_validate_password);
                    }
                    Pattern characterSequencePattern = Pattern.compile("\\s");
                    Matcher matcher = characterSequencePattern.matcher(editPassword.getText().toString());
                    if(isValidInput(editPassword.getText().toString()) && !matcher.find()) {
                        iconValidatePassword2.setImageResource(R.drawable.com_gamota_icon_password_recomment);
                    } else {
                        iconValidatePassword2.setImageResource(R.drawable.com_gamota_register_icon_validate_password);
                    }
                    // Updates the next button only once the repeat field has text. It uses
                    // isValidRePassword, which shows or hides the mismatch error without changing
                    // step or focus, so typing the password does not pull focus to the repeat
                    // field.
                    if(editRePassword.getText().toString().length() > 0) {
                        if(isValidRePassword() && isValidPassword()) {
                            buttonNext(true);
                        } else {
                            buttonNext(false);
                        }
                    }
                }
                if(editText == editRePassword) {

                    // Here isValidateRePassword is used. On a mismatch it calls showLayoutStep4
                    // and focuses the repeat field, which leaves things in place while the user is
                    // typing in that field. Example: with password "abc12!", typing "abc" shows
                    // the mismatch error and keeps next inactive, and typing "abc12!" turns it
                    // active.
                    if(editPassword.getText().toString().length() > 0) {
                        if(isValidateRePassword() && isValidPassword() ) {
                            buttonNext(true);
                        } else {
                            buttonNext(false);
                        }
                    }
                 }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning true consumes every Done action, including those from fields with no
                // branch, so they get no default handling. Other editor actions return false and
                // fall through to the platform.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if(editText == editEmail) {
                        hideKeyboard(textView);
                        if(isValidateEmail()) {
                            checkUserExistByEmail(editEmail.getText().toString());
                        }
                    }
                    // Address is the last field of step 2, so Done there runs the same four checks
                    // the next button uses on step 2.
                    if(editText == editAddress) {
                        hideKeyboard(textView);
                        if(isValidateFullname() && isValidateBirthday() && isValidatePhone() && isValidateAddress()) {
                            showLayoutStep3();
                        }
                    }
                    if(editText == editUsername) {
                        hideKeyboard(textView);
                        if(isValidateUsername()) {
                            checkUserExistByUsername(editUsername.getText().toString());
                        }
                    }
                    if(editText == editRePassword) {
                        hideKeyboard(textView);
                        if(isValidateEmail() && isValidateFullname() && isValidateBirthday() && isValidatePhone() && isValidateAddress()
                                && isValidateUsername() && isValidPassword() && isValidateRePassword()) {
                            register();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void hideKeyboard(TextView textView) {
        // Looks up the input method service through the activity, so a detached fragment with no
        // activity cannot hide the keyboard this way.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }

    /**
     * The picker opens on today's date and does not restrict the range. A chosen date overwrites
     * the field and the lastSelected date together.
     */
    private void selectDate() {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is 0-based, hence the +1. Day and month are not zero-padded,
                // so the 5th of March of a given year becomes "5/3/" followed by that year. This
                // text is what register sends as the birthday.
                editBirthday.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                lastSelectedYear = year;
                lastSelectedMonth = monthOfYear;
                lastSelectedDay = dayOfMonth;
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Changes only the image and background of the next button, as a hint that the form looks
     * complete. Clicks are handled the same either way.
     */
    private void buttonNext(boolean isActive) {
        if(isActive) {
            btnStepNext.setImageResource(R.drawable.com_gamota_register_arrow_right);
            btnStepNext.setBackgroundResource(R.drawable.com_gamota_register_button_next_background_active);
        } else {
            btnStepNext.setImageResource(R.drawable.com_gamota_icon_step_next);
            btnStepNext.setBackgroundResource(R.drawable.com_gamota_register_button_next_background);
        }
    }

    /**
     * Each field validator follows one pattern. On failure it shows the field's step, makes the
     * field focusable in touch mode, focuses it, shows the message and returns false. On success
     * it hides that field's error view.
     */
    private boolean isValidateFullname() {
        if (TextUtils.isEmpty(editFullname.getText().toString())) {
            showLayoutStep2();
            editFullname.setFocusableInTouchMode(true);
            editFullname.requestFocus();
            showInputError(viewFullnameError, tvFullnameError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_fullname));
            return false;
        }
        hideInputError(viewFullnameError);
        return true;
    }

    private boolean isValidateBirthday() {
        // The first check looks at the field text only; the age check after it uses the stored
        // picker values.
        if (TextUtils.isEmpty(editBirthday.getText().toString())) {
            showLayoutStep2();
            editBirthday.setFocusableInTouchMode(true);
            editBirthday.requestFocus();
            showInputError(viewBirthdayError, tvBirthdayError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_birthday));
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Whole years: one less than the years between while this year's birthday is still to
        // come. While no date is picked, the age is always 18 or more.
        int age = year - lastSelectedYear;
        // Example: a date picked in a year 18 before the current one, in this month but five days
        // later than today, gives 18 and then 17 here. Check fails with the second birthday
        // message. The same date five days earlier than today stays 18 and passes.
        if (now.get(Calendar.MONTH) < lastSelectedMonth
                || now.get(Calendar.MONTH) == lastSelectedMonth && now.get(Calendar.DAY_OF_MONTH) < lastSelectedDay) {
            age--;
        }
        if(age < 18) {
            showLayoutStep2();
            editBirthday.setFocusableInTouchMode(true);
            editBirthday.requestFocus();
            showInputError(viewBirthdayError, tvBirthdayError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_birthday2));
            return false;
        }
        hideInputError(viewBirthdayError);
        return true;
    }

    /**
     * Only emptiness is checked; any non-empty text is accepted as a phone number.
     */
    private boolean isValidatePhone() {
        if (TextUtils.isEmpty(editPhone.getText().toString())) {
            showLayoutStep2();
            editPhone.setFocusableInTouchMode(true);
            editPhone.requestFocus();
            showInputError(viewPhoneError, tvPhoneError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_phone));
            return false;
        }
        hideInputError(viewPhoneError);
        return true;
    }

    private boolean isValidateAddress() {
        if (TextUtils.isEmpty(editAddress.getText().toString())) {
            showLayoutStep2();
            editAddress.setFocusableInTouchMode(true);
            editAddress.requestFocus();
            showInputError(viewAddressError, tvAddressError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_address));
            return false;
        }
        hideInputError(viewAddressError);
        return true;
    }

    /**
     * The checks run in a fixed order: empty, shorter than 6 characters, contains whitespace, then
     * contains anything besides ASCII letters, digits, underscore or dot. Each input gets the
     * first message that applies. "ab cdefg" gets the whitespace message, not the
     * invalid-characters one.
     */
    private boolean isValidateUsername() {
        if (TextUtils.isEmpty(editUsername.getText().toString())) {
            showLayoutStep3();
            editUsername.setFocusableInTouchMode(true);
            editUsername.requestFocus();
            showInputError(viewUsernameError, tvUsernameError, Util.getStringFromResource(getContext(), R.string.com_gamota_username_empty));
            return false;
        }
        if(editUsername.getText().toString().length() < 6) {
            showLayoutStep3();
            editUsername.setFocusableInTouchMode(true);
            editUsername.requestFocus();
            showInputError(viewUsernameError, tvUsernameError, Util.getStringFromResource(getContext(), R.string.username_characters));
            return false;
        }
        Pattern characterSequencePattern = Pattern.compile("\\s");
        Matcher matcher = characterSequencePattern.matcher(editUsername.getText().toString());
        if(matcher.find()) {
            showLayoutStep3();
            editUsername.setFocusableInTouchMode(true);
            editUsername.requestFocus();
            showInputError(viewUsernameError, tvUsernameError, Util.getStringFromResource(getContext(), R.string.username_contain_white_space));
            return false;
        }
        // The * lets the empty string match, but emptiness and length are rejected above. Example:
        // "user-12" fails here because of the hyphen.
        if(!editUsername.getText().toString().matches("^[a-zA-Z0-9_.]*$")) {
            showLayoutStep3();
            editUsername.setFocusableInTouchMode(true);
            editUsername.requestFocus();
            showInputError(viewUsernameError, tvUsernameError, Util.getStringFromResource(getContext(), R.string.username_invalid));
            return false;
        }
        hideInputError(viewUsernameError);
        return true;
    }

    private boolean isValidateEmail() {
        if (TextUtils.isEmpty(editEmail.getText().toString())) {
            showLayoutStep1();
            editEmail.setFocusableInTouchMode(true);
            editEmail.requestFocus();
            showInputError(viewEmailError, tvEmailError, Util.getStringFromResource(getContext(), R.string.email_empty));
            return false;
        }
        // Uses the platform's email pattern from android.util.Patterns, so acceptance follows that
        // pattern rather than a rule written here.
        if (!Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches()) {
            showLayoutStep1();
            editEmail.setFocusableInTouchMode(true);
            editEmail.requestFocus();
            showInputError(viewEmailError, tvEmailError, Util.getStringFromResource(getContext(), R.string.email_invalid));
            return false;
        }
        hideInputError(viewEmailError);
        return true;
    }

    /**
     * A pure check with no UI side effects, so the text watchers can call it on every keystroke.
     * Example: "abc1!" fails only on length (5 characters), and "abc12!" passes.
     */
    private boolean isValidPassword() {
        Pattern characterSequencePattern = Pattern.compile("\\s");
        Matcher matcher = characterSequencePattern.matcher(editPassword.getText().toString());
        if(isValidInput(editPassword.getText().toString()) && !matcher.find()) {
            if(editPassword.getText().toString().length() >= 6) {
                return true;
            }
        }
        return false;
    }

    private boolean isValidInput(String string) {
        // Three lookaheads require at least one ASCII letter, one digit and one of the symbols
        // @#$%^&+=! anywhere in the string. Any other characters are also allowed. "Pass1#"
        // matches, and "Pass12" fails for lacking a listed symbol. The regex is compiled on every
        // call.
        String regex = "^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[@#$%^&+=!]).*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    /**
     * Same comparison as isValidateRePassword but without changing step or focus. The watcher uses
     * it while the user types in the first password field.
     */
    private boolean isValidRePassword() {
        boolean isComparePassword = editPassword.getText().toString().equals(editRePassword.getText().toString());
        if (!isComparePassword) {
            showInputError(viewRepasswordError, tvRepasswordError, Util.getStringFromResource(getContext(), R.string.password_not_match));
            return false;
        }
        hideInputError(viewRepasswordError);
        return true;
    }

    /**
     * Besides the mismatch error, it moves to step 4 and focuses the repeat field. Step 4's full
     * check and the repeat field's watcher both rely on it.
     */
    private boolean isValidateRePassword() {
        boolean isComparePassword = editRePassword.getText().toString().equals(editPassword.getText().toString());
        if (!isComparePassword) {
            showLayoutStep4();
            editRePassword.setFocusableInTouchMode(true);
            editRePassword.requestFocus();
            showInputError(viewRepasswordError, tvRepasswordError, Util.getStringFromResource(getContext(), R.string.password_not_match));
            return false;
        }
        hideInputError(viewRepasswordError);
        return true;
    }

    private void hideInputError(LinearLayout viewError) {
        viewError.setVisibility(View.GONE);
    }

    private void showInputError(LinearLayout viewError, TextView textView, String message) {
        viewError.setVisibility(View.VISIBLE);
        textView.setText(message);
    }

    /**
     * Does nothing but show the generic error toast when offline. Otherwise it blocks the screen
     * with the progress dialog until the callback dismisses it.
     */
    private void checkUserExistByEmail(String email) {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }
        showDialog();
        networkOperator.checkUserExistByEmail(email, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject json = JsonUtil.getResponseData(response);
                if (json != null)
                    try {
                        // Step 2 opens only when error_code is 0, "data" is present and user_exist
                        // is false. A non-zero code, a missing "data" or a null response body
                        // leaves the user on step 1 with no message. A JSON exception is only
                        // printed.
                        if (json.getInt("error_code") == 0) {
                            if (json.has("data")) {
                                JSONObject result = json.getJSONObject("data");
                                LogUtil.log("checkUserExist", result);
                                if (result.getBoolean("user_exist")) {
                                    showInputError(viewEmailError, tvEmailError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_email_exists));
                                } else {
                                    showLayoutStep2();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }
            @Override
            public void onFailure(Throwable t) {
                dimissDialog();
                t.printStackTrace();
            }
        });
    }

    /**
     * Works like checkUserExistByEmail for step 3. A free username opens step 4, and a taken one
     * shows the username error and stays.
     */
    private void checkUserExistByUsername(String username) {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }
        showDialog();
        networkOperator.checkUserExistByUsername(username, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject json = JsonUtil.getResponseData(response);
                if (json != null)
                    try {
                        if (json.getInt("error_code") == 0) {
                            if (json.has("data")) {
                                JSONObject result = json.getJSONObject("data");
                                LogUtil.log("checkUserExist", result);
                                if (result.getBoolean("user_exist")) {
                                    showInputError(viewUsernameError, tvUsernameError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_username_exists));
                                } else {
                                    showLayoutStep4();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }
            @Override
            public void onFailure(Throwable t) {
                // As with the email check, a failure leaves the user on step 3 with no message
                // beyond the closed dialog.
                dimissDialog();
                t.printStackTrace();
            }
        });
    }


    /**
     * Field values are read when the request starts, and gender goes out as the current spinner
     * label. The progress dialog blocks further taps until the callback, so one registration is in
     * flight at a time.
     */
    private void register() {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }
        showDialog();
        String username = editUsername.getText().toString();
        String password = editPassword.getText().toString();
        String email = editEmail.getText().toString();
        String fullname = editFullname.getText().toString();
        String birthday = editBirthday.getText().toString();
        String address = editAddress.getText().toString();
        String phone = editPhone.getText().toString();
       networkOperator.register(username, password, email, fullname, birthday, gender, address, phone, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject json = JsonUtil.getResponseData(response);
                if (json != null) {
                    try {
                        if (json.getInt("error_code") == 0) {
                            // Reads the account from the "data" object when the response has one,
                            // otherwise from the top-level object.
                            json = json.has("data") ? json.getJSONObject("data") : json;
                            Tracking.getInstance().init(mContext).trackEvent("sign_up");
                            // Logs in with the username the server returns, not the one typed. The
                            // password is read from the field again when this callback runs.
                            login(json.getString("username"), editPassword.getText().toString());
                        } else {
                            // A non-zero error_code shows the server's own message. A missing
                            // "message" throws, and the catch below shows the generic toast
                            // instead.
                            showErrorWithMessage(json.getString("message"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                dimissDialog();
                t.printStackTrace();
                showErrorDefault();
            }
        });

    }

    /**
     * Runs right after a successful register. Unlike the other requests, being offline here shows
     * an error dialog rather than a toast.
     */
    private void login(String username, String password) {
        if (!Util.isNetworkConnected(mContext)) {
            ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.no_network_connection));
            return;
        }
        showDialog();
        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject json = JsonUtil.getResponseData(response);
                if (json != null)
                    try {
                        if (json.getInt("error_code") == 0) {
                            json = json.has("data") ? json.getJSONObject("data") : json;
                            // loginSuccess can throw JSONException from the save; the catch below
                            // turns that into the generic toast, and the activity is not finished.
                            loginSuccess(json);
                        } else {
                            showErrorWithMessage(json.getString("message"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showErrorDefault();
                    }
            }

            @Override
            public void onFailure(Throwable t) {
                dimissDialog();
                t.printStackTrace();
                showErrorDefault();
            }
        });
    }

    /**
     * Stores the login first and then posts the event built from encryptedPreferences, so the
     * event comes after the save. finish() is reached only if both succeed.
     */
    private void loginSuccess(JSONObject result) throws JSONException {
        Util.saveUserInfoLoginSuccess(encryptedPreferences, loginType, result, getActivity());
        EventBus.getDefault().post(Util.createLoginResult(getActivity(), encryptedPreferences), "LoginSuccess");
        getActivity().finish();
    }

    /**
     * Skips show() when the dialog is already visible, so nested calls such as register followed
     * by login do not stack dialogs.
     */
    private void showDialog() {
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Safe to call from every callback path, because it does nothing when the dialog is not
     * showing.
     */
    private void dimissDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Generic failure toast, used when offline, on transport failures and on unreadable responses.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(getContext(), R.string.com_gamota_error));
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }

    /**
     * Left empty: this screen loads nothing up front, and the server is contacted only from the
     * step buttons.
     */
    @Override
    public void loadData() {

    }
}
