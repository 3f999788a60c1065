/*
 * Base for the app's popups: a Dialog in the shared dialog style that touching outside does not
 * close, with three listener slots. Subclasses wire their buttons to the protected helpers, and
 * each helper cancels the dialog and then forwards the event to one listener. Confirm, Cancel and
 * Colse go to the IOnDialogListener, pwdConfirm and pwdCancel go to the InputDialogListener, and
 * onConfirm, onCancel and onColse go to the IOnColseDialogListener. The setters return this so
 * they can be chained.
 */
package com.smart.campus2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:提示弹出框</p>
 */
public class BaseDialog extends Dialog {
    private IOnDialogListener mDialogListener;
    private InputDialogListener inputDialogListener;
    /**
     * 提示框消息
     */
    private TextView tv_msg;
    private IOnColseDialogListener colseDialogListener;

    /**
     * Default form uses the built-in message layout and keeps its text view so setMessage can fill
     * it.
     */
    public BaseDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_base);
        setCanceledOnTouchOutside(false);//点击周围不消失

        tv_msg = (TextView) findViewById(R.id.id_tv_msg);

    }

    /**
     * Subclasses pass their own layout here and look up their views after this returns.
     */
    public BaseDialog(Context context, int resId) {
        super(context, R.style.dialog);
        setCanceledOnTouchOutside(false);//点击周围不消失

        setContentView(resId);
    }

    public BaseDialog setOnDialogListener(IOnDialogListener onDialogListener) {
        mDialogListener = onDialogListener;
        return this;
    }

    public BaseDialog setOnInputDialogListener(InputDialogListener inputDialogListener) {
        this.inputDialogListener = inputDialogListener;
        return this;
    }

    public BaseDialog setOnColseDialogListener(IOnColseDialogListener colseDialogListener) {
        this.colseDialogListener = colseDialogListener;
        return this;
    }

    /**
     * 确定
     */
    protected BaseDialog Confirm() {
        // Cancels before notifying, so the dialog is already closed when the listener runs; the
        // helpers expect the matching listener to have been set beforehand.
        cancel();
        mDialogListener.OnConfirm();
        return this;
    }

    /**
     * 取消
     */
    protected BaseDialog Cancel() {
        cancel();
        mDialogListener.OnCancel();
        return this;
    }

    /**
     * 关闭
     */
    protected BaseDialog Colse() {
        cancel();
        mDialogListener.OnCosle();
        return this;
    }
    /**
     * 密码确定
     */
    protected BaseDialog pwdConfirm(String pwd) {
        cancel();
        inputDialogListener.OnConfirm(pwd);
        return this;
    }

    /**
     * 密码取消
     */
    protected BaseDialog pwdCancel() {
        cancel();
        inputDialogListener.OnCancel();
        return this;
    }

    /**
     * 设置消息体
     *
     * @param msg
     */
    public BaseDialog setMessage(String msg) {
        tv_msg.setText(msg);
        return this;
    }

    /**
     * 关闭弹出框
     */
    protected BaseDialog onCancel() {
        cancel();
        colseDialogListener.OnCancel();
        return this;
    }

    /**
     * 确定按钮
     */
    protected BaseDialog onConfirm() {
        cancel();
        colseDialogListener.OnConfirm();
        return this;
    }

    /**
     * 关闭消失
     */
    protected BaseDialog onColse() {
        cancel();
        colseDialogListener.OnColse();
        return this;
    }
}
