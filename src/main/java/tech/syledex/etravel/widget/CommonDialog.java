package tech.syledex.etravel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tech.syledex.etravel.R;

/** Fluent title / content / two-button dialog; with a custom layout the caller wires the view in onViewCreate. */
public class CommonDialog {

    public interface ViewCreate {
        void viewCreate(View view);
    }

    private final Dialog dialog;
    private final View view;

    public CommonDialog(Context context) {
        this(context, R.layout.dialog_common);
    }

    public CommonDialog(Context context, int layoutRes) {
        dialog = new Dialog(context, R.style.MyDialog);
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        dialog.setContentView(view);
        setLeftButtonLinsener(null);
        setRightButtonLinsener(null);
    }

    public CommonDialog setTitle(CharSequence title) {
        return setText(R.id.dialog_title, title);
    }

    public CommonDialog setContent(CharSequence content) {
        return setText(R.id.dialog_content, content);
    }

    public CommonDialog setLeftButtonText(CharSequence text) {
        return setText(R.id.dialog_left, text);
    }

    public CommonDialog setRightButtonText(CharSequence text) {
        return setText(R.id.dialog_right, text);
    }

    public CommonDialog setLeftButtonLinsener(View.OnClickListener listener) {
        return setListener(R.id.dialog_left, listener);
    }

    public CommonDialog setRightButtonLinsener(View.OnClickListener listener) {
        return setListener(R.id.dialog_right, listener);
    }

    public CommonDialog setLeftViewVisible(int visibility) {
        View left = view.findViewById(R.id.dialog_left);
        if (left != null) left.setVisibility(visibility);
        return this;
    }

    public void onViewCreate(ViewCreate viewCreate) {
        viewCreate.viewCreate(view);
    }

    public CommonDialog show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }

    private CommonDialog setText(int id, CharSequence text) {
        TextView textView = view.findViewById(id);
        if (textView != null) textView.setText(text);
        return this;
    }

    private CommonDialog setListener(int id, View.OnClickListener listener) {
        View button = view.findViewById(id);
        if (button != null) button.setOnClickListener(listener != null ? listener : v -> dismiss());
        return this;
    }
}
