/*
 * Stand-in for the CountryCodePicker view (com.hbb20), whose only served versions are built on
 * androidx and clash with the support library: a spinner of the calling codes libphonenumber
 * knows.
 */
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CountryCodePicker extends Spinner {

    private final List<Integer> codes = new ArrayList<>(new TreeSet<>(PhoneNumberUtil.getInstance().getSupportedCallingCodes()));

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<String> labels = new ArrayList<>();
        for (Integer code : codes) {
            labels.add("+" + code);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /**
     * Selects the code; a code libphonenumber does not know leaves the selection as it is.
     */
    public void setCountryForPhoneCode(int code) {
        int position = codes.indexOf(code);
        if (position >= 0) {
            setSelection(position);
        }
    }

    /**
     * The selected calling code without the plus, such as "91".
     */
    public String getSelectedCountryCode() {
        return String.valueOf(codes.get(getSelectedItemPosition()));
    }
}
