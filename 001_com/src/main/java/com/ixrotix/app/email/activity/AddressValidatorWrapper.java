/*
 * Wraps an optional inner validator for an address text view. When text is invalid, it clears the
 * view's textValid flag and leaves the text itself unchanged.
 */
package com.ixrotix.app.email.activity;

import android.widget.AutoCompleteTextView;

/**
 * 包装电子邮件文本视图验证.
 */
class AddressValidatorWrapper implements AutoCompleteTextView.Validator {
    /**
     * 包装文本视图.
     */
    final AddressTextView addressView;

    /**
     * 要包装的验证器
     */
    private AutoCompleteTextView.Validator validator;


    AddressValidatorWrapper(AddressTextView addressView) {
        this.addressView = addressView;
        validator = null;
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        // 清除地址视图的标记, 文本保持不变
        addressView.textValid = false;
        return invalidText;
    }

    @Override
    public boolean isValid(CharSequence text) {
        // With no inner validator every text passes, so the widget never calls fixText and
        // textValid is left as it is.
        if (validator != null) {
            return validator.isValid(text);
        }

        return true;
    }

    public void setValidator(AutoCompleteTextView.Validator validator) {
        this.validator = validator;
    }
}
