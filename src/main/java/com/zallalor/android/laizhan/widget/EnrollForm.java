/*
 * A compound view that inflates a four-field enrollment form (name, ID number, phone, QQ), can
 * prefill the first three from an account, and validates the input. validateForm reads the fields,
 * shows a toast for the first failed check, and on success builds an SGoMatchModel that
 * getEnrollInfo then returns. Callers must call validateForm before getEnrollInfo; until then, or
 * after a failed run, the result is null.
 */
package com.zallalor.android.laizhan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SGoMatchModel;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class EnrollForm extends FrameLayout {
    TextView mTitleTv;
    EditText mNameInput;
    EditText mIDNoInput;
    EditText mPhoneInput;
    EditText mQQInput;
    /**
     * Result of the latest validateForm call; it is cleared at the start of each call, so it stays
     * null unless every check passed.
     */
    SGoMatchModel mInfo;

    public EnrollForm(Context context) {
        super(context);
        init(context,null);
    }

    public EnrollForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    void init(Context context,AttributeSet attrs) {
        // The layout is inflated with attachToRoot true, so its views become children of this
        // frame and findViewById can locate them; later methods use these fields without null
        // checks.
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_enroll, this, true);
        mTitleTv = (TextView) findViewById(R.id.text_title);
        mNameInput = (EditText) findViewById(R.id.edit_text1);
        mIDNoInput = (EditText) findViewById(R.id.edit_text2);
        mPhoneInput = (EditText) findViewById(R.id.edit_text3);
        mQQInput = (EditText) findViewById(R.id.edit_text4);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * Copies username, cardno and accountid into the name, ID and phone inputs, leaving the QQ
     * input untouched; account must not be null.
     */
    public void setFields(SAccountModel account) {
        mNameInput.setText(account.username);
        mIDNoInput.setText(account.cardno);
        mPhoneInput.setText(account.accountid);
    }

    /**
     * Validates the form and stores the result for {@link #getEnrollInfo()}.
     * Returns 0 when valid, -1 when invalid, and -2 when the form is optional and left blank.
     */
    public int validateForm(boolean all) {
        String name = mNameInput.getText().toString();
        String cardno = mIDNoInput.getText().toString();
        String mobileno = mPhoneInput.getText().toString();
        String qq = mQQInput.getText().toString();

        mInfo = null;
        // With all set and name, ID and phone blank, this returns -2 without a toast; the QQ input
        // plays no part here.
        if(all && TextUtils.isEmpty(name) && TextUtils.isEmpty(cardno) && TextUtils.isEmpty(mobileno)) {
            return -2;
        }
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getContext(), R.string.pls_input_name, Toast.LENGTH_SHORT).show();
            return -1;
        }
        // Requiring exactly 18 characters keeps the substring indices used below in range.
        if (TextUtils.isEmpty(cardno) || cardno.length() != 18) {
            Toast.makeText(getContext(), R.string.pls_input_valid_cardno, Toast.LENGTH_SHORT).show();
            return -1;
        }
        if (TextUtils.isEmpty(mobileno) || !PublicDefine.isCellphone(mobileno)) {
            Toast.makeText(getContext(), R.string.pls_input_validate_phone, Toast.LENGTH_SHORT).show();
            return -1;
        }
        if (!TextUtils.isEmpty(cardno)) {
            // 18-digit ID number: 17 digits, then a digit or X, with a yyyyMMdd birth date at 6..14
            String lastchar = cardno.substring(17, 18);
            if (!lastchar.equals("X") && !lastchar.equals("x")) {
                // compareTo on one-character strings compares character codes, so only '0' through
                // '9' pass here.
                if (lastchar.compareTo("0") < 0 || lastchar.compareTo("9") > 0) {
                    Toast.makeText(getContext(), R.string.pls_input_valid_cardno, Toast.LENGTH_SHORT).show();
                    return -1;
                }
            }
            for (int i = 0; i < 17; ++ i) {
                String chr = cardno.substring(i, i + 1);
                if (chr.compareTo("0") < 0 || chr.compareTo("9") > 0) {
                    Toast.makeText(getContext(), R.string.pls_input_valid_cardno, Toast.LENGTH_SHORT).show();
                    return -1;
                }
            }
            String datestr = cardno.substring(6, 14);
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
            // With lenient parsing off, a month 13 or a day 32 raises ParseException instead of
            // rolling over into a later date.
            dateformat.setLenient(false);
            try {
                dateformat.parse(datestr);
            } catch (ParseException e) {
                Toast.makeText(getContext(), R.string.pls_input_valid_cardno, Toast.LENGTH_SHORT).show();
                return -1;
            }
        }

        // This point is reached only when every check passed; the QQ value is stored as typed,
        // even if empty.
        mInfo = new SGoMatchModel();
        mInfo.name = name;
        mInfo.cardNo = cardno;
        mInfo.mobileNo = mobileno;
        mInfo.qq = qq;

        return 0;
    }

    /**
     * Returns null unless the latest validateForm call returned 0.
     */
    public SGoMatchModel getEnrollInfo() {
        return mInfo;
    }
}
