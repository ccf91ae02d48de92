/*
 * Builds each screen at runtime by appending views to one vertical layout, in the order the show
 * methods add them. Every server call goes through HYGameWebApi with a ReplyOnUiThread callback.
 * That callback moves the reply to the UI thread, and replyOrShowError turns it into JSON or shows
 * a toast and yields null. Each screen's onReply acts only on non-null JSON. A typed login and a
 * login from a saved account both end in one method, which stores the account, records policy
 * consent and reports to the game's callback before closing.
 */
package com.nordevik.views.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGamePolicyController;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The SDK's screens over the game, chosen by FUNCTION_CODE: 1 login, 9 saved accounts, 7 pay, 8
 * real-name check. They are built in code, so that a game that takes the jar gets them whole.
 */
public class ContainerActivity extends Activity {

    /**
     * Each pair maps the JSON key sent to the pay endpoint to the intent extra it is read from;
     * the keys are put in this order.
     */
    private static final String[][] PAY_FIELDS = {
            {"order_no", "HYGame_Order_Id"}, {"product_name", "HYGame_Product_Name"},
            {"product_id", "HYGame_Product_Id"}, {"price", "HYGame_Product_Price"},
            {"user_id", "HYGame_User_Id"}, {"access_token", "HYGame_AccessToken"},
            {"extra_params", "HYGame_Product_Extends"}, {"server_id", "HYGame_Server_Id"},
            {"role_id", "HYGame_Role_Id"}, {"role_level", "HYGame_Role_Level"}};

    /**
     * Every add helper appends here, so the order of the calls is the order on screen.
     */
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not scaled by density.
        layout.setPadding(48, 48, 48, 48);
        setContentView(layout);

        // The intent must carry extras, because bundle is used unchecked; a missing FUNCTION_CODE
        // reads as 0, and 0 or any unknown code matches no case, leaving an empty screen.
        Bundle bundle = getIntent().getExtras();
        switch (bundle.getInt("FUNCTION_CODE")) {
            case 1:
                showLoginView();
                break;
            case 7:
                showPayView(bundle);
                break;
            case 8:
                showShiMingRenZhengView(bundle);
                break;
            case 9:
                showSavedUserView();
                break;
        }
    }

    // 账号登录
    private void showLoginView() {
        final EditText account = addEditText("Account");
        final EditText password = addEditText("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Read once when the screen is built; a later change to the flag does not affect an open
        // screen.
        final boolean askAgreement = HYGameImp.instance().getUserAgreementFlag();
        final CheckBox agreement = new CheckBox(this);
        if (askAgreement) {
            agreement.setText("I agree to the user agreement and the privacy policy");
            // Pre-checked if the policy was agreed before or the game asks for a checked default.
            agreement.setChecked(HYGamePolicyController.instance().getPolicyStatus(this)
                    || HYGameImp.instance().getDefaultCheckedStatus());
            layout.addView(agreement);
            addPageLink("User agreement", HYGameImp.instance().getUserAgreementUrl());
            addPageLink("Privacy policy", HYGameImp.instance().getPrivacyUrl());
        }
        addButton("Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getText().toString();
                String pwd = password.getText().toString();
                // Empty fields are checked before the agreement, so they are reported first even
                // when the box is unchecked.
                if (name.isEmpty() || pwd.isEmpty()) {
                    showMessage("Please enter the account and the password");
                } else if (askAgreement && !agreement.isChecked()) {
                    showMessage("Please agree to the user agreement and the privacy policy");
                } else {
                    login(name, pwd);
                }
            }
        });
    }

    // 已保存的账号
    private void showSavedUserView() {
        // A null list still leaves the Switch account button.
        List<HYGameUserInfo> users = UserDBManager.getInstance().getAllUserInfo();
        if (users != null) {
            for (final HYGameUserInfo user : users) {
                addButton(user.getUsername(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Signs in again with the stored password, through the same path as a
                        // typed login.
                        login(user.getUsername(), user.getPassword());
                    }
                });
            }
        }
        addButton("Switch account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen opens as a new activity and this one finishes, so Back does not
                // return to the account list.
                Intent intent = new Intent(ContainerActivity.this, ContainerActivity.class);
                intent.putExtra("FUNCTION_CODE", 1);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Signs in at the server; on success the account is saved, the policy counts as agreed, and the
     * game gets the user id and access token.
     */
    private void login(final String name, final String pwd) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", name);
            params.put("password", pwd);
            params.put("app_id", HYGameImp.instance().getAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a failed reply the screen stays open and replyOrShowError has already shown why. Any
        // JSON without an error key counts as success, and a missing user_id or access_token
        // reaches the game as an empty string through optString.
        HYGameWebApi.getInstance().nordevikLogin(params, new ReplyOnUiThread() {
            @Override
            void onReply(JSONObject json, String res) {
                if (json != null) {
                    // The password is saved as typed, whether it came from the form or from the
                    // saved list.
                    UserDBManager.getInstance().addNormalUserInfo(name, pwd, "0", "0", "0", "0");
                    HYGamePolicyController.instance().savePolicyStatus(ContainerActivity.this, true);
                    HYGameImp.instance().getHYGameCb().onLoginSuccess(json.optString("user_id"), json.optString("access_token"));
                    finish();
                }
            }
        });
    }

    // 充值
    private void showPayView(final Bundle bundle) {
        // Name and price are the caller's intent extras, shown as plain text.
        addText(bundle.getString("HYGame_Product_Name"));
        addText(bundle.getString("HYGame_Product_Price"));
        addButton("Pay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();
                try {
                    // A JSONException stops the copy at the field that raised it, so later fields
                    // are left out.
                    for (String[] field : PAY_FIELDS) {
                        params.put(field[0], bundle.getString(field[1]));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HYGameWebApi.getInstance().nordevikPay(params, new ReplyOnUiThread() {
                    @Override
                    void onReply(JSONObject json, String res) {
                        // Only a readable reply without an error closes the pay screen; on failure
                        // it stays open for another try.
                        if (json != null) {
                            showMessage("Order " + json.optString("order_no") + ": " + json.optString("status"));
                            finish();
                        }
                    }
                });
            }
        });
    }

    // 实名认证
    private void showShiMingRenZhengView(final Bundle bundle) {
        final EditText realName = addEditText("Real name");
        final EditText idNumber = addEditText("ID number");
        addButton("Submit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so a field of spaces passes.
                if (realName.getText().length() == 0 || idNumber.getText().length() == 0) {
                    showMessage("Please enter the real name and the ID number");
                    return;
                }
                JSONObject params = new JSONObject();
                try {
                    params.put("access_token", bundle.getString("HYGame_AccessToken"));
                    // getInt gives 0 when the caller set no flag extra.
                    params.put("flag", bundle.getInt("HYGame_Identify_Flag"));
                    params.put("real_name", realName.getText().toString());
                    params.put("id_number", idNumber.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HYGameWebApi.getInstance().nordevikIdentify(params, new ReplyOnUiThread() {
                    @Override
                    void onReply(JSONObject json, String res) {
                        // Success means the reply parsed as JSON without an error key. The
                        // real-name callback gets res raw, null when the server could not be
                        // reached, so it hears of failures too; only success closes the screen
                        // with RESULT_OK.
                        boolean success = json != null;
                        HYGameImp.instance().getHYGameSmrzCb().onSmrzResult(success, res);
                        if (success) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands a reply to onReply on the UI thread: as JSON, or null after showing why it failed (the
     * server's "error", or no answer).
     */
    private abstract class ReplyOnUiThread implements HYGameWebResult {
        /**
         * json is null on any failure; res is the raw body, or null if no reply came.
         */
        abstract void onReply(JSONObject json, String res);

        @Override
        public void result(final String res) {
            // result is called on HYGameWebApi's worker thread, so toasts and view changes must be
            // posted to the UI thread here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onReply(replyOrShowError(res), res);
                }
            });
        }
    }

    /**
     * Checks in order: no reply, unreadable JSON, then an error key. For example, {"error":"wrong
     * password"} shows wrong password and returns null, while {"user_id":"7"} is returned as is.
     */
    private JSONObject replyOrShowError(String res) {
        try {
            if (res == null) {
                showMessage("The server can't be reached");
                return null;
            }
            JSONObject json = new JSONObject(res);
            if (json.has("error")) {
                showMessage(json.getString("error"));
                return null;
            }
            return json;
        } catch (JSONException e) {
            showMessage("The server's answer can't be read");
            return null;
        }
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private EditText addEditText(String hint) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        // Single line, so Enter does not put a newline into an account or ID.
        editText.setSingleLine(true);
        layout.addView(editText);
        return editText;
    }

    private void addText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        layout.addView(textView);
    }

    private void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    /**
     * A null URL adds no button, so that link does not appear.
     */
    private void addPageLink(String text, final String url) {
        if (url != null) {
            addButton(text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYGameFullScreenActivity.openUrl(ContainerActivity.this, url);
                }
            });
        }
    }
}
