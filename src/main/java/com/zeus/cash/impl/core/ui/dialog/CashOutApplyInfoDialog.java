/*
 * Collects the payee's real name and account number, then hands both to OnCashOutApplyListener
 * when the apply button is pressed. Input filters on the two fields reject bad characters as they
 * are typed. The name field accepts only CJK ideographs and the middle dot, caps the name at 15
 * characters, allows at most one dot, and does not allow a dot at the start of an empty field. The
 * account field allows only letters, digits and a few symbols. A help icon opens a
 * CashOutGetInfoTipsDialog.
 */
package com.zeus.cash.impl.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zeus.core.impl.ui.dialog.BaseDialog;

import java.util.regex.Pattern;

public class CashOutApplyInfoDialog extends BaseDialog {
    private static final String TAG = CashOutApplyInfoDialog.class.getName();

    private OnCashOutApplyListener mOnCashOutApplyListener;
    private EditText mEtName;
    private EditText mEtAccount;
    private CashOutGetInfoTipsDialog mCashOutGetInfoTipsDialog;

    public CashOutApplyInfoDialog(Context context, OnCashOutApplyListener onCashOutApplyListener) {
        super(context, false);
        mOnCashOutApplyListener = onCashOutApplyListener;
        // Created once here and reused, so tapping help again while it is open does not stack a
        // second copy.
        mCashOutGetInfoTipsDialog = new CashOutGetInfoTipsDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and ids are looked up by name at runtime through getIdentifier. A missing name
        // resolves to 0, and inflate or findViewById would then fail.
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info", "layout", mContext.getPackageName()), null, false);
        setContentView(view);
        ImageView closeBtn = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info_close", "id", mContext.getPackageName()));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        View infoTips = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info_help", "id", mContext.getPackageName()));
        infoTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCashOutGetInfoTipsDialog != null && !mCashOutGetInfoTipsDialog.isShowing()) {
                    mCashOutGetInfoTipsDialog.show();
                }
            }
        });

        mEtName = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info_name", "id", mContext.getPackageName()));
        // InputFilter contract: returning null keeps the typed or pasted text as is, and returning
        // "" discards it.
        mEtName.setFilters(new InputFilter[] {new InputFilter(){
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String src = source.toString();
                // A deletion arrives as an empty source, and replacing it with "" still lets the
                // deletion go through.
                if (TextUtils.isEmpty(src))
                    return "";
                // The entire inserted chunk must consist of CJK ideographs (the main, extension A
                // and compatibility blocks) or the middle dot. A single disallowed character
                // rejects the whole paste.
                Pattern pattern = Pattern.compile("[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFF\\·]+");
                boolean matched = pattern.matcher(src).matches();
                if(!matched){
                    return "";
                }else {
                    String dstStr = dest.toString();
                    // The first input into an empty field may not begin with the dot and may be at
                    // most 15 characters long.
                    if (TextUtils.isEmpty(dstStr)) {
                        Pattern leadingDotPattern = Pattern.compile("[\\·].*");
                        boolean startsWithDot = leadingDotPattern.matcher(src).matches();
                        if (startsWithDot) {
                            return "";
                        }
                        return src.length() > 15 ? "" : null;
                    }
                    int dlen = dstStr.length();
                    // The room left is 15 minus the current length. For example, with 12
                    // characters present, an insert of 4 is rejected because 4 > 3, while an
                    // insert of 3 is accepted.
                    if (src.length() > 15 - dlen) {
                        return "";
                    }
                    // A dot is rejected when both the new text and the existing text contain one,
                    // which keeps the name to a single separator.
                    pattern = Pattern.compile(".*[\\·].*");
                    boolean hasDot = pattern.matcher(src).matches();
                    if (hasDot) {
                        hasDot = pattern.matcher(dstStr).matches();
                        if (hasDot) {
                            return "";
                        }
                    }
                    return null;
                }
            }
        }});

        mEtAccount = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info_account", "id", mContext.getPackageName()));
        // Only ASCII letters, digits, underscore, @, dot and hyphen pass, which covers
        // phone-number and email style accounts. Length is not limited here.
        mEtAccount.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String src = source.toString();
                if (TextUtils.isEmpty(src))
                    return "";
                Pattern pattern = Pattern.compile("[0-9a-zA-Z_\\@\\.\\-]+");
                boolean matched = pattern.matcher(src).matches();
                if (!matched) {
                    return "";
                } else {
                    return null;
                }
            }
        }});

        View applyBtn = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info_btn", "id", mContext.getPackageName()));
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = mEtName.getText().toString();
                String account = mEtAccount.getText().toString();
                // The name is checked first, so when both fields are empty only the name prompt
                // appears.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(view.getContext(), "请输入真实姓名", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(view.getContext(), "请输入支付宝账号", Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog is not dismissed here. Closing it after a submission is left to the
                // listener's owner.
                if (mOnCashOutApplyListener != null) {
                    mOnCashOutApplyListener.onStartApply(name, account);
                }
            }
        });
    }

    public interface OnCashOutApplyListener {
        void onStartApply(String name, String account);
    }
}
