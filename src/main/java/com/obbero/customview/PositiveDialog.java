/*
 * Shows a message dialog with one button. The constructor stores the message, theme and optional
 * button label, and onCreate inflates dialog_positive and fills its views. A tap on the button
 * calls the registered DialogInterface and then closes the dialog.
 */
package com.obbero.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.utils.StringUtil;

public class PositiveDialog extends Dialog implements View.OnClickListener{
    private TextView tv_content;
    private Button btn_positive;
    private String content;
    private String positiveText;

    /**
     * dialog接口
     */
    private DialogInterface dialogInterface;
    /**
     * Call this before the button is tapped; while no callback is set, the tap neither reports
     * anything nor dismisses the dialog.
     */
    public void setDialogInterface(DialogInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }
    public PositiveDialog(Context context, String cont,int theme,String btnText) {
        super(context, theme);
        this.content = cont;
        this.positiveText=btnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_positive);
        // A touch outside closes the dialog without calling onPositive.
        setCanceledOnTouchOutside(true);
        tv_content = (TextView) findViewById(R.id.tv_content);
        btn_positive = (Button) findViewById(R.id.btn_positive);
        tv_content.setText(content);
        // When StringUtil.isEmpty reports the label empty, the button keeps the text given in the
        // layout.
        if (!StringUtil.isEmpty(positiveText)){
            btn_positive.setText(positiveText);
        }
        btn_positive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                if (dialogInterface != null) {
                    dialogInterface.onPositive();
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    public interface DialogInterface {
        public void onPositive();
    }
}
