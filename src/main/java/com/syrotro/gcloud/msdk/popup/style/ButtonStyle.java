/*
 * Value holder pairing a button's role, positive or negative, with its label; both fields are
 * public and mutable.
 */
package com.syrotro.gcloud.msdk.popup.style;

/**
 * One button of a popup: which one, and its text.
 */
public class ButtonStyle {
    public ButtonType buttonType;
    public String text;

    public ButtonStyle(ButtonType buttonType, String text) {
        this.buttonType = buttonType;
        this.text = text;
    }

    public enum ButtonType {
        POSITIVE,
        NEGATIVE
    }
}
