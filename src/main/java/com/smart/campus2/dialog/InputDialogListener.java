/*
 * Callbacks for a password popup: cancel, or confirm with the entered text.
 */
package com.smart.campus2.dialog;

/**
 * 弹出框监听器
 */
public interface InputDialogListener {
    void OnCancel();
    void OnConfirm(String pwd);
}
